/*
 * Shows a paged, pull-to-refresh list of one seller's goods. The arguments from newInstance pick
 * the adapter (mode 1 uses SoldGoodsAdapter, any other value uses GoodsAdapter) and the seller.
 * onCreateView registers the fragment with CallbackManager, so GoodsApi answers through the
 * methods tagged "success" and "error". Refresh and retry set isFirstPage before calling
 * loadGoods, so the success handler replaces the list with page 1. Load-more clears it, so the
 * next page is appended.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.account.GoodsApi;
import app.goods.GoodsAdapter;
import app.transaction.SoldGoodsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */

public class GoodsListFragment extends BaseListFragment {
    private static final String ARG_DATA = "data";
    private static final String ARG_DATA2 = "data2";
    private static final int REQUEST_CODE = 0x0801;
    private GoodsAdapter adapter;
    private List<GoodsInfo> goods;

    private int mode = 0;

    /**
     * The Bundle holds data, data2, action and sellerId so they survive recreation of the
     * fragment; onCreateView reads them back.
     */
    public static GoodsListFragment newInstance(int data, String token, int action, int data2, String sellerId) {
        GoodsListFragment fragment = new GoodsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, data);
        args.putInt("action", action);
        args.putString("sellerId", sellerId);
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
        if (created && needLoad) {
            setLoadingState(true);
            loadGoods();
            needLoad = false;
        }
    }

    private String sellerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_category, null);
        initViews(savedInstanceState, view);
        bindLoadingView(view);

        int data = getArguments().getInt(ARG_DATA);
        int data2 = getArguments().getInt(ARG_DATA2);
        mode = getArguments().getInt("action");
        sellerId = getArguments().getString("sellerId");

        setupList();
        // When data equals data2 (for example both 0), the list loads at once and needLoad is
        // cleared, so a later visibility hint does not load it again.
        if (data == data2) {
            setLoadingState(true);
            loadGoods();
            needLoad = false;
        }

        return view;
    }

    private boolean needLoad = true;

    /**
     * Must run after initViews, which supplies swipeLayout and recyclerView. The adapter wraps the
     * same goods list that the callbacks change, so notifyDataSetChanged is enough to redraw.
     */
    private void setupList() {
        goods = new ArrayList<>();
        swipeLayout.setEnabled(true);
        if (mode == 1) {
            adapter = new SoldGoodsAdapter(getActivity(), recyclerView, goods, 4);
        } else {
            adapter = new GoodsAdapter(getActivity(), recyclerView, goods, 4);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * A first-page load resets currentPage to 1 and turns load-more back on. Otherwise the page
     * number already raised by onLoadMore is sent as it is.
     */
    private void loadGoods() {
        if (isFirstPage) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        GoodsApi.getInstance(getActivity()).getSellerOtherGoods(this, currentPage, pageSize, sellerId, mode, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onGoodsLoaded(GoodsListParse res) {
        setLoadingState(false);
        // A first-page response replaces the old items and a later page is appended. Example:
        // after onLoadMore moves currentPage from 1 to 2, isFirstPage is false, so the page-2
        // items go after page 1's.
        if (isFirstPage) {
            goods.clear();
        }
        swipeLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);

        if (res.itemList != null && res.itemList.size() > 0) {
            goods.addAll(res.itemList);
            // Load-more is switched off and the adapter redrawn only when the page had items.
            // showListResult gets both the whole list and this page, along with the empty-list
            // text.
            recyclerView.setLoadingMore(false);
            adapter.notifyDataSetChanged();
        }

        super.showListResult(goods, res.itemList, "暂无相关商品");
    }

    @CallbackMethad(id = "error")
    private void onGoodsError(Object... params) {
        // params[1] is read as the message, so the error callback must pass at least two
        // arguments.
        super.showLoadFailed(goods, params[1].toString());
    }

    private boolean isFirstPage = true;

    @Override
    protected void onRefresh() {
        super.onRefresh();
        isFirstPage = true;
        loadGoods();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        isFirstPage = true;
        loadGoods();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // isFirstPage is cleared before loadGoods runs, so loadGoods keeps the raised page number
        // instead of resetting it to 1.
        isFirstPage = false;
        ++currentPage;
        loadGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView; each newly created view registers again.
        CallbackManager.getInstance().unregister(this);
    }
}
