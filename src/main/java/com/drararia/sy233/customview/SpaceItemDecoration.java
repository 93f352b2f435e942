package com.drararia.sy233.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space between the items of a list: above every item but the first for
 * {@link RecyclerView#VERTICAL}, left of every item but the first for
 * {@link RecyclerView#HORIZONTAL}.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.top = space;
        } else {
            outRect.left = space;
        }
    }
}
