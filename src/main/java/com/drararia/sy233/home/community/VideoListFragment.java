/*
 * Shows video posts in a paged two-column grid. Requests ask CommunityApi for page currentPage of
 * pageSize, both base class fields, and replies return through the "success" and "error" callback
 * ids while the fragment is registered with CallbackManager. The isRefresh flag decides whether
 * the next success replaces the grid or appends to it. Refresh resets to page 1, load-more
 * advances the page, and a failed request steps the page back.
 */
package com.drararia.sy233.home.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.community.adapter.PostVideoAdapter;
import app.account.CommunityApi;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页
 */
public class VideoListFragment extends BaseListFragment {


    private final static String KEY_DATA = "data";

    private List<PostModel> postList;
    private PostVideoAdapter postAdapter;

    /**
     * Set true by refresh and by a login change, and false by load-more; it is not reset after a
     * success.
     */
    private boolean isRefresh;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        // Inflated without a parent, so the layout's own root parameters are not applied against
        // the container.
        View view = View.inflate(getActivity(), com.drararia.sy233.R.layout.include_recyclerview, null);
        ViewUtils.ViewInjector.inject(this, view);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        initRecycler();

        setLoadingState(true);
        requestPostList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

    public static VideoListFragment newInstance(int tabType, String tabTitle) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DATA, tabType);
        fragment.setArguments(args);
        return fragment;
    }


    private void initRecycler() {
        postList = new ArrayList<>();
        swipeLayout.setEnabled(true);

        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBottomPadding();
        postAdapter = new PostVideoAdapter(getActivity(), recyclerView, postList);
        recyclerView.setAdapter(postAdapter);
    }

    private void requestPostList() {
        // Uses the base class's current page and page size.
        CommunityApi.getInstance(getActivity()).loadVideoPosts(this, pageSize, currentPage, "success", "error");

    }

    private void reloadPostList() {
        // Re-fetches everything loaded so far in one page-1 request: after three pages of 20, it
        // asks for 60 items; with nothing loaded it uses the default pageSize. currentPage is left
        // unchanged.
        int pageSize = (postList == null || postList.size() == 0) ? this.pageSize : postList.size();
        CommunityApi.getInstance(getActivity()).loadVideoPosts(this, pageSize, 1, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void handleSuccess(PostModelParser postModelParser) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        setContentState(false);
        // On a refresh the old posts are dropped before the new ones are added.
        if (isRefresh) {
            postList.clear();
            postAdapter.notifyDataSetChanged();
        }
        if (postModelParser.itemList != null && postModelParser.itemList.size() > 0) {
            postList.addAll(postModelParser.itemList);
            postAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            // Load-more stays enabled only while the server reports a next page.
            recyclerView.setCanLoadMore(postModelParser.pageNext);
        } else if (postList.size() == 0) {
            showError(com.drararia.sy233.R.mipmap.nothing, "您还没视频帖子哦~", false);
        }

    }

    @CallbackMethad(id = "error")
    private void handleError(Object... args) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The load-more footer is reset one second after the failure.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Rolls back a failed load-more: if page 3 fails, currentPage returns to 2, so the next
        // load-more asks for page 3 again.
        if (currentPage > 1) {
            currentPage--;
        }
        if (postList.size() == 0) {
            showNetError();
        }
        // The error callback must pass the message at index 1 of args.
        Toast.makeText(getActivity(), args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "updatePostOpt")
    private void onUpdatePostOpt(String postId, int newOpt) {
        // Redraws every row from postList.
        postAdapter.notifyDataSetChanged();
    }


    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        // After a login change the reloaded posts replace the current grid.
        isRefresh = true;
        reloadPostList();
    }

    @Override
    protected void onRetry() {
        // Retries the same currentPage that failed.
        setContentState(false);
        setLoadingState(true);
        requestPostList();

    }

    @Override
    protected void onRefresh() {
        swipeLayout.setRefreshing(true);
        // Refresh restarts paging from the first page.
        currentPage = 1;
        isRefresh = true;
        requestPostList();
    }

    @Override
    public void onLoadMore(CustomRecycler refreshRecyclerView) {
        // Advances one page and appends the reply; handleError undoes the increment on failure.
        currentPage++;
        isRefresh = false;
        requestPostList();
    }
}
