/*
 * Lists the buyer's orders for the status chosen by action, paged and pull-to-refresh, and lets
 * the user delete an order. As in the goods list, isFirstPage decides whether a GoodsApi response
 * replaces or extends orders, and results come back through CallbackManager ids. When action is 0
 * and the first order has status 0, a countdown of res.orderDuration starts. Five seconds after it
 * ends, the list reloads from page 1. A successful delete broadcasts "refreshTransaction" so the
 * other registered lists reload, while this fragment ignores its own broadcast.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.account.GoodsApi;
import app.goods.GoodsAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseListFragment implements GoodsAdapter.OnGoodsActionListener {
    private static final String ARG_DATA = "data";
    private static final String ARG_DATA2 = "data2";
    private static final int REQUEST_CODE = 0x0801;
    private int action = 0;
    private RefreshCountDownTimer refreshTimer;
    private Runnable delayedReload;
    private GoodsAdapter adapter;
    private List<GoodsInfo> orders;
    private Dialog deleteDialog;
    private GoodsInfo pendingOrder;

    public static OrderListFragment newInstance(int data, String token, int action, int data2) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, data);
        args.putInt("action", action);
        args.putInt(ARG_DATA2, data2);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean created;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created && isVisibleToUser && needLoad) {
            setLoadingState(true);
            loadOrders();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_category, null);
        initViews(savedInstanceState, view);
        bindLoadingView(view);

        int data = getArguments().getInt(ARG_DATA);
        int data2 = getArguments().getInt(ARG_DATA2);
        action = getArguments().getInt("action");

        setupList();
        // Equal data and data2 start the load right away; loadOrders clears needLoad, so the
        // visibility hint will not load a second time.
        if (data == data2) {
            setLoadingState(true);
            loadOrders();
        }

        return view;
    }

    private boolean needLoad = true;

    /**
     * needLoad and isFirstPage are reset because a new view starts with an empty list. The
     * fragment becomes the adapter's action listener, so delete buttons reach onGoodsDeleted.
     */
    private void setupList() {
        orders = new ArrayList<>();
        needLoad = true;
        isFirstPage = true;
        swipeLayout.setEnabled(true);
        adapter = new GoodsAdapter(getActivity(), recyclerView, orders, 8);
        adapter.setOnGoodsActionListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * needLoad is cleared on every request, including refresh and load-more, not only the first.
     */
    private void loadOrders() {
        if (isFirstPage) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        GoodsApi.getInstance(getActivity()).getBuyerOrderList(this, currentPage, pageSize, action, "success", "error");
        needLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onOrdersLoaded(GoodsListParse res) {
        setLoadingState(false);
        // isFirstPage, set by the caller, decides whether the response replaces the list or is
        // appended to it.
        if (isFirstPage) {
            orders.clear();
        }
        swipeLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);

        // Only the first item's status is checked. With action 0 and that item at orderStatus 0,
        // startRefreshTimer arms a reload after res.orderDuration ms; a duration of zero or less
        // starts nothing.
        if (res.itemList != null && res.itemList.size() > 0) {
            orders.addAll(res.itemList);
            recyclerView.setLoadingMore(false);
            adapter.notifyDataSetChanged();

            // 待付款
            if (action == 0 && res.itemList.get(0).orderStatus == 0) {
                // 启动刷新倒计时
                startRefreshTimer(res.orderDuration);
            }
        }

        super.showListResult(orders, res.itemList, "您还没有相关订单");
    }

    @CallbackMethad(id = "error")
    private void onOrdersError(Object... params) {
        // params[1] holds the message, so the error callback must pass at least two arguments.
        super.showLoadFailed(orders, params[1].toString());
    }

    private boolean isFirstPage = true;

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Jumping to the top first keeps the view at the start while page 1 replaces the list.
        recyclerView.scrollToPosition(0);
        isFirstPage = true;
        loadOrders();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        isFirstPage = true;
        loadOrders();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        isFirstPage = false;
        ++currentPage;
        loadOrders();
    }

    @Override
    public void onGoodsCancelled(GoodsInfo order) {

    }

    @Override
    public void onGoodsDeleted(GoodsInfo order, int btnStatus) {
        // The order is kept in pendingOrder because the confirm dialog is built only once. Its
        // listener calls deleteOrder, which reads the most recently stored order, not the one
        // present when the dialog was made. Only btnStatus 1 opens the dialog; any other value
        // just stores the order.
        pendingOrder = order;
        if (btnStatus != 0 && btnStatus == 1) {
            if (deleteDialog == null) {
                deleteDialog = DialogUtils.createConfirmDialog(getActivity(), "订单删除后不可恢复，确定要删除嘛？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which 0 is the only answer that deletes the order.
                        if (which == 0) {
                            deleteOrder();
                        }
                    }
                });
            }
            deleteDialog.show();
        }
    }

    private void deleteOrder() {
        showProgressDialog("正在删除订单");
        GoodsApi.getInstance(getActivity()).deleteOrder(this, pendingOrder.orderId, "successDelete", "errorDelete");
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess() {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        // the order itself: GoodsInfo.equals matches any order of the same goods
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i) == pendingOrder) {
                orders.remove(i);
                break;
            }
        }

        // Removing the last order shows the empty state instead of redrawing; otherwise the
        // adapter redraws the shorter list.
        if (orders.size() == 0) {
            showError(R.mipmap.nothing, " 您还没有相关订单", false);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The fragment passes itself as the sender, so onRefreshTransaction in this same fragment
        // skips the reload while other registered handlers refresh.
        CallbackManager.getInstance().invoke("refreshTransaction", true, OrderListFragment.this);
    }

    @CallbackMethad(id = "refreshTransaction")
    private void onRefreshTransaction(Object from) {
        if (from != this) {
            onRefresh();
        }
    }

    @CallbackMethad(id = "errorDelete")
    private void onDeleteError(Object... params) {
        // As in onOrdersError, params[1] is shown as the message.
        dismissProgressDialog();
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Any running timer is cancelled before a new one starts, so only one countdown is live. time
     * is in ms, with a tick every second.
     */
    private void startRefreshTimer(long time) {
        if (time > 0) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            refreshTimer = new RefreshCountDownTimer(time, 1000);
            refreshTimer.start();
        }
    }

    /**
     * 定时刷新购买列表
     */
    public class RefreshCountDownTimer extends CountDownTimer {
        public RefreshCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The runnable is stored so onDestroyView can remove it. Example: an orderDuration of
            // 60000 gives a reload about 65 seconds after the list loaded.
            delayedReload = new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    isFirstPage = true;
                    loadOrders();
                }
            };
            recyclerView.postDelayed(delayedReload, 5000);
        }
    }

    @Override
    public void onDestroyView() {
        // removeCallbacks is called on recyclerView because postDelayed queued the runnable on
        // that view.
        if (delayedReload != null) {
            recyclerView.removeCallbacks(delayedReload);
        }
        super.onDestroyView();
        // The timer and its delayed reload are cancelled so no reload runs once the view is gone.
        CallbackManager.getInstance().unregister(this);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }
}
