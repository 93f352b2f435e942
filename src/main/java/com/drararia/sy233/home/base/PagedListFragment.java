package com.drararia.sy233.home.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists loaded page by page with a refresh flag: a refresh asks for the first page
 * and replaces the list, a further page is added to it. The subclass asks for the page in
 * request; its success callback hands the page to showPage, a failure comes back to "error"
 * (code, message).
 */
public abstract class PagedListFragment<T> extends BaseListFragment {

    protected final List<T> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(createAdapter());
        setLoadingState(true);
        load(true);
        return view;
    }

    protected abstract int getLayoutId();

    /** The adapter over items, made once the views are found. */
    protected abstract RecyclerView.Adapter createAdapter();

    /** Asks for page currentPage. */
    protected abstract void request(boolean refresh);

    protected void load(boolean refresh) {
        if (refresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        request(refresh);
    }

    /**
     * Shows a page that came in: a refresh replaces the list, another page is added to it.
     * False, showing nothing, when the page has left its activity.
     */
    protected boolean showPage(List<? extends T> page, boolean refresh) {
        if (getActivity() == null) {
            return false;
        }
        if (refresh) {
            items.clear();
        }
        if (page != null) {
            items.addAll(page);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        showListResult(items, page);
        return true;
    }

    @CallbackMethad(id = "error")
    private void onError(Object... result) {
        if (getActivity() != null) {
            showLoadFailed(items, String.valueOf(result[1]));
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
        CallbackManager.getInstance().unregister(this);
    }
}
