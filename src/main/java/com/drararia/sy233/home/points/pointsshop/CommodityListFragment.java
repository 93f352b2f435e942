/*
 * Shows one tab of the points shop's commodity list and runs the exchange flow for the item the
 * user taps. Pages load through PointsApi, and the results come back by callback id ("success",
 * "error", "checkSuccess" and others) through CallbackManager, which this fragment registers with.
 * The isRefresh flag decides whether a response replaces the list or is appended to it. needLoad
 * makes the first load happen only once, when the tab is first shown. An exchange goes through a
 * login check, a check of the cached points and a server check of stock. Then the user either
 * confirms the exchange directly or fills in the order form in CommoditySureOrderActivity, and
 * either way the list refreshes afterwards.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.points.model.CommodityKindModel;
import com.drararia.sy233.home.points.model.CommodityListParser;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.usercenter.LoginActivity;

import app.account.PointsApi;

import app.points.adapter.CommodityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城礼品列表
 */
public class CommodityListFragment extends BaseListFragment implements CommodityAdapter.OnExchangeClickListener {
    /**
     * Request code that lets onActivityResult recognise the return from the order form.
     */
    private static final int REQUEST_SURE_ORDER = 293;

    private List<CommodityModel> commodities;
    private List<CommodityKindModel> commodityKinds;
    private CommodityAdapter adapter;

    private Dialog loginDialog;
    private Dialog confirmDialog;
    private CommodityModel selectedCommodity;
    private PointsValueModel pointsValue;

    /**
     * This fragment's tab position, read from ARG_DATA. Position 0 has no category, so kindId
     * stays "" for it. Position n maps to commodityKinds[n-1]; for example, 3 maps to
     * commodityKinds.get(2).
     */
    private int pageIndex;
    /**
     * Stays true until loadCommodities first runs, so setUserVisibleHint triggers at most one
     * initial load.
     */
    private boolean needLoad = true;
    /**
     * When true, the next request starts again at page 1 and its response replaces the list. When
     * false, the response is appended as the next page.
     */
    private boolean isRefresh = true;
    /**
     * Set in onCreate so that setUserVisibleHint does not start a load before the fragment has
     * been created.
     */
    private boolean isCreated;

    private String kindId = "";

    private static final String ARG_DATA = "data";//页码
    private static final String ARG_CUR_PAGER = "curPager";

    public CommodityListFragment() {
    }

    /**
     * pager becomes this fragment's tab position, and curPager is the tab selected at creation
     * time. onCreateView compares the two to decide whether to load at once.
     */
    public static CommodityListFragment newInstance(int pager, String param2, int curPager) {
        CommodityListFragment fragment = new CommodityListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_DATA, pager);
        b.putInt(ARG_CUR_PAGER, curPager);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when created, visible and not loaded yet. Later visibility changes do not
        // reload; onPageSelected handles reloads.
        if (isCreated && isVisibleToUser && needLoad) {
            setLoadingState(true);
            loadCommodities();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering lets the @CallbackMethad methods below receive API responses. The
        // registration is undone in onDestroyView.
        CallbackManager.getInstance().register(this);

        View view = inflater.inflate(R.layout.fragment_game_top_list, null);
        bindLoadingView(view);
        initViews(savedInstanceState, view);

        initList();

        // Falls back to an empty kind list and a new points model when the cache has no entry.
        // With no kinds, every tab keeps kindId "".
        commodityKinds = (List<CommodityKindModel>) PublicCache.getInstance().getOrDefault("commodityKindList", new ArrayList<CommodityKindModel>());
        pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());

        pageIndex = getArguments().getInt(ARG_DATA);
        int curPager = getArguments().getInt(ARG_CUR_PAGER);

        // Bounds check on the kind list. For example, with 4 kinds, pageIndex 5 gives index 4,
        // which is out of range, so kindId stays "".
        if ((pageIndex - 1) >= 0 && (pageIndex - 1) < commodityKinds.size()) {
            kindId = commodityKinds.get(pageIndex - 1).kindId;
        }

