/*
 * A RecyclerView whose only change in behavior is that focus requests from children are ignored.
 * It can be inflated from layout XML through the two- and three-argument constructors.
 */
package com.drararia.custom_library.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class NorFocusRecycler extends RecyclerView {
    protected boolean loadingMore = false;
    protected boolean canLoadMore = true;
    protected boolean enableLoad = true;
    private CustomRecycler.LoadingListener loadingListener;
    private CustomRecycler.ProgressViewHolder progressHolder;
    private GridLayoutManager layoutManager;
    private OnScrollListener scrollListener;
    private int pendingScroll;

    /**
     * Leaving this empty skips RecyclerView's own handling, so a child gaining focus does not
     * scroll the list to it.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        //disable focus
    }

    public NorFocusRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NorFocusRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

}
