/*
 * Shows one tab of a seller's order list, chosen by the "action" argument, with empty-state
 * messages for "0" to "2". Orders come from GoodsApi.listOrders and return through the "success"
 * and "error" callbacks, which stay registered with CallbackManager from onCreate to onDestroy.
 * Paging follows the same pattern as the goods list: onRefresh or onLoadMore set currentPage and
 * isRefresh, and the callbacks read them. Each non-empty page starts a countdown from the server's
 * orderDuration, and when it ends the list reloads from page one.
 */
package com.drararia.sy233.home.transaction.seller;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.account.GoodsApi;
import app.goods.GoodsAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import java.util.ArrayList;
import java.util.List;

public class SellerOrderListFragment extends BaseListFragment {  //卖家的订单列表

    public static final int LOAD_DELAY_MS = 1500;
    private GoodsAdapter adapter;
    /**
     * At most one timer runs, because startCountdown cancels the previous one before creating a
     * new one; onDestroy cancels it too.
     */
    private CountdownRefreshTimer refreshTimer;

    private int columnCount;

    private List<GoodsInfo> orderList = new ArrayList<>();

    private boolean isRefresh = true;
    private String action;
    private String titleStyle;
    /**
     * Cleared by each loadOrders call and reset only in onDestroy, so becoming visible loads only
     * if no load has run since creation.
     */
    private boolean shouldLoad = true;
    private boolean isCreated;

    public static SellerOrderListFragment newInstance(int columnCount, String tag, String catalog, String ctype) {
        SellerOrderListFragment fragment = new SellerOrderListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putInt("columnCount", columnCount);
        args.putString("action", catalog);
        args.putString("titleStyle", ctype);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreated && isVisibleToUser && shouldLoad) {
            setLoadingState(true);
            loadOrders();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so callbacks stay registered across view
        // recreation until onDestroy.
        CallbackManager.getInstance().register(this);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_list, null);
        columnCount = (Integer) getArguments().get("columnCount");
        action = (String) getArguments().get("action");   //操作的 order
        titleStyle = (String) getArguments().get("titleStyle");
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initAdapter();
        // Loads at once only for the tab whose index equals titleStyle, which must be numeric; the
        // other tabs wait for the visibility hint.
        if (columnCount == Integer.parseInt(titleStyle)) {
            setLoadingState(true);
            loadOrders();
        }
        return view;
    }

    private void initAdapter() {
        orderList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new GoodsAdapter(getActivity(), recyclerView, orderList, 8);
        adapter.setRole(GoodsAdapter.Role.SELLER);
        recyclerView.setAdapter(adapter);
    }

    private void loadOrders() {
        GoodsApi.getInstance(getActivity()).listOrders(this, pageSize, currentPage, action, "success", "error");
        shouldLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(Object... params) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        if (isRefresh) {
            orderList.clear();
        }
        GoodsListParse parse = (GoodsListParse) params[0];
        List<GoodsInfo> list = parse.itemList;

        if (list != null && list.size() > 0) {
            orderList.addAll(list);
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(parse.pageNext);
            adapter.notifyDataSetChanged();
            // Each non-empty page, including a load-more page, restarts the countdown with that
            // response's orderDuration.
            startCountdown(parse.orderDuration);
        } else if (orderList.size() == 0) {
            recyclerView.setEnableLoad(false);
            switch (action) {
                case "0":
                    showError(R.mipmap.nothing, "您还没有相关的订单", false);
                    break;
                case "1":
                    showError(R.mipmap.nothing, "暂无待买家支付", false);
                    break;
                case "2":
                    showError(R.mipmap.nothing, "暂无已卖出", false);
                    break;
            }

        }
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... params) {
        swipeLayout.setRefreshing(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Rolls back the page that onLoadMore advanced: if page 2 fails, currentPage returns to 1,
        // and the next load-more asks for page 2 again.
        if (currentPage > 1) {
            currentPage -= 1;
        }
        if (orderList.size() == 0) {
            showNetError();
        }
        // Requires at least two callback values, the second being the message text.
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        onRefresh();
    }

    @Override
    protected void onRefresh() {
        // Unlike the goods list, the scroll position is kept; isRefresh makes the next success
        // replace the list.
        currentPage = 1;
        isRefresh = true;
        loadOrders();
    }

    @Override
    public void onLoadMore(CustomRecycler recycleView) {
        currentPage++;
        isRefresh = false;
        loadOrders();
    }

    private void startCountdown(long duration) {
        // A zero or negative duration leaves any running timer as it is; the duration is in
        // milliseconds, with one-second ticks that onTick ignores.
        if (duration > 0) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new CountdownRefreshTimer(duration, 1000);
            refreshTimer.start();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * An inner class, so onFinish can reach the fragment's recyclerView, swipeLayout and
     * onRefresh.
     */
    public class CountdownRefreshTimer extends CountDownTimer {

        public CountdownRefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the list reloads from its first page 5 s later with the
            // refresh spinner shown.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            }, 5000);
        }
    }
}