        // The tab that is already selected when built loads right away. Other tabs wait for
        // setUserVisibleHint.
        if (curPager == pageIndex) {
            setLoadingState(true);
            loadCommodities();
        }
        return view;
    }

    private void initList() {
        commodities = new ArrayList<>();
        swipeLayout.setEnabled(true);

        adapter = new CommodityAdapter(getActivity(), recyclerView, commodities);
        adapter.setOnExchangeClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * currentPage and pageSize come from BaseListFragment. A refresh resets the page to 1 and
     * turns load-more back on before the request is sent.
     */
    private void loadCommodities() {
        if (isRefresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);

        PointsApi.getInstance(getActivity()).loadCommodityKind(this, kindId, pageSize, currentPage, "success", "error");

        needLoad = false;
    }

    @CallbackMethad(id = "success")
    private void onListLoaded(CommodityListParser serverInfo) {
        setLoadingState(false);

        // Clearing only on refresh means a load-more response is appended after the rows already
        // shown.
        if (isRefresh) {
            commodities.clear();
        }
        swipeLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);

        if (serverInfo.itemList != null && serverInfo.itemList.size() > 0) {
            commodities.addAll(serverInfo.itemList);
            adapter.notifyDataSetChanged();
        }

        // Passes both the whole list and the newly received page to the base class, together with
        // the empty-list text.
        super.showListResult(commodities,serverInfo.itemList,"暂无礼品");
    }

    @CallbackMethad(id = "error")
    private void onListError(Object... args) {
        // args[1] is shown as the error message; the other error callbacks use the same
        // convention.
        super.showLoadFailed(commodities,args[1].toString());
    }

    @CallbackMethad(id = "updateMyPoints")
    private void onPointsUpdated() {
        // Reloads the cached points so that the next onExchange compares against the updated
        // total.
        pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel", new PointsValueModel());
    }

    @CallbackMethad(id = "checkSuccess")
    private void onCheckSuccess(DeliveryAddressModel deliveryAddressModel) {
        dismissProgressDialog();
        // Delivery types 0 and 1 exchange straight after confirmation, with empty address fields.
        // Types 2 to 4 open the order form with the delivery model. Any other value only dismisses
        // the progress dialog.
        if(deliveryAddressModel.deliveryType==0 || deliveryAddressModel.deliveryType==1){
            // The dialog is built once and reused. Its listener reads selectedCommodity at click
            // time, so it always exchanges the item chosen most recently.
            if (confirmDialog == null) {
                confirmDialog = DialogUtils.createConfirmDialog(getActivity(), "确认要兑换吗？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PointsApi.getInstance(getActivity()).exchangeCommodity(CommodityListFragment.this, selectedCommodity.commodityId,
                                    "", "", "exchangeSuccess", "exchangeError");
                        }
                    }
                });
            }
            confirmDialog.show();
        }else if(deliveryAddressModel.deliveryType==2||deliveryAddressModel.deliveryType==3||deliveryAddressModel.deliveryType==4){
            // The commodity's id, logo, name and price, plus the delivery model, go to the order
            // form. A RESULT_OK from that form refreshes this list.
            Intent start_detail = new Intent(getActivity(), CommoditySureOrderActivity.class);
            start_detail.putExtra("commodityId", selectedCommodity.commodityId);
            start_detail.putExtra("commodityLogo", selectedCommodity.commodityLogoPath);
            start_detail.putExtra("commodityName", selectedCommodity.commodityName);
            start_detail.putExtra("commodityPointsValue",selectedCommodity.commodityPointsValue);
            start_detail.putExtra("model",deliveryAddressModel);
            startActivityForResult(start_detail, REQUEST_SURE_ORDER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // exchanged through the order form: the list shows the stock left, as after its own exchange
        if (requestCode == REQUEST_SURE_ORDER && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Refreshes the list so the stock shown is current, then opens the success screen.
     */
    @CallbackMethad(id = "exchangeSuccess")
    private void onExchangeSuccess() {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "兑换成功", Toast.LENGTH_SHORT).show();
        onRefresh();
        startActivity(new Intent(getActivity(),ExchangeSuccessActivity.class));
    }

    @CallbackMethad(id = "exchangeError")
    private void onExchangeError(Object... args) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "checkError")
    private void onCheckError(Object... args) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the item first, because the check and confirm callbacks read selectedCommodity. For
     * example, an item costing 500 with a cached total of 300 only shows the toast and sends no
     * request.
     */
    @Override
    public void onExchange(CommodityModel item) {
        selectedCommodity = item;
        if (isUserLoggedIn()) {
            // This check is against the locally cached total. Points and stock are then confirmed
            // by checkPointsAndStocks.
            if (item.commodityPointsValue <= pointsValue.totalPointsValue) {
                showProgressDialog("正在检查");
                PointsApi.getInstance(getActivity()).checkPointsAndStocks(this, item.commodityId, "checkSuccess", "checkError");
            } else {
                //礼品积分不足时,土司提示用户
                Toast.makeText(getActivity(), "哎呀呀~积分不足，快快去完成任务吧！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The login prompt is created once and reused; choosing button 0 opens LoginActivity.
            if (loginDialog == null) {
                loginDialog = DialogUtils.createConfirmDialog(getActivity(), "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                });
            }
            loginDialog.show();
        }
    }

    /**
     * Refreshes only when the selected position is this fragment's own tab position.
     */
    public void onPageSelected(int position) {
        if (position == pageIndex) {
            onRefresh();
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        swipeLayout.setRefreshing(true);
        recyclerView.scrollToPosition(0);
        isRefresh = true;
        loadCommodities();
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        isRefresh = true;
        loadCommodities();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        isRefresh = false;
        currentPage++;
        loadCommodities();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        CallbackManager.getInstance().unregister(this);
    }
}
