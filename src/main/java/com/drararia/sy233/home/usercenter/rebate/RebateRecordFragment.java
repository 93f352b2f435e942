/*
 * Shows one tab of the user's rebate applications as a list, loading them with WelfareRequester
 * and feeding them to RebateRecordAdapter. Each request carries cacheKey and method ids, and the
 * replies come back to the @CallbackMethad methods below, which are registered under that key with
 * CallbackManager. Type 0 loads as soon as its view is built, while other types wait until they
 * first become visible. Action-button taps cancel, explain or delete an application depending on
 * its status, and load results update the tab counts on the hosting MyRebateActivity.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.RebateModel;

import app.account.WelfareRequester;

import java.util.ArrayList;
import java.util.List;

public class RebateRecordFragment extends BaseListFragment implements RebateRecordAdapter.OnActionClickListener {

    private static final String ARG_INDEX = "data";
    private static final String ARG_TYPE = "data2";
    private List<RebateModel> items;
    private int index;
    private int type;
    /**
     * One key per index, used both for the CallbackManager registration and for the requests, so
     * that replies find this fragment.
     */
    private String cacheKey;
    private RebateRecordAdapter adapter;
    /**
     * Set in onCreate; visibility hints that arrive before then start no load.
     */
    private boolean created = false;
    /**
     * Stays true until a first load starts, either from setupViews for type 0 or from
     * setUserVisibleHint for other types.
     */
    private boolean needsLoad = true;

    public static RebateRecordFragment newInstance(int index, int type) {
        RebateRecordFragment fragment = new RebateRecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt(ARG_INDEX);
        type = getArguments().getInt(ARG_TYPE);
        cacheKey = "RebateRecordFragment" + index;
        CallbackManager.getInstance().register(cacheKey, this);
        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_top_list, null);
        // again for a view made anew: onDestroyView unregisters it
        CallbackManager.getInstance().register(cacheKey, this);
        setupViews(savedInstanceState, rootView);
        return rootView;
    }

    public void setupViews(Bundle savedInstanceState, View view) {
        ViewInjector.inject(this, view);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        // A new list and adapter are made each time a view is built, so rows from an earlier view
        // are not kept.
        items = new ArrayList<RebateModel>();
        swipeLayout.setEnabled(true);
        adapter = new RebateRecordAdapter(getActivity(), items);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        if (type == 0 || !needsLoad) { // a view made anew after its load reloads
            setLoadingState(true);
            loadData(true);
            needsLoad = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            if (isVisibleToUser && needsLoad) {
                needsLoad = false;
                setLoadingState(true);
                loadData(true);
            }
        }
    }

    /**
     * A reload resets paging, turns load-more back on and scrolls to the top before the request; a
     * request that is not a reload keeps the current page.
     */
    private void loadData(boolean reload) {
        if (reload) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        // The "success" and "error" ids match the @CallbackMethad ids of onLoadSuccess and
        // onLoadError.
        WelfareRequester.getInstance(getActivity()).findRebate(cacheKey, reload, index, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(List<RebateModel> result, int count1, int count2, int count3, boolean reload) {
        // A reply that arrives while getActivity is null is dropped. The cast assumes the host is
        // MyRebateActivity.
        if (getActivity() != null) {
            MyRebateActivity activity = (MyRebateActivity) getActivity();
            // Only the type 0 tab passes the three counts, to tabs 1, 2 and 3; for example, counts
            // 2, 0 and 5 set those tabs to 2, 0 and 5.
            if (type == 0) {
                activity.updateTabCount(1, count1);
                activity.updateTabCount(2, count2);
                activity.updateTabCount(3, count3);
            }
            if (reload) {
                items.clear();
            }
            // A null or empty reply leaves this tab's count as it was; otherwise, for example, 4
            // results set the count of tab number type to 4.
            if (result != null && result.size() > 0) {
                activity.updateTabCount(type, result.size());
                items.addAll(result);
            }
            adapter.notifyDataSetChanged();
            showListResult(items, result);
            // findRebate names no page: its reply is the whole list
            recyclerView.setCanLoadMore(false);
        }
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... params) {
        if (getActivity() != null) {
            showLoadFailed(items, params[1].toString());
        }
    }

    @CallbackMethad(id = "cancelSuccess")
    private void onCancelSuccess(RebateModel result) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        // Status 6 is set locally, so the rebound row shows its button again, and a tap on it now
        // leads to delete.
        result.status = 6;
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "cancelError")
    private void onCancelError(int code, String msg) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "deleteSuccess")
    private void onDeleteSuccess(RebateModel result) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        result.status = 7;
        // Once the last item is gone, the empty state is shown through showListResult with no new
        // results.
        items.remove(result);
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            showListResult(items, null);
        }
    }

    @CallbackMethad(id = "deleteError")
    private void onDeleteError(int code, String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    protected void onRetry() {
        // Retry hides the content and shows loading, then sends a request without resetting to
        // page 1.
        setContentState(false);
        setLoadingState(true);
        loadData(false);
    }

    @Override
    protected void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, which runs again for any new view.
        CallbackManager.getInstance().unregister(cacheKey);
    }

    @Override
    public void onActionClick(RebateModel item) {
        // Follows the statuses for which the adapter shows the button: 0 cancels the application,
        // 4 and 5 show a dialog with item.desc, and 6 deletes it. Each request reports back
        // through its own callback ids.
        switch (item.status) {
            case 0:
                showProgressDialog("");
                WelfareRequester.getInstance(getActivity()).cancelRebateApply(cacheKey, item, "cancelSuccess", "cancelError");
                break;
            case 4:
            case 5:
                DialogUtils.createDialog(getContext(), "",
                        item.desc, "", "", true, null).show();
                break;
            case 6:
                showProgressDialog("");
                WelfareRequester.getInstance(getActivity()).deleteRebateApply(cacheKey, item, "deleteSuccess", "deleteError");
                break;
        }
    }
}
