/*
 * Base for list screens that page through data in a CustomRecycler, optionally inside a
 * SwipeRefreshLayout. A subclass calls initRecyclerView after setting a layout that contains the
 * recyclerview view. After each fetch it calls onDataLoaded, onDataLoadedWithEmptyText or
 * onLoadFailed, which reset the spinner, refresh and load-more states and show the empty or error
 * view. pageIndex starts at 1, and onLoadFailed steps it back when a later page fails.
 */
package com.drararia.sy233.home.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;

import java.util.List;

/**
 * 带下拉上拉和网格列表的基类activity
 */
public abstract class RefreshLimitActivity extends BaseActivity implements CustomRecycler.LoadingListener {
    /**
     * 每页获取数量 和页码
     */
    protected int pageSize = 15, pageIndex = 1;
    /**
     * 上拉和下拉控件
     */
    protected CustomRecycler recyclerView;
    /**
     * Null when the layout has no swipelayout view; initRecyclerView checks for that, while the
     * load callbacks call it directly.
     */
    protected SwipeRefreshLayout swipeLayout;
    /**
     * 数据规定类型
     */
    protected LinearLayoutManager layoutManager;

    protected void initRecyclerView(Bundle savedInstanceState) {
        initStateHelper();
        //绑定recyclerview/ swipelayout
        recyclerView = (CustomRecycler) findViewById(R.id.recyclerview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);


        if (swipeLayout != null) {
            // Pull-to-refresh calls refreshData but starts disabled, so a subclass must enable the
            // layout to use it.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
            //下拉刷新颜色
            swipeLayout.setColorSchemeResources(R.color.colorPrimary);
            //swipeLayout默认设置为不可用
            swipeLayout.setEnabled(false);
        }
        //绑定listview adapter
        recyclerView.setLoadingListener(this);
        //将固定大小传递给此RecyclerView，这样当内容发生变化时，RecyclerView就不会重新请求布局
        recyclerView.setHasFixedSize(true);
        //默认竖直排列
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 开始更新
     */
    protected int startUpdate() {
        return 1;
    }

    /**
     * 数据加载完成回调
     */
    protected void onDataLoaded(List<?> list, List<?> a) {
        setSpinnerVisible(false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(false);
        swipeLayout.setRefreshing(false);
        // An empty list hides the recycler and shows the "nothing here" state in its place.
        if (list.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            showStateMessage(R.mipmap.nothing, "这里什么也没有", false);
        }
        // a is the page just fetched. Fewer items than pageSize, for example 9 of 15, marks it as
        // the last page and turns load-more off. A null a leaves load-more unchanged.
        if (a != null && a.size() < pageSize) {
            recyclerView.setCanLoadMore(false);
        }
    }

    /**
     * 数据加载完成回调，列表为空时显示指定文字
     */
    protected void onDataLoadedWithEmptyText(List<?> list, List<?> a, String emptyText) {
        setSpinnerVisible(false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(false);
        swipeLayout.setRefreshing(false);
        if (list.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            showStateMessage(R.mipmap.nothing, emptyText, false);
        }
        if (a != null && a.size() < pageSize) {
            recyclerView.setCanLoadMore(false);
        }
    }

    /**
     * 数据加载失败回调
     */
    protected void onLoadFailed(List<?> list, String msg) {
        // A failed page 3 moves pageIndex back to 2 so the next attempt asks for page 3 again;
        // page 1 is never lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
        recyclerView.setLoadingMore(false);
        // Any failure turns load-more off until a subclass turns it back on.
        recyclerView.setCanLoadMore(false);
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);

        // The net-error view appears only when nothing is listed yet; otherwise the existing items
        // stay visible.
        if (list.size() <= 0) {
            showErrorState();
        }
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
        // The default only stops the refresh indicator; subclasses override it to reload.
        swipeLayout.setRefreshing(false);
    }


    @Override
    public void onLoadMore(CustomRecycler baseRecyclerView) {
        loadMore();
    }

    public void loadMore() {
        recyclerView.setLoadingMore(false);
        // The default fetches nothing. It clears the loading flag and rebinds the adapter's last
        // item, so the adapter must have at least one item.
        recyclerView.getAdapter().notifyItemChanged(recyclerView.getAdapter().getItemCount() - 1);
    }
}
