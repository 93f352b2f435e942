/*
 * Base for paged list screens built on CustomRecycler with an optional SwipeRefreshLayout. A
 * subclass calls initViews with its root to wire the recycler, its layout manager and
 * pull-to-refresh; load-more requests go to loadMore, and the subclass reports each page through
 * showListResult or showLoadFailed. Those reports stop every spinner, decide whether more pages
 * may be requested and whether the empty or network-error view appears, using pageSize and
 * currentPage as the paging state. refreshWhenShown and onResume together put off a refresh until
 * the page is resumed.
 */
package com.drararia.sy233.home.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;

import java.util.List;

/**
 * List样式的Fragment
 */
public abstract class BaseListFragment extends BaseFragment implements CustomRecycler.LoadingListener {

    protected CustomRecycler recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeLayout;

    /**
     * A loaded page with fewer items than this is taken as the last page.
     */
    protected int pageSize = 15;
    /**
     * 当前页数
     */
    protected int currentPage = 1;
    /** Changed while another screen was on top: read again once back. */
    private boolean stale;

    protected void initViews(Bundle savedInstanceState, View root) {
        // Expects a CustomRecycler with id recyclerview in root; the swipe layout may be absent.
        recyclerView = (CustomRecycler) root.findViewById(R.id.recyclerview);
        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipelayout);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BaseListFragment.this.onRefresh();
                }
            });
            swipeLayout.setColorSchemeResources(R.color.colorPrimary);
            // Pull-to-refresh starts disabled and stays off unless something enables it.
            swipeLayout.setEnabled(false);
        }
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        // createLayoutManager is the hook for another LinearLayoutManager; recycle-on-detach hands
        // child views back to the pool when the recycler is detached.
        layoutManager = createLayoutManager();
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns 1, the same value currentPage starts with.
     */
    protected int getStartPage() {
        return 1;
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Default only stops the swipe spinner, so it needs swipeLayout to be non-null.
     */
    protected void onRefresh() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * News of a change: the list is read again now, or once this page is back when another screen
     * is on top (a page beneath that asked at once would have its request cancelled by the one on
     * top asking the same address).
     */
    protected void refreshWhenShown() {
        if (isResumed()) {
            onRefresh();
        } else {
            stale = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing so one deferred refresh runs once per resume.
        if (stale) {
            stale = false;
            onRefresh();
        }
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        loadMore();
    }

    public void loadMore() {
        // Posted so it runs after the current layout pass; it stops the load-more indicator and
        // rebinds the last position, for example position 14 of 15 items.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyItemChanged(recyclerView.getAdapter().getItemCount() - 1);
            }
        });
    }

    /**
     * 用于分页的显示
     *
     * @param items 全部数据
     * @param datas 本次加载的数据
     */
    protected void showListResult(List<?> items, List<?> datas) {
        setLoadingState(false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(false);
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        // An empty full list hides the recycler and shows the nothing placeholder with no retry
        // button.
        if (items.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            showError(R.mipmap.nothing, "这里什么也没有", false);
        }
        // With pageSize 15, a page of 9 items turns load-more off, while exactly 15 leaves it on;
        // a null datas leaves it unchanged.
        if (datas != null && datas.size() < pageSize) {
            recyclerView.setCanLoadMore(false);
        }
    }

    /**
     * 用于分页的显示
     *
     * @param items       全部数据
     * @param datas       本次加载的数据
     * @param nothingText 无数据时的提示
     */
    protected void showListResult(List<?> items, List<?> datas, String nothingText) {
        setLoadingState(false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(false);
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        // Same empty-list handling as the two-argument form, but with the caller's message.
        if (items.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            showError(R.mipmap.nothing, nothingText, false);
        }
        if (datas != null && datas.size() < pageSize) {
            recyclerView.setCanLoadMore(false);
        }
    }

    /**
     * 加载失败处理
     *
     * @param items 全部数据
     */
    protected void showLoadFailed(List<?> items, String result) {
        // Rolls the page back so the failed page is asked for again, e.g. a failure on page 3
        // leaves 2; page 1 stays 1.
        if (currentPage > 1)
            currentPage--;
        recyclerView.setLoadingMore(false);
        // Load-more is turned off after any failure.
        recyclerView.setCanLoadMore(false);
        setLoadingState(false);
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        // The network-error view with its retry button appears only when no items are shown yet.
        if (items.size() <= 0)
            showNetError();
    }

    /*LIST的SCROLL控制*/
    public int getScrollY(RecyclerView recyclerView) {
        View c = recyclerView.getChildAt(0); //this is the first visible row
        recyclerView.getChildAdapterPosition(c);
        // The result is the recycler's vertical scroll offset from computeVerticalScrollOffset;
        // the child lookup above does not change it.
        int itemHeight = recyclerView.computeVerticalScrollOffset();
        return 0 + itemHeight;
    }
}
