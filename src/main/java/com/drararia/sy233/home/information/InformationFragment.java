package com.drararia.sy233.home.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.information.model.InformationListParse;
import com.drararia.sy233.home.information.model.InformationModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.GameUserApi;
import information.InformationAdapter;

/**
 * 资讯列表：地址和参数由调用方以 {@link InformationListParams} 放在公共缓存 {@link #PARAMS_KEY} 下，
 * 分页加载，下拉刷新，点击进入资讯详情（图文或视频）。
 */
public class InformationFragment extends BaseListFragment {

    public static final String PARAMS_KEY = "InformationListParams";
    private static final int GROUP_ID = 20190401;

    /**
     * 资讯列表的地址与请求参数
     */
    public static class InformationListParams implements Serializable {
        public String url = "";
        public Map<String, Object> params = new HashMap<>();
    }

    private InformationListParams params;
    private List<InformationModel> informations = new ArrayList<>();
    private InformationAdapter adapter;
    private final String statusKey = "InformationFragment" + hashCode();

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_information_list, container, false);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        params = (InformationListParams) PublicCache.getInstance().get(PARAMS_KEY);
        if (params == null) {
            params = new InformationListParams();
        }
        swipeLayout.setEnabled(true);
        adapter = new InformationAdapter(getActivity(), informations, recyclerView);
        recyclerView.setAdapter(adapter);
        DataManager.getInstance(getActivity()).registerCallback(statusKey, adapter);
        setLoadingState(true);
        load(true);
        return view;
    }

    private void load(boolean refresh) {
        if (refresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        GameUserApi.getInstance(getActivity()).getInformationListWithGames(this, pageSize, currentPage,
                params.params, params.url, GROUP_ID, refresh ? "refreshed" : "loaded", "error");
    }

    @CallbackMethad(id = "refreshed")
    private void onRefreshed(InformationListParse result) {
        if (getActivity() != null) {
            informations.clear();
            show(result);
        }
    }

    @CallbackMethad(id = "loaded")
    private void onLoaded(InformationListParse result) {
        if (getActivity() != null) {
            show(result);
        }
    }

    private void show(InformationListParse result) {
        if (result.itemList != null) {
            informations.addAll(result.itemList);
        }
        adapter.notifyDataSetChanged();
        showListResult(informations, result.itemList);
        recyclerView.setCanLoadMore(result.pageNext);
    }

    @CallbackMethad(id = "error")
    private void onError(Object... result) {
        if (getActivity() != null) {
            showLoadFailed(informations, String.valueOf(result[1]));
        }
    }

    @Override
    protected void onRefresh() {
        load(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        currentPage++;
        load(false);
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        load(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).removeGameGroup(GROUP_ID);
        DataManager.getInstance(getActivity()).unregisterCallback(statusKey);
        CallbackManager.getInstance().unregister(this);
    }
}
