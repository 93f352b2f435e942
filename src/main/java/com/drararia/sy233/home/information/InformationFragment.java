/*
 * Shows a paged, pull-to-refresh list of information items, taking the request address and
 * parameters from PublicCache under PARAMS_KEY. PagedListFragment drives paging and calls request.
 * GameUserApi answers through the refreshed, loaded or error callback, and show hands the page to
 * showPage. The adapter is registered with DataManager under a per-instance key; onDestroyView
 * unregisters it and removes the game group tied to GROUP_ID.
 */
package com.drararia.sy233.home.information;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.PagedListFragment;
import com.drararia.sy233.home.information.model.InformationListParse;
import com.drararia.sy233.home.information.model.InformationModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.account.GameUserApi;
import information.InformationAdapter;

/**
 * 资讯列表：地址和参数由调用方以 {@link InformationListParams} 放在公共缓存 {@link #PARAMS_KEY} 下，
 * 分页加载，下拉刷新，点击进入资讯详情（图文或视频）。
 */
public class InformationFragment extends PagedListFragment<InformationModel> {

    public static final String PARAMS_KEY = "InformationListParams";
    /**
     * A fixed group id passed with every request and removed from DataManager when the view is
     * destroyed.
     */
    private static final int GROUP_ID = 20190401;

    /**
     * 资讯列表的地址与请求参数
     */
    public static class InformationListParams implements Serializable {
        public String url = "";
        public Map<String, Object> params = new HashMap<>();
    }

    private InformationListParams params;
    /**
     * Adding hashCode gives each fragment instance its own key, so two lists open at once do not
     * replace each other's adapter registration.
     */
    private final String statusKey = "InformationFragment" + hashCode();

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_list;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        params = (InformationListParams) PublicCache.getInstance().get(PARAMS_KEY);
        // With no cached params, the request goes out with an empty url and no parameters.
        if (params == null) {
            params = new InformationListParams();
        }
        InformationAdapter adapter = new InformationAdapter(getActivity(), items, recyclerView);
        DataManager.getInstance(getActivity()).registerCallback(statusKey, adapter);
        return adapter;
    }

    @Override
    protected void request(boolean refresh) {
        // The refresh flag only chooses which callback id the answer comes back on; both share the
        // error id.
        GameUserApi.getInstance(getActivity()).getInformationListWithGames(this, pageSize, currentPage,
                params.params, params.url, GROUP_ID, refresh ? "refreshed" : "loaded", "error");
    }

    @CallbackMethad(id = "refreshed")
    private void onRefreshed(InformationListParse result) {
        show(result, true);
    }

    @CallbackMethad(id = "loaded")
    private void onLoaded(InformationListParse result) {
        show(result, false);
    }

    private void show(InformationListParse result, boolean refresh) {
        // The load-more state is updated only when showPage returns true.
        if (showPage(result.itemList, refresh)) {
            recyclerView.setCanLoadMore(result.pageNext);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).removeGameGroup(GROUP_ID);
        DataManager.getInstance(getActivity()).unregisterCallback(statusKey);
    }
}
