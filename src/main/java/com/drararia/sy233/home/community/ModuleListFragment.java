/*
 * Shows recommended modules in a sectioned recycler list, without paging or a publish button. The
 * list is requested when the view is created, on pull-to-refresh, on retry, and on the
 * "refreshFollowModule" and "updateLoginState" broadcasts. CommunityApi answers through the
 * "success" and "error" callback ids, which reach this fragment only while it is registered with
 * CallbackManager between onCreateView and onDestroyView. Each successful response replaces the
 * whole list, and a failure keeps what is already shown.
 */
package com.drararia.sy233.home.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.community.adapter.ModuleSectionAdapter;
import app.account.CommunityApi;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.community.model.ModuleRecommendModel;
import com.drararia.sy233.home.community.model.ModuleRecommendParser;

import java.util.ArrayList;
import java.util.List;

public class ModuleListFragment extends BaseListFragment {
    private List<ModuleRecommendModel> moduleList;
    private ModuleSectionAdapter moduleAdapter;

    private final static String KEY_DATA = "data";


    public static ModuleListFragment newInstance(int tabType, String tabTitle) {
        ModuleListFragment fragment = new ModuleListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DATA, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean created3;

    private boolean needsLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!created3 || !isVisibleToUser || !needsLoad) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created3 = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be registered before requestModuleList runs, or the "success"/"error" replies would
        // have no receiver.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(com.drararia.sy233.R.layout.fragment_community_list, container, false);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        // initRecycler uses the base class's swipeLayout and recyclerView, so it runs after
        // initViews and bindLoadingView.
        initRecycler(view);
        // The loading state stays until one of the two callbacks clears it.
        setLoadingState(true);
        requestModuleList();
        return view;
    }

    private void requestModuleList() {
        // "success" and "error" are the callback ids of the two handlers below.
        CommunityApi.getInstance(getActivity()).loadModuleRecommendList(this, "success", "error");
        needsLoad = false;
    }

    private void initRecycler(View view) {
        view.findViewById(com.drararia.sy233.R.id.iv_publish_post).setVisibility(View.GONE); //隐藏发帖按钮
        moduleList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        // The whole list arrives in one response, so load-more is turned off.
        recyclerView.setCanLoadMore(false);
        moduleAdapter = new ModuleSectionAdapter(getActivity(), recyclerView, moduleList);
        recyclerView.setAdapter(moduleAdapter);
    }

    @CallbackMethad(id = "success")
    private void onModuleListSuccess(ModuleRecommendParser parser) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // Cleared before adding, so each response replaces the previous list rather than extending
        // it.
        moduleList.clear();
        if (parser.itemList.size() > 0) {
            moduleList.addAll(parser.itemList);
            moduleAdapter.refreshSections();
        } else {
            // On an empty result the adapter is refreshed and the empty state is shown.
            moduleAdapter.refreshSections();
            showError(com.drararia.sy233.R.mipmap.nothing, "暂无版块", false);
        }

    }

    @CallbackMethad(id = "error")
    private void onModuleListError(int errCode, String msg) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The error view is shown only when nothing was loaded before; otherwise the old list
        // stays and only the toast appears.
        if (moduleList.size() == 0) {
            showNetError();
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关注版块改变时调用此方法
     */
    @CallbackMethad(id = "refreshFollowModule")
    private void onRefreshFollowModule() {
        // Reloads the whole list so that followed-module changes are reflected.
        requestModuleList();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        // Reloads the list because its content may depend on who is logged in.
        requestModuleList();
    }

    @Override
    protected void onRefresh() {
        requestModuleList();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Shows the loading state again before re-requesting.
        setLoadingState(true);
        requestModuleList();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
