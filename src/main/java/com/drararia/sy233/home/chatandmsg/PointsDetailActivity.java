/*
 * Shows a group's points records as a paged list with line dividers, drawn by PointsRecordAdapter
 * from recordList, which it receives in onCreate. refreshData, onLoadMore and onRetryClick all go
 * through loadData, where the refreshing flag and the base class's pageIndex decide whether a
 * reply replaces or extends recordList.
 */
package com.drararia.sy233.home.chatandmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.chatandmsg.model.PointsRecordModel;

import adapter.PointsRecordAdapter;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分详情
 */
@ContentView(valueStr = "R.layout.activity_points_detail")
public class PointsDetailActivity extends RefreshLimitActivity {

    public static final String EXTRA_DATA = "data1";

    /**
     * The adapter receives this same list object in onCreate, so loadData fills it in place and
     * then notifies the adapter.
     */
    public List<PointsRecordModel.RecordItem> recordList = new ArrayList<>();
    private String groupId = "";

    public static void launch(Activity activity, String groupId) {
        Intent intent = new Intent(activity, PointsDetailActivity.class);
        intent.putExtra(EXTRA_DATA, groupId);
        activity.startActivity(intent);
    }

    /**
     * Set by refreshData and cleared only by onLoadMore. While it is true, loadData restarts at
     * page 1 and the next reply clears recordList first.
     */
    private boolean refreshing;//是否正在刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("活跃分明细", 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        recyclerView.setAdapter(new PointsRecordAdapter(this, recyclerView, recordList));
        recyclerView.addItemDecoration(new LineItemDecoration(this, 0, 1, getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), ContextCompat.getColor(this, R.color.line1)));
        swipeLayout.setEnabled(true);//开启下拉刷新
        setSpinnerVisible(true);
        // A missing extra gives null, which is then sent as groupId.
        groupId = getIntent().getStringExtra(EXTRA_DATA);
        loadData();
    }

    @Override
    public String getPageTitle() {
        return "活跃分明细";
    }

    /**
     * 加载活跃分明细
     */
    private void loadData() {
        if (refreshing) {
            recyclerView.setCanLoadMore(true);//可以上拉刷新
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);//提示 正在刷新
        new RequestBuilder.Builder().paged().url("https://app.game-portal.example/app/im/score/list")
                .param("groupId", (Object) groupId)
                .param("pageIndex", pageIndex).param("pageSize", pageSize)
                .build()
                .enqueue(new JsonCallback<PointsRecordModel>(PointsRecordModel.class) {
                    @Override
                    public void onFailure(int code, String message) {
                        // The current list and the message go to the base class, and recordList
                        // keeps its items.
                        onLoadFailed(recordList, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, PointsRecordModel data) {
                        // The list is cleared only once the reply arrives, so old rows stay
                        // visible while a refresh is pending.
                        if (refreshing) {
                            recordList.clear();
                        }
                        // Each page is appended after the earlier ones, so page 2's records follow
                        // page 1's.
                        recordList.addAll(data.itemList);
                        // The base class receives both the whole list and this page, and the view
                        // state after a load is left to it, whereas ChatWarfareActivity resets
                        // those views itself.
                        onDataLoaded(recordList, data.itemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onRetryClick() {
        // Hides the error view, shows the spinner and repeats the request for the current
        // pageIndex.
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
