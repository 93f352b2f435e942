/*
 * Shows a paged list of trading records, fetched with the shared pageIndex and pageSize and drawn
 * by SoldGoodsAdapter. The first load starts in onCreate; pull-to-refresh and retry restart from
 * page 1, and load-more asks for the next page. Replies come back to onLoadSuccess or onLoadError
 * through the callback ids passed to GoodsApi.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.account.GoodsApi;

import app.transaction.SoldGoodsAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(value = R.layout.activity_goods_list)
public class TransDynamicActivity extends RefreshLimitActivity {
    private List<GoodsInfo> goodsList = new ArrayList<>();
    private SoldGoodsAdapter goodsAdapter;
    /**
     * When true, the next successful reply replaces the list instead of appending to it.
     */
    private boolean isFirstPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        initAdapter();
        setSpinnerVisible(true);
        loadGoods();
    }

    private void initAdapter() {
        // Replaces the list created at the field, so the adapter and the reply handlers both use
        // this one.
        goodsList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        goodsAdapter = new SoldGoodsAdapter(this, recyclerView, goodsList, 4);
        recyclerView.setAdapter(goodsAdapter);
    }

    private void loadGoods() {
        GoodsApi.getInstance(this).getAllTransaction(this, pageIndex, pageSize, "successLoad", "errorLoad");
    }

    @CallbackMethad(id = "successLoad")
    private void onLoadSuccess(GoodsListParse parseData) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        setBusyVisible(false);
        if (isFirstPage) {
            goodsList.clear();
        }
        List<GoodsInfo> goods = parseData.itemList;
        if (goods != null && goods.size() > 0) {
            goodsList.addAll(goods);
            goodsAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(parseData.pageNext);
        } else {
            if (goodsList.size() == 0) {
                showStateMessage(R.mipmap.nothing, "", false);
            }
        }
    }

    @CallbackMethad(id = "errorLoad")
    private void onLoadError(Object... params) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Ends the loading-more indicator a second later and redraws the list.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Steps back the page that onLoadMore advanced, so the next load-more asks for it again.
        if (pageIndex > 1)
            pageIndex--;
        if (goodsList.size() == 0) {
            showErrorState();
        }
        // Expects the error text as the second callback argument.
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        isFirstPage = true;
        loadGoods();
    }

    /**
     * Advances the page before the request, and onLoadError undoes this if the request fails.
     */
    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        pageIndex++;
        isFirstPage = false;
        loadGoods();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "交易动态页面";
    }
}
