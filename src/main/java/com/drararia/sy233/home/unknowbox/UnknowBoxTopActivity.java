/*
 * Paged ranking of blind-box winners, built on RefreshLimitActivity, which supplies the recycler,
 * pageIndex, pageSize and onDataLoaded. loadRanking fetches one page: a refresh restarts at page
 * 1, while load-more increments the page first. Pages accumulate in items, which is passed to
 * onDataLoaded together with the newest page.
 */
package com.drararia.sy233.home.unknowbox;

import android.os.Bundle;
import android.view.View;

import cn.sy233.homegame.R;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.customview.SpaceItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.unknowbox.model.OpenBoxItem;
import com.drararia.sy233.home.unknowbox.model.RankingModel;

import adapter.RankingAdapter;

import app.util.DensityUtils;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 盲盒排行榜
 */
public class UnknowBoxTopActivity extends RefreshLimitActivity implements View.OnClickListener {
    private RankingAdapter rankAdapter;
    /**
     * Holds every page loaded since the last refresh; a successful refresh replaces it with a new
     * list.
     */
    private List<OpenBoxItem> items=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknow_box_top);
        showStatus("盲盒排行榜",1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        setupList();
        loadRanking(true);
    }
    private void setupList(){
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dip2px(this,15),1));
            rankAdapter=new RankingAdapter(this,recyclerView);
            recyclerView.setAdapter(rankAdapter);
    }
    /**
     * 榜单
     */
    private void loadRanking(final boolean refresh){
        if(refresh){
            // A refresh re-enables load-more, goes back to page 1 and scrolls to the top before
            // requesting.
            recyclerView.setCanLoadMore(true);
            pageIndex=1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        new RequestBuilder.Builder().url("https://app.example/app/mysterbox/v16/ranking")
                .param("pageNumber",pageIndex)
                .param("pageSize",pageSize)
                .build().
                enqueue(new JsonCallback<RankingModel>(RankingModel.class) {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                       showStateMessage(R.mipmap.nothing,strMsg,false);
                    }

                    @Override
                    public void onSuccess(int bizCode, RankingModel result) {
                        // The adapter receives the whole model, tagged with whether this load was
                        // a refresh.
                        result.isRefresh=refresh;
                        rankAdapter.setData(result);
                        if(refresh){
                            items=new ArrayList<>();
                        }
                        items.addAll(result.itemList);
                        onDataLoaded(items,result.itemList);
                    }
                });
    }
    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        // Retries the current pageIndex without resetting it, so the failed page is requested
        // again.
        loadRanking(false);
    }

    @Override
    protected void refreshData() {
        loadRanking(true);

    }

    @Override
    public void onLoadMore(CustomRecycler c) {
        // The page number is advanced before the request, e.g. after page 1 the next load asks for
        // page 2.
        pageIndex++;
        loadRanking(false);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
    }

    @Override
    public String getPageTitle() {
        return "盲盒排行榜";
    }
}
