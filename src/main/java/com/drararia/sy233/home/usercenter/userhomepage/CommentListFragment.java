package com.drararia.sy233.home.usercenter.userhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.usercenter.model.MyCommentModel;
import com.drararia.sy233.home.usercenter.model.MyCommentParser;

import app.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;

/**
 * A user's game comments (the logged-in user's own without a uid), newest first, page by page.
 */
public class CommentListFragment extends BaseListFragment {

    private String uid;
    private final List<MyCommentModel> items = new ArrayList<>();

    public static CommentListFragment newInstance(int index, String title, String uid) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_list, container, false);
        uid = getArguments().getString("uid");
        CallbackManager.getInstance().register(this);
        bindLoadingView(root);
        initViews(savedInstanceState, root);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(new CommentAdapter(getActivity(), items, recyclerView));
        setContentState(true);
        loadItems();
        return root;
    }

    private void loadItems() {
        GameUserApi.getInstance(getActivity()).getUserGameComments(this, pageSize, currentPage, uid, "successItems", "errorItems");
    }

    @CallbackMethad(id = "successItems")
    private void onItemsLoaded(MyCommentParser parser) {
        setContentState(false);
        if (currentPage == 1) {
            items.clear();
        }
        List<MyCommentModel> page = parser.itemList == null ? new ArrayList<MyCommentModel>() : parser.itemList;
        items.addAll(page);
        recyclerView.getAdapter().notifyDataSetChanged();
        showListResult(items, page, "还没有点评过游戏哦~");
        recyclerView.setCanLoadMore(parser.pageNext);
        // The page's owner shows how many there are in all.
        CallbackManager.getInstance().post("upDataMyTotalCommentCallBack", true, parser.itemTotal);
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
        setContentState(true);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
