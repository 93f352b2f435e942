/*
 * Shows a paged list of coupons fetched through WelfareRequester. It reloads from page one on
 * create, pull-to-refresh, retry and login-state changes, and appends the next page on load-more.
 * Responses come back through the "success" and "error" callback methods. The coupons list is
 * created once, owned here and handed to CouponAdapter, so it is cleared or extended in place and
 * the adapter notified. The reloading flag carries the request's mode across to the response,
 * deciding whether it replaces or appends.
 */
package com.drararia.sy233.home.welfare;

import android.os.Bundle;
import android.widget.Toast;

import app.account.WelfareRequester;
import app.welfare.CouponAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.CouponParse;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_coupon_center)
public class CouponCenterActivity extends RefreshLimitActivity {

    private CouponAdapter adapter;
    private List<CouponModel> coupons;
    /**
     * Set by each loadCoupons call and read by onCouponsLoaded, so it always reflects the most
     * recently sent request.
     */
    private boolean reloading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request is sent and paired with unregister in onDestroy.
        CallbackManager.getInstance().register(this);
        showStatus("领券中心", 1);
        initStateHelper();
        initRecyclerView(savedInstanceState);
        initAdapter();
        setSpinnerVisible(true);
        loadCoupons(true);
    }

    private void initAdapter() {
        // The adapter keeps this same list instance, so later code must mutate it rather than
        // assign a new list.
        coupons = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new CouponAdapter(this, recyclerView, coupons);
        recyclerView.setAdapter(adapter);
    }

    /**
     * With reload true, paging resets to page 1 and load-more is re-enabled. With false, the
     * pageIndex already advanced by onLoadMore is used, so after two pages a load-more asks for
     * page 3 while a refresh asks for page 1.
     */
    private void loadCoupons(boolean reload) {
        reloading = reload;
        if (reload) {
            recyclerView.setCanLoadMore(true);
            pageIndex = 1;
        }
        // Stays flagged as loading until the success or error callback clears it.
        recyclerView.setLoadingMore(true);
        WelfareRequester.getInstance(this).getCouponList(this, pageSize, pageIndex, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onCouponsLoaded(CouponParse response) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Clearing happens when the response arrives, not when the request is sent, so old items
        // stay visible during a refresh.
        if (reloading) coupons.clear();
        if (response.itemList != null && response.itemList.size() > 0) {
            coupons.addAll(response.itemList);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // Further paging stays allowed only while the response reports a next page.
            recyclerView.setCanLoadMore(response.pageNext);
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(false);
            // The empty message appears only when nothing is listed at all, such as a refresh with
            // no items, not when a later page comes back empty.
            if (coupons.size() == 0) showStateMessage(R.mipmap.nothing, "暂无优惠券", false);
        }
    }

    @CallbackMethad(id = "error")
    private void onLoadError(int errorCode, String errorInfo) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // The loading flag is cleared one second later rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment from onLoadMore so the failed page is asked for again. If page 3
        // fails, pageIndex drops to 2 and the next load-more requests 3. Page 1 is never lowered.
        if (pageIndex > 1) pageIndex--;
        // The full error state appears only when the list is empty; otherwise only the toast is
        // shown.
        if (coupons.size() == 0) showErrorState();
        Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadCoupons(true);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadCoupons(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        pageIndex++;
        loadCoupons(false);
    }

    /**
     * Copies the received coupon's values into every listed coupon with the same couponId. The
     * received coupon's couponId must not be null.
     */
    @CallbackMethad(id = "receiveCoupon")
    private void onReceiveCoupon(Object... param) {
        CouponModel received = (CouponModel) param[0];
        for (CouponModel coupon : coupons) {
            if (received.couponId.equals(coupon.couponId)) {
                coupon.setValues(received);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... param) {
        // A login change reloads from page one.
        loadCoupons(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "领券中心页面";
    }
}
