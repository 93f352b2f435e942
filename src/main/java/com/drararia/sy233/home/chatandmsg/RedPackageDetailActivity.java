/*
 * Shows a paged list of PointTopItem records for a group, fetched from the same ranking endpoint
 * as PointsTopActivity and drawn by RedPackageRecordAdapter with line dividers. The layout is set
 * with setContentView, and onCreate sends no request. The list starts with five
 * default-constructed items, and the first fetch happens on pull-to-refresh, load-more or retry.
 * In loadData, refreshing and pageIndex decide whether a reply replaces or extends itemList.
 */
package com.drararia.sy233.home.chatandmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.chatandmsg.model.PointTopItem;
import com.drararia.sy233.home.chatandmsg.model.PointsTopModel;

import adapter.RedPackageRecordAdapter;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class RedPackageDetailActivity extends RefreshLimitActivity {

    public static final String EXTRA_DATA = "data1";

    /**
     * The adapter holds this list by reference, so loadData's in-place changes show after
     * notifyDataSetChanged.
     */
    public List<PointTopItem> itemList = new ArrayList<>();
    private String groupId = "";

    public static void launch(Activity activity, String groupId) {
        Intent intent = new Intent(activity, RedPackageDetailActivity.class);
        intent.putExtra(EXTRA_DATA, groupId);
        activity.startActivity(intent);
    }

    /**
     * Only refreshData sets this flag, and only onLoadMore clears it.
     */
    private boolean refreshing;//是否正在刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);
        showStatus("", 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);

        // Five default-constructed items are in the list before the adapter sees it. A refresh
        // clears them, while a load-more before any refresh appends after them.
        itemList.add(new PointTopItem());
        itemList.add(new PointTopItem());
        itemList.add(new PointTopItem());
        itemList.add(new PointTopItem());
        itemList.add(new PointTopItem());

        recyclerView.setAdapter(new RedPackageRecordAdapter(this, recyclerView, itemList));
        recyclerView.addItemDecoration(new LineItemDecoration(this, 0, 1, getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), ContextCompat.getColor(this, R.color.line1)));
        swipeLayout.setEnabled(true);//开启下拉刷新
        // The group id is stored for later requests; none is sent from onCreate.
        groupId = getIntent().getStringExtra(EXTRA_DATA);
    }

    @Override
    public String getPageTitle() {
        return "群活跃分上升榜";
    }


    /**
     * 加载上升榜数据
     */
    private void loadData() {
        if (refreshing) {
            recyclerView.setCanLoadMore(true);//可以上拉刷新
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);//提示 正在刷新
        new RequestBuilder.Builder().paged().url("https://app.game-portal.example/app/im/score/toplist")
                .param("groupId", (Object) groupId)
                .param("pageIndex", pageIndex).param("pageSize", pageSize)
                .build()
                .enqueue(new JsonCallback<PointsTopModel>(PointsTopModel.class) {
                    @Override
                    public void onFailure(int code, String message) {
                        // The current list and the message go to the base class, and itemList
                        // keeps its items.
                        onLoadFailed(itemList, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, PointsTopModel data) {
                        // Only a refresh clears the list, so until one happens the five initial
                        // items stay ahead of the fetched rows.
                        if (refreshing) {
                            itemList.clear();
                        }
                        itemList.addAll(data.itemList);
                        // The base class receives the whole list and this page, and the view state
                        // after a load is left to it.
                        onDataLoaded(itemList, data.itemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        bindMyStats(data);
                    }
                });
    }

    private void bindMyStats(PointsTopModel data) {
    }

    @Override
    protected void onRetryClick() {
        // Hides the error view, shows the spinner and repeats loadData for the current pageIndex
        // and refreshing flag.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadData();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        refreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore(final CustomRecycler customRecycler) {
        //  加载更多，分页加载
        pageIndex++;
        refreshing = false;
        loadData();
    }
}
