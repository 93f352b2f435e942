/*
 * Shows the user's prize records as a paged list, with pull-to-refresh, load-more and empty or
 * error states. loadPrizes sends the page request through PointsApi and names two callback ids,
 * "success" and "error". The methods tagged with those ids handle the reply once the activity is
 * registered with CallbackManager; onCreate registers it and onDestroy unregisters it. The
 * isRefresh and pageIndex fields carry state between a request and its reply: the first decides
 * whether old items are dropped, the second is rolled back when a page fails.
 */
package com.drararia.sy233.home.points.getpoints;

import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.points.model.PrizeItemModel;
import com.drararia.sy233.home.points.model.PrizeItemParser;

import app.account.PointsApi;

import app.points.adapter.PrizeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分奖品记录界面
 */

@ContentView(R.layout.activity_coupon_center)
public class MyPrizeRecordActivity extends RefreshLimitActivity {

    /**
     * The same list instance is handed to the adapter, so it is cleared and filled in place and
     * never replaced.
     */
    private List<PrizeItemModel> prizeList;
    private PrizeAdapter adapter;
    /**
     * Records the kind of the last request so the success handler knows whether to discard the
     * items already shown.
     */
    private boolean isRefresh=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        showStatus("我的奖品", 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        // Uses recyclerView, so it must run after initRecyclerView.
        initList();

        setSpinnerVisible(true);
        loadPrizes(true);
    }


    private void initList() {
        prizeList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new PrizeAdapter(this, recyclerView, prizeList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * A refresh restarts at page 1 and re-enables load-more. A load-more request keeps the
     * pageIndex that onLoadMore has already advanced.
     */
    private void loadPrizes(boolean isRefresh) {
        this.isRefresh=isRefresh;
        if (isRefresh){
            recyclerView.setCanLoadMore(true);
            pageIndex=1;
        }
        recyclerView.setLoadingMore(true);
        // These ids must match the @CallbackMethad ids on the handlers below.
        PointsApi.getInstance(this).getUserPrizeList(this, pageSize,
                pageIndex, "success", "error");
    }


    @CallbackMethad(id = "success")
    private void onPrizesLoaded(PrizeItemParser parser) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Clearing happens when the reply arrives, not when the request is sent, so the old items
        // stay visible while a refresh is in flight.
        if (isRefresh)
            prizeList.clear();
        if (parser.itemList != null && parser.itemList.size() > 0) {
            prizeList.addAll(parser.itemList);
            adapter.notifyDataSetChanged();

            recyclerView.setLoadingMore(false);
            // The parser's pageNext flag decides whether further pages may be requested.
            recyclerView.setCanLoadMore(parser.pageNext);
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(false);
            // An empty page after earlier pages keeps the existing items; the "no prize" state
            // appears only when nothing is listed at all.
            if (prizeList.size() == 0)
                showStateMessage(R.mipmap.nothing, "很遗憾，您还没中奖", false);
        }

    }

    @CallbackMethad(id = "error")
    private void onLoadFailed(int errorCode, String msg) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Ends the loading-more state after a 1000 ms delay, through the adapter, rather than at
        // once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment from onLoadMore so the next attempt asks for the same page. For
        // example, a failed page 3 leaves pageIndex at 2. Page 1 is never lowered.
        if (pageIndex>1)
            pageIndex--;
        // The full error state replaces the list only when there is nothing to show; otherwise the
        // toast alone reports the failure.
        if (prizeList.size()==0){
            showErrorState();
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        // Swaps the error view for the loading spinner, then reloads from page 1.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadPrizes(true);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadPrizes(true);
    }

    @Override
    public void onLoadMore(CustomRecycler customRecycler) {
        // The page number advances before the request; onLoadFailed reverses this if the page
        // cannot be loaded.
        pageIndex++;
        loadPrizes(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "我的奖品页面";
    }


}
