/*
 * Shows the points shop from a single fetchPointsShop reply, drawn by a PointsShopAdapter inside a
 * pull-to-refresh list with paging turned off. When no reply has been kept yet, onCreateView
 * starts a load. The reply arrives through CallbackManager at "shopSuccess" or "shopError" and is
 * kept in shopModel, so a recreated view rebinds it without a new request. Refresh and retry use
 * the same load. An error shows the net-error page only if nothing has loaded yet.
 * setUserVisibleHint restarts the adapter's record flipper when the page comes back into view.
 */
package com.drararia.sy233.home.points.pointsshop;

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
import com.drararia.sy233.home.points.model.PointsShopModel;

import app.account.PointsApi;
import app.points.adapter.PointsShopAdapter;

/**
 * 积分商城(兑换中心): banner, kinds, exchange records and the commodity groups of
 * {@link PointsApi#fetchPointsShop}, shown by {@link PointsShopAdapter}.
 */
public class PointsShopFragment extends BaseListFragment {
    private static final String ARG_DATA = "data";

    private PointsShopAdapter adapter;
    /**
     * Last successful reply, kept for this fragment's lifetime so onCreateView can reuse it after
     * the view is destroyed.
     */
    private PointsShopModel shopModel;
    /**
     * Set in onCreate, so visibility hints that arrive before creation do nothing.
     */
    private boolean created;
    /**
     * Becomes true after the first success; failures after that keep the shown data instead of the
     * error page.
     */
    private boolean loaded;

    public static PointsShopFragment newInstance(int type, String data) {
        PointsShopFragment fragment = new PointsShopFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered with each new view and unregistered in onDestroyView, matching the view's
        // lifetime.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_game_top_list, container, false);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        swipeLayout.setEnabled(true);
        // The shop comes in one reply: there is no next page.
        recyclerView.setCanLoadMore(false);
        adapter = new PointsShopAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // A kept reply is shown at once; a load and the loading state happen only when none
        // exists.
        if (shopModel != null) {
            adapter.setData(shopModel);
        } else {
            setLoadingState(true);
            loadShop();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flipper is started only if it exists and is not already flipping, so repeated
        // visibility calls do not restart it.
        if (created && isVisibleToUser && adapter != null && adapter.recordFlipper != null
                && !adapter.recordFlipper.isFlipping()) {
            adapter.recordFlipper.startFlipping();
        }
    }

    private void loadShop() {
        PointsApi.getInstance(getActivity()).fetchPointsShop(this, "shopSuccess", "shopError");
    }

    @CallbackMethad(id = "shopSuccess")
    private void onShopLoaded(PointsShopModel model) {
        // The reply can come back after the fragment has left its activity; then nothing is
        // touched.
        if (getActivity() == null) {
            return;
        }
        loaded = true;
        shopModel = model;
        setLoadingState(false);
        // Ends the pull-to-refresh spinner when the load came from a refresh.
        swipeLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(model);
    }

    @CallbackMethad(id = "shopError")
    private void onShopError(Object... args) {
        if (getActivity() == null) {
            return;
        }
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // A failed refresh after a success leaves the old content in place.
        if (!loaded) {
            showNetError();
        }
    }

    @Override
    protected void onRefresh() {
        loadShop();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        loadShop();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Ends any load-more at once, since the shop has no further pages.
        recycler.setLoadingMore(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
