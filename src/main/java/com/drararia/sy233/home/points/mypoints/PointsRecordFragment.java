/*
 * Shows the user's points records as a paged, pull-to-refresh list inside a paged host, loaded on
 * demand. requestData calls PointsApi.getPointsItem for currentPage with the callback ids
 * "success" and "error". CallbackManager delivers each reply to the method annotated with that id,
 * so the fragment registers in onCreateView and unregisters in onDestroyView. The first load
 * happens in onCreateView when both stored arguments match, or in setUserVisibleHint once the
 * fragment is created, visible and still unloaded. refreshing, switched by onRefresh and
 * onLoadMore, chooses between replacing and appending.
 */
package com.drararia.sy233.home.points.mypoints;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.PointsApi;
import app.points.adapter.PointsRecordAdapter;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.points.model.PointsItemModel;
import com.drararia.sy233.home.points.model.PointsItemParser;

import java.util.ArrayList;
import java.util.List;

public class PointsRecordFragment extends BaseListFragment {

    private static final String KEY_DATA = "data";
    private static final String KEY_CUR_PAGE = "curPage";

    /**
     * Cleared by requestData, so a visibility change can start at most the first load; all later
     * loads come from refresh, retry or load-more.
     */
    private boolean needsLoad = true;
    /**
     * true makes the next reply replace the list; onLoadMore sets it false so pages accumulate.
     */
    private boolean refreshing = true;
    /**
     * Prevents setUserVisibleHint from loading before onCreate has run.
     */
    private boolean created;

    private List<PointsItemModel> records;
    private PointsRecordAdapter adapter;

    /**
     * The first and last ints are stored; onCreateView loads at once only when they are equal, for
     * example newInstance(2, s, 2).
     */
    public static PointsRecordFragment newInstance(int data, String s, int pageIndex) {
        PointsRecordFragment fragment = new PointsRecordFragment();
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
        // Must precede requestData so the "success" and "error" replies reach this instance.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_played_games, null);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initAdapter();
        // When the two arguments differ, loading is left to setUserVisibleHint.
        if (getArguments().getInt(KEY_DATA) == getArguments().getInt(KEY_CUR_PAGE)) {
            setLoadingState(true);
            requestData();
        }
        return view;
    }

    private void initAdapter() {
        // The same list instance backs the adapter, so it is changed in place and followed by
        // notifyDataSetChanged.
        records = new ArrayList<>();
        swipeLayout.setEnabled(true);
        recyclerView.setPadding(0, 0, 0, 0);
        adapter = new PointsRecordAdapter(getActivity(), recyclerView, records);
        recyclerView.setAdapter(adapter);
    }

    private void requestData() {
        PointsApi.getInstance(getActivity()).getPointsItem(this, pageSize, currentPage, "success", "error");
        // Set right after sending, whether or not the request later succeeds.
        needsLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onRecordsLoaded(PointsItemParser parser) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // A refresh drops old records only once the new page has arrived.
        if (refreshing) {
            records.clear();
        }
        if (parser.itemList != null && parser.itemList.size() > 0) {
            records.addAll(parser.itemList);
            adapter.notifyDataSetChanged();
        } else if (records.size() == 0){
            showErrorWithRetry(R.mipmap.nothing, "哎呀，您还没赚过积分哦~", true, "前往赚积分", "goGetPoints");
        }
        // Runs after both branches, so load-more is reset and gated by parser.pageNext even when
        // the page was empty.
        recyclerView.setLoadingMore(false);
        recyclerView.setCanLoadMore(parser.pageNext);
    }

    @CallbackMethad(id = "goGetPoints")
    private void goToEarnPoints() {
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        tabSelection.index = 2;
        tabSelection.extra = 1;
        // The tab choice is sent through the "setCurrentPager" callback, then HomeActivity is
        // started.
        CallbackManager.getInstance().call("setCurrentPager", true, tabSelection);
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... errors) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The load-more footer is cleared after a one-second delay.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the page step from onLoadMore so the same page is requested next time: page 4
        // failing leaves currentPage at 3. Page 1 stays 1.
        if (currentPage > 1) {
            currentPage--;
        }
        // Only a first load or refresh shows the network error view; a load-more failure leaves
        // the list as it is.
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
        // Paging restarts from page 1; the list is cleared when the reply lands.
        currentPage = 1;
        refreshing = true;
        requestData();
    }

    @Override
    public void onLoadMore(CustomRecycler refreshRecycler) {
        // Advances before requesting; onLoadError steps back on failure.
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
