/*
 * Shows the user's exchange records as a paged, pull-to-refresh list inside a paged host, loading
 * only when needed. requestData asks PointsApi.getExchangedRecord for the page in currentPage and
 * names the callback ids "success" and "error". CallbackManager routes the reply to the methods
 * annotated with those ids, so the fragment is registered in onCreateView and unregistered in
 * onDestroyView. The first load starts either in onCreateView, when the two stored arguments are
 * equal, or in setUserVisibleHint once the fragment is created and visible. The refreshing flag,
 * set by onRefresh or onLoadMore, decides whether a reply replaces or extends the list.
 */
package com.drararia.sy233.home.points.mypoints;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.PointsApi;
import app.points.adapter.ExchangeRecordAdapter;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.points.model.CommodityListParser;
import com.drararia.sy233.home.points.model.CommodityModel;

import java.util.ArrayList;
import java.util.List;

public class ExchangedCommodityFragment extends BaseListFragment {

    private static final String KEY_DATA = "data";
    private static final String KEY_CUR_PAGE = "curPage";

    /**
     * Cleared by every requestData, so setUserVisibleHint starts a load only while no request has
     * been issued yet; later loads come from refresh, retry or load-more.
     */
    private boolean needsLoad = true;
    /**
     * True for the first load and pull-to-refresh, so the reply replaces the list; onLoadMore sets
     * it false so the reply is appended.
     */
    private boolean refreshing = true;
    /**
     * Set in onCreate so that setUserVisibleHint does not load before the fragment has been
     * created.
     */
    private boolean created;

    private List<CommodityModel> commodities;
    private ExchangeRecordAdapter adapter;

    /**
     * Only data and pageIndex reach the arguments: newInstance(1, s, 1) loads as soon as its view
     * is created, while newInstance(0, s, 1) waits for setUserVisibleHint.
     */
    public static ExchangedCommodityFragment newInstance(int data, String s, int pageIndex) {
        ExchangedCommodityFragment fragment = new ExchangedCommodityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA, data);
        bundle.putInt(KEY_CUR_PAGE, pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created && isVisibleToUser && needsLoad) {
            setLoadingState(true);
            requestData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration must come before requestData below, or the "success" and "error" replies
        // would have no receiver.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_played_games, null);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initAdapter();
        if (getArguments().getInt(KEY_DATA) == getArguments().getInt(KEY_CUR_PAGE)) {
            setLoadingState(true);
            requestData();
        }
        return view;
    }

    private void initAdapter() {
        // The adapter gets this same list, so later changes to commodities only show after
        // notifyDataSetChanged.
        commodities = new ArrayList<>();
        swipeLayout.setEnabled(true);
        recyclerView.setPadding(0, 0, 0, 0);
        adapter = new ExchangeRecordAdapter(getActivity(), recyclerView, commodities);
        recyclerView.setAdapter(adapter);
    }

    private void requestData() {
        PointsApi.getInstance(getActivity()).getExchangedRecord(this, pageSize, currentPage, "success", "error");
        // Cleared as soon as the request is sent, whatever its outcome, so becoming visible again
        // does not repeat the first load.
        needsLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onCommoditiesLoaded(CommodityListParser parser) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // On refresh the old items are dropped only now that new data has arrived, so the list
        // stays filled while the request is pending.
        if (refreshing) {
            commodities.clear();
        }
        if (parser.itemList != null && parser.itemList.size() > 0) {
            commodities.addAll(parser.itemList);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // parser.pageNext decides whether scrolling to the end may call onLoadMore again.
            recyclerView.setCanLoadMore(parser.pageNext);
        } else if (commodities.size() == 0){
            showErrorWithRetry(R.mipmap.nothing, "哎呀，您还没有兑换过礼品哦~", true, "立即换礼品", "goPointsShop");
        } else {
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(false);
            adapter.notifyDataSetChanged();
        }
    }

    @CallbackMethad(id = "goPointsShop")
    private void goToPointsShop() {
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        tabSelection.index = 2;
        tabSelection.extra = 2;
        // Posts the tab choice through the "setCurrentPager" callback before starting
        // HomeActivity.
        CallbackManager.getInstance().call("setCurrentPager", true, tabSelection);
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... errors) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The load-more footer is reset one second later rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made by onLoadMore, so the next load-more asks for the same page
        // again: a failed page 3 leaves currentPage at 2. It never drops below 1.
        if (currentPage > 1) {
            currentPage--;
        }
        // Only a failed first load or refresh replaces the list with the network error view; a
        // failed load-more keeps the items already shown.
        if (refreshing){
            showNetError();
        }
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        requestData();
    }

    @Override
    protected void onRefresh() {
        // Restarts paging from page 1; the old items are cleared when the reply arrives.
        currentPage = 1;
        refreshing = true;
        requestData();
    }

    @Override
    public void onLoadMore(CustomRecycler refreshRecycler) {
        // Moves to the next page before the request; onLoadError moves it back if the request
        // fails.
        currentPage++;
        refreshing = false;
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

}
