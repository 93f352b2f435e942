/*
 * Shows the pictures of an editable list as a grid of cells, backed directly by the caller's list,
 * which it reorders in place. getItemCount adds one trailing cell while fewer than MAX_PICTURES
 * are held. isAddCell marks every position from items.size() onward as that cell, and the move and
 * remove callbacks skip it. A SwipeDragCallback built on this adapter drives the ItemMoveListener
 * methods and is attached when the adapter joins a RecyclerView. Taps go to the TouchStateListener
 * with the position read at tap time.
 */
package app.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.seller.GoodsInformationActivity;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;
import app.swipe.ItemMoveListener;
import app.swipe.SwipeDragCallback;
import app.swipe.TouchStateListener;

import java.util.List;

/**
 * The screenshots of the goods form, at most 9, with an add cell after them while there is room.
 * A picture's delete mark removes it (listener.setTouchState), a tap on it replaces it
 * (listener.onScrolled), a long press starts dragging to reorder (listener.onViewHolderTouched),
 * the add cell picks a new one (listener.onDragEnd).
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> implements ItemMoveListener {

    /**
     * Upper bound that also hides the add cell: with 9 pictures, no cell is left for adding a
     * tenth.
     */
    public static final int MAX_PICTURES = 9;

    /**
     * The caller's own list; moveItem reorders it, so the caller sees the new order.
     */
    private final List<GoodsInformationActivity.ImageInfo> items;
    private final TouchStateListener listener;
    /**
     * A single request builder with a colored placeholder, reused for every cell's load.
     */
    private final RequestBuilder<Drawable> imageRequest;
    private final LayoutInflater inflater;
    private ItemTouchHelper touchHelper;

    public PictureAdapter(Context context, TouchStateListener listener, List<GoodsInformationActivity.ImageInfo> items) {
        this.listener = listener;
        this.items = items;
        imageRequest = ImageLoader.getColorPlaceholderRequest(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Turns reordering by drag on (once) for the given list.
     */
    public void setDragEnabled(boolean enabled, RecyclerView recyclerView) {
        if (enabled && touchHelper == null) {
            // Only the first call with enabled true attaches a helper. Later calls, and any call
            // with false, change nothing, so two helpers never handle the same gesture.
            touchHelper = new ItemTouchHelper(new SwipeDragCallback(this));
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The drag helper watches the list from the start, so the first long press drags too.
        setDragEnabled(true, recyclerView);
    }

    @Override
    public int getItemCount() {
        // For example, 3 pictures give 4 cells, the last one being the add cell; 9 pictures give 9
        // cells and no add cell.
        return items.size() < MAX_PICTURES ? items.size() + 1 : items.size();
    }

    private boolean isAddCell(int position) {
        // This is true only for the position right after the last picture, and only when
        // items.size() is below MAX_PICTURES.
        return position >= items.size();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(inflater.inflate(R.layout.item_goods_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        boolean add = isAddCell(position);
        holder.addView.setVisibility(add ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(add ? View.GONE : View.VISIBLE);
        holder.image.setVisibility(add ? View.GONE : View.VISIBLE);
        // Views are recycled, so every visibility is reset before the cell's own state is applied.
        holder.loadFailText.setVisibility(View.GONE);
        if (add) {
            return;
        }
        GoodsInformationActivity.ImageInfo info = items.get(position);
        // State 1 shows the failure text in place of the image, and state 2 loads the url. Any
        // other state leaves the image view visible without starting a load.
        if (info.loadingState == 1) {
            holder.loadFailText.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        } else if (info.loadingState == 2) {
            imageRequest.load(info.url).into(holder.image);
        }
    }

    @Override
    public void onItemMoved(int position, int target) {
        // as moveItem: the add square keeps its place
        if (!isAddCell(position) && !isAddCell(target)) {
            // Only tells the view about the move; the list itself changes in moveItem.
            notifyItemMoved(position, target);
        }
    }

    @Override
    public void removeItem(int position) {
        if (!isAddCell(position)) {
            // Deleting goes through the same listener call as the delete mark.
            listener.setTouchState(position);
        }
    }

    @Override
    public void moveItem(int position, int target) {
        if (!isAddCell(position) && !isAddCell(target)) {
            // Removing and then inserting at target shifts the pictures in between: moving 0 to 2
            // in [A, B, C] gives [B, C, A].
            items.add(target, items.remove(position));
        }
    }

    public class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView deleteButton;
        final TextView loadFailText;
        final View addView;

        PictureHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.up_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            loadFailText = (TextView) itemView.findViewById(R.id.load_fail);
            addView = itemView.findViewById(R.id.ll_add_image_layout);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read on each tap, so it stays correct after pictures have
                    // been moved or removed.
                    listener.setTouchState(getAdapterPosition());
                }
            });
            View.OnClickListener replace = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScrolled(getAdapterPosition());
                }
            };
            image.setOnClickListener(replace);
            loadFailText.setOnClickListener(replace);
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onViewHolderTouched(PictureHolder.this);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDragEnd();
                }
            });
        }
    }
}
