/*
 * Shows a group's ranking of points gains as a paged list, with the user's own total, rank and
 * avatar in a header. Each successful page extends or replaces topList, which PointsTopAdapter
 * holds, and rewrites the header through bindMyStats. refreshData, onLoadMore and onRetryClick all
 * go through loadData, where the refreshing flag decides whether a reply replaces the list.
 */
package com.drararia.sy233.home.chatandmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.customview.SpacingItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.chatandmsg.model.PointTopItem;
import com.drararia.sy233.home.chatandmsg.model.PointsTopModel;
import app.imageload.ImageLoader;

import app.util.DensityUtils;

import adapter.PointsTopAdapter;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 活跃分上升榜
 */
@ContentView(valueStr = "R.layout.activity_points_top")
public class PointsTopActivity extends RefreshLimitActivity {
    public static final String EXTRA_DATA = "data1";

    /**
     * PointsTopAdapter receives this object in onCreate and loadData fills it in place, so the
     * same list must be kept.
     */
    public List<PointTopItem> topList = new ArrayList<>();
    private String groupId = "";

    public static void launch(Activity activity, String groupId) {
        Intent intent = new Intent(activity, PointsTopActivity.class);
        intent.putExtra(EXTRA_DATA, groupId);
        activity.startActivity(intent);
    }

    /**
     * Set by refreshData and cleared only by onLoadMore. While it is true, loadData starts at page
     * 1 and clears topList when the reply comes.
     */
    private boolean refreshing;//是否正在刷新

    @ViewInject(valueStr = "R.id.tv_my_points_ranking")
    private TextView tvMyPointsRanking;

    @ViewInject(valueStr = "R.id.tv_my_points")
    private TextView tvMyPoints;

    @ViewInject(valueStr = "R.id.iv_user_icon")
    private ImageView ivUserIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus(getPageTitle(), 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        recyclerView.setAdapter(new PointsTopAdapter(this, recyclerView, topList));
        // Puts 15dp of spacing, converted to pixels, between ranking rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 15.0F), 1));

        swipeLayout.setEnabled(true);//开启下拉刷新
        setSpinnerVisible(true);
        groupId = getIntent().getStringExtra(EXTRA_DATA);
        loadData();
    }

    @Override
    public String getPageTitle() {
        return "群活跃分上升榜";
    }


    /**
     * 加载上升榜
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
                        // The current list and the message go to the base class, and topList keeps
                        // its rows.
                        onLoadFailed(topList, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, PointsTopModel data) {
                        if (refreshing) {
                            // The list is cleared only after the reply arrives, so the old rows
                            // stay visible while a refresh is pending.
                            topList.clear();
                        }
                        topList.addAll(data.itemList);
                        onDataLoaded(topList, data.itemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // The header is rebound after every successful page, so load-more replies
                        // also rewrite it.
                        bindMyStats(data);
                    }
                });
    }

    /**
     * 绑定我的上升榜排名和积分
     */
    private void bindMyStats(PointsTopModel data) {
        // %d writes mySumScore as a whole number, so 120 gives "累计获得：120分".
        tvMyPoints.setText(String.format("累计获得：%d分", data.mySumScore));
        // The avatar comes from the logged-in user's info, not from the response.
        ImageLoader.with(this).load(getUserInfo().getUsericon()).into(ivUserIcon);
        // A ranking of 0 shows "无", and any other value is shown as its number, so 5 becomes "5".
        tvMyPointsRanking.setText(data.myRanking == 0 ? "无" : "" + data.myRanking);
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
