/*
 * A LinearLayoutManager, never reversed, that lets the nested-scrolling parent consume vertical
 * scrolls other than drags first and then moves its own rows by the remainder.
 */
package com.drararia.custom_library.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.util.Logger;

public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private final RecyclerView recyclerView;

    public ScrollLinearLayoutManager(Context context, int orientation, RecyclerView recyclerView) {
        super(context, orientation, false);
        this.recyclerView = recyclerView;
    }

    @Override
    public int scrollVerticallyBy(int i, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // A drag passes its distance straight to the list.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            int b2 = super.scrollVerticallyBy(i, recycler, state);
            return b2;
        } else {
            // let the nested scrolling parent consume first
            int[] consume = new int[2];
            int[] offsetInWindow = new int[2];
            recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            recyclerView.dispatchNestedPreScroll(0, i, consume, offsetInWindow);
            Logger.debug("GeneralRecyclerViewscrollVerticallyBy:先消费 " + consume[1]);
            // Example: asked to scroll 80 with the parent taking all 80 leaves 0, so the list
            // stays put and 80 is returned. If the parent takes nothing and the list cannot move,
            // 0 is returned; otherwise the full request is reported.
            int i2 = i - consume[1];
            if (i2 != 0) {
                Logger.debug("GeneralRecyclerViewscrollVerticallyBy:需要消费 " + i2);
                int b2 = super.scrollVerticallyBy(i2, recycler, state);
                Logger.debug("GeneralRecyclerViewscrollVerticallyBy: 一共消费 子类 " + b2 + "     i2-b=" + (i2 - b2));

                if (consume[1] == 0 && b2 == 0) {
                    return 0;
                } else {
                    return i;
                }
            }
            return i;

        }

    }
}
