package com.drararia.sy233.home.usercenter.userhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists on a user's pages (the logged-in user's own without a user id), page by page
 * from the first; pulling down starts again. The subclass makes the adapter and asks for a page;
 * its success callback hands the page to showPage, a failure comes back to "errorItems".
 */
public abstract class UserPageListFragment<T> extends BaseListFragment {

    protected final List<T> items = new ArrayList<>();
    /** The user whose list it is ("uid"); empty or null for the logged-in user. */
    protected String uid;

    /** The arguments every page list is made with: its tab index and title. */
    protected static Bundle pageArguments(int index, String title) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        return args;
    }

    /** The fragment with its tab index, title and the user whose list it is. */
    protected static <F extends UserPageListFragment<?>> F withArguments(F fragment, int index, String title, String uid) {
        Bundle args = pageArguments(index, title);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_list, container, false);
        readArguments(getArguments());
        CallbackManager.getInstance().register(this);
        bindLoadingView(root);
        initViews(savedInstanceState, root);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(createAdapter());
        setLoadingState(true);
        loadItems();
        return root;
    }

    /** Reads the arguments before the views are made. */
    protected void readArguments(Bundle args) {
        uid = args.getString("uid");
    }

    /** The adapter over items; the views are there when it is made. */
    protected abstract RecyclerView.Adapter createAdapter();

    /** Asks for page currentPage. */
    protected abstract void loadItems();

    /**
     * A page that came in: the first one replaces the list, the others are added to it.
     * nothingText shows while the list is empty.
     */
    protected void showPage(List<T> page, boolean pageNext, String nothingText) {
        setContentState(false);
        if (currentPage == 1) {
            items.clear();
        }
        if (page == null) {
            page = new ArrayList<>();
        }
        items.addAll(page);
        recyclerView.getAdapter().notifyDataSetChanged();
        showListResult(items, page, nothingText);
        recyclerView.setCanLoadMore(pageNext);
    }

    @CallbackMethad(id = "errorItems")
    private void onItemsFailed(int code, String message) {
        setContentState(false);
        showLoadFailed(items, message);
    }

    @Override
    protected void onRefresh() {
        currentPage = 1;
        loadItems();
    }

    @Override
    public void loadMore() {
        currentPage++;
        loadItems();
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
