/*
 * Shows the welfare page: a banner list and paged welfare sections, each fetched by its own
 * WelfareRequester call. CallbackManager delivers the results to the methods tagged with matching
 * ids. A full refresh fetches both, while load-more fetches only the next welfare page. The banner
 * flipper belongs to the adapter and runs only while the page is visible, and data is reloaded
 * once more the first time the page becomes visible. Coupon claims and login changes also arrive
 * as callbacks: a claim patches matching coupons in place, and a login change triggers a full
 * reload.
 */
package com.drararia.sy233.home.welfare;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.WelfareRequester;
import app.util.DensityUtils;
import app.welfare.WelfareAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.GiftBannerModel;
import com.drararia.sy233.home.welfare.model.WelfareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利
 *    --2个网络请求     --首次切换可见时会又刷新一次
 *        1. banner
 *        2. welfare
 */
public class WelfareFragment extends BaseListFragment {
    public static final String TAG = "WelfareFragment";
    public static final int LOAD_DELAY = 1000;
    private List<WelfareModel> welfareList;
    private List<GiftBannerModel> bannerList;
    private WelfareAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Set by a login change and cleared after the next successful welfare load. The scroll runs
     * only if pendingScrollItem is also set.
     */
    private boolean scrollPending;
    private SectionAdapter.SectionItem pendingScrollItem;
    private LinearLayoutManager layoutManager;
    /**
     * created turns true in onCreate; firstLoad makes the first visible hint after that trigger
     * exactly one extra full reload.
     */
    private boolean firstLoad = true, created;

    public static WelfareFragment newInstance(int classId, String title) {
        WelfareFragment fragment = new WelfareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints that arrive before onCreate are ignored.
        if (created) {
            if (isVisibleToUser) {
                if (firstLoad) {
                    firstLoad = false;
                    setLoadingState(true);
                    loadData(true);
                }
                // The flipper runs only while the page is visible to the user.
                if (adapter.flipper != null && !adapter.flipper.isFlipping()) {
                    adapter.flipper.startFlipping();
                }
            } else {
                if (adapter.flipper != null && adapter.flipper.isFlipping()) {
                    adapter.flipper.stopFlipping();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.include_recyclerview, container, false);
        initViews(savedInstanceState, view);
        swipeLayout.setEnabled(true);
        bindLoadingView(view);
        initRecyclerView(view);
        loadData(true);
        return view;
    }

    private void initRecyclerView(View view) {
        welfareList = new ArrayList<>();
        bannerList = new ArrayList<>();
        adapter = new WelfareAdapter((BaseActivity) getActivity(), recyclerView, bannerList, welfareList);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, DensityUtils.dpToPx(getActivity(), -1.0f), 0, 0);
        // The cast requires the recycler's layout manager to be a LinearLayoutManager.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    // -------加载banner，加载列表内容
    private void loadData(boolean refresh) {
        // A refresh resets to page 1, re-enables load-more and fetches the banners again;
        // load-more fetches only the welfare list.
        if (refresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
            // The ids must match the annotations exactly, including the spelling of
            // "bannerSccuess".
            WelfareRequester.getInstance(getContext()).getBenefitBanner(WelfareFragment.this, "bannerSccuess", "bannerError");
        }
        recyclerView.setLoadingMore(true);
        WelfareRequester.getInstance(getContext()).getBenefitMain(WelfareFragment.this, refresh, "welfareSuccess", "welfareError");
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadData(false);
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        loadData(true);
    }

    @Override
    protected void onRefresh() {
        loadData(true);
    }

    @CallbackMethad(id = "welfareError")
    private void onWelfareError(Object... args) {
        if (getActivity() != null) {
            // Expects a second argument that carries the error text.
            super.showLoadFailed(welfareList, args[1].toString());
        }
    }

    @CallbackMethad(id = "welfareSuccess")
    private void onWelfareSuccess(List<WelfareModel> itemList, boolean refresh) {
        if (getActivity() != null) {
            // On a refresh the old sections are dropped before the new ones are added; on
            // load-more they are kept.
            if (refresh) {
                welfareList.clear();
            }
            swipeLayout.setRefreshing(false);
            setLoadingState(false);
            recyclerView.setVisibility(View.VISIBLE);
            if (itemList != null) {
                welfareList.addAll(itemList);
                // Sections are rebuilt from both the banner list and the welfare list; the reset
                // flag is set only for a refresh.
                adapter.setNeedsReset(refresh);
                adapter.buildItems();
                // 200 ms later it scrolls to the pending item only if both flags are set, then
                // clears both so the scroll happens at most once.
                recyclerView.postDelayed(new Runnable() {//加载完成后会启动这个了
                    @Override
                    public void run() {
                        if (pendingScrollItem != null && scrollPending) {
                            recyclerView.scrollToPosition(adapter.indexOfItem(pendingScrollItem));
                        }
                        pendingScrollItem = null;
                        scrollPending = false;
                    }
                }, 200);
            }
            super.showListResult(welfareList, itemList);
        }
    }

    @CallbackMethad(id = "bannerError")
    private void onBannerError(Object... args) {
    }

    @CallbackMethad(id = "bannerSccuess")
    private void onBannerSuccess(List<GiftBannerModel> bannerModels) {
        // A null or empty banner response also keeps the previous banners.
        if (bannerModels != null && bannerModels.size() > 0) {
            bannerList.clear();
            bannerList.addAll(bannerModels);
            adapter.buildItems();
        }
    }

    @CallbackMethad(id = "receiveCoupon")
    private void onCouponReceived(Object... args) {
        // Copies the claimed coupon's values into every coupon with the same id in any section.
        // couponId must be non-null, because equals is called on it.
        CouponModel couponModel = (CouponModel) args[0];
        for (WelfareModel model : welfareList) {
            if (model != null && model.couponList != null) {
                for (CouponModel c : model.couponList) {
                    if (couponModel.couponId.equals(c.couponId)) {
                        c.setValues(couponModel);
                    }

                }
            }
        }
        adapter.buildItems();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        // Marks a scroll as pending and forces a full reload with the spinner showing.
        scrollPending = true;
        swipeLayout.setRefreshing(true);
        loadData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
