/*
 * Connects ItemTouchHelper gestures to an ItemMoveListener and to view holders that implement
 * SelectionListener. A long press starts a drag that moves items, and a swipe removes an item with
 * a fading slide. Holders are told when a gesture begins and when it is cleared.
 */
package app.swipe;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.comment.ImageGridAdapter;

public class SwipeDragCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;

    public static final float FULL_ALPHA = 1f;

    public SwipeDragCallback(ItemMoveListener l) {
        listener = l;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Image grid holders can be neither dragged nor swiped. In a grid the flags are 15 (UP,
        // DOWN, LEFT, RIGHT) with no swipe. Other layouts get 3 (UP, DOWN) for drag and 48 (START,
        // END) for swipe.
        if (viewHolder instanceof ImageGridAdapter.ImageViewHolder) {
            return makeMovementFlags(0, 0);
        }else {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // drag up, down, left and right; no swipe
                return makeMovementFlags(15, 0);
            }
            // drag up and down; swipe to start or end
            return makeMovementFlags(3, 48);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returning true always makes ItemTouchHelper follow with onMoved, so each step reaches
        // the listener twice: moveItem here, then onItemMoved.
        listener.moveItem(source.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView,
                            RecyclerView.ViewHolder source, int fromPosition,
                            RecyclerView.ViewHolder target, int toPosition, int x, int y) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // A swipe in either direction removes the item at its adapter position.
        listener.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1: swipe
        if (actionState == 1) {
            float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0: idle
        if (actionState != 0) {
            if (viewHolder instanceof SelectionListener) {
                SelectionListener selectionListener = (SelectionListener) viewHolder;
                selectionListener.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that the swipe lowered, then tells the holder the gesture ended.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        if (viewHolder instanceof SelectionListener) {
            SelectionListener selectionListener = (SelectionListener) viewHolder;
            selectionListener.onItemReleased();
        }
    }
}
