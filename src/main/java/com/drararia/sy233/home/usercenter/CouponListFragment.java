/*
 * Shows one paged list of the user's coupons inside a host activity that must be MyCouponActivity.
 * loadData asks WelfareRequester for a page, and the answer comes back through CallbackManager to
 * the methods tagged "success" and "error". That is why the fragment registers in onCreateView and
 * unregisters in onDestroyView. The type argument decides whether loading starts as soon as the
 * view is built (type 0) or on a later visibility-hint call, and the action argument is sent with
 * every request. Retry, pull-to-refresh and load-more all go through loadData, sharing currentPage
 * and the refreshing flag with the callbacks.
 */
package com.drararia.sy233.home.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.account.WelfareRequester;
import app.welfare.CouponAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.model.CouponParse;

import java.util.ArrayList;

public class CouponListFragment extends BaseListFragment {

    /**
     * Bundle keys: ARG_DATA holds the type, and ARG_ACTION holds the action value passed to each
     * request.
     */
    private static final String ARG_DATA = "data";
    private static final String ARG_ACTION = "action";

    private ArrayList<CouponModel> coupons;
    private CouponAdapter adapter;
    private boolean refreshing;
    private int type;
    private int action;

    /**
     * created20 becomes true in onCreate. needLoad is cleared by the first loadData, so the
     * visibility-hint path starts no load once any load has begun, including the immediate type 0
     * load.
     */
    private boolean created20 = false;
    private boolean needLoad = true;

    /**
     * 优惠券列表
     *
     * @param type 类型
     */
    public static CouponListFragment newInstance(int type,
                                                 String param1, int action) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, type);
        args.putInt(ARG_ACTION, action);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created20 = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created20 && needLoad) {
            setLoadingState(true);
            loadData(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        CallbackManager.getInstance().register(this);

        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initAdapter(view);

        type = getArguments().getInt(ARG_DATA);
        action = getArguments().getInt(ARG_ACTION);

        // Type 0 loads at once; other types wait for setUserVisibleHint.
        if (type == 0) {
            setLoadingState(true);
            loadData(true);
        }

        return view;
    }

    private void initAdapter(View view) {
        coupons = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new CouponAdapter(getActivity(), recyclerView, coupons);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(boolean refresh) {
        // Kept for onCouponsLoaded, which clears the old list only when this request was a
        // refresh.
        refreshing = refresh;

        // A refresh restarts at page 1 and re-enables load-more, which an earlier last page may
        // have switched off through pageNext.
        if (refresh) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
        }

        recyclerView.setLoadingMore(true);
        WelfareRequester.getInstance(getActivity()).getUserCoupons(this,
                pageSize, currentPage, action, "success", "error");

        needLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onCouponsLoaded(CouponParse obj) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        if (refreshing) {
            coupons.clear();
        }

        ((MyCouponActivity) getActivity()).updateFirstTabCount(obj.noUseAmount);
        ((MyCouponActivity) getActivity()).updateSecondTabCount(obj.usedAmount);
        ((MyCouponActivity) getActivity()).updateThirdTabCount(obj.pastAmount);

        // Only a non-empty page updates paging, and pageNext decides whether load-more stays
        // enabled. An empty page shows the empty state only when nothing was loaded before.
        if (obj.itemList != null && obj.itemList.size() > 0) {
            coupons.addAll(obj.itemList);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(obj.pageNext);
        } else {
            adapter.notifyDataSetChanged();
            if (coupons.size() == 0) {
                showError(R.mipmap.nothing, "", false);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onLoadError(int statusCode, String message) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // Clears the loading-more footer after a 1000 ms delay rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);

        // Undoes the increment made by onLoadMore so the next attempt asks for the same page: a
        // failure on page 3 leaves currentPage at 2, and the next load-more requests 3 again.
        if (currentPage > 1) currentPage--;

        // The full network-error view appears only when there is nothing to keep on screen;
        // otherwise the toast alone reports the failure.
        if (coupons.size() == 0) {
            showNetError();
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        loadData(true);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadData(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        currentPage++;
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
