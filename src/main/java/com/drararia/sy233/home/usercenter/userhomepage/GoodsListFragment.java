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
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.comment.GoodsListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;

/**
 * The goods a user put up for trade (the logged-in user's own without a uid), page by page.
 */
public class GoodsListFragment extends BaseListFragment {

    private String uid;
    private final List<GoodsInfo> items = new ArrayList<>();

    public static GoodsListFragment newInstance(int index, String title, String uid) {
        GoodsListFragment fragment = new GoodsListFragment();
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
        recyclerView.setAdapter(new GoodsListAdapter(getActivity(), recyclerView, items));
        setContentState(true);
        loadItems();
        return root;
    }

    private void loadItems() {
        GameUserApi.getInstance(getActivity()).getMyTransactions(this, pageSize, currentPage, uid, "successItems", "errorItems");
    }

    @CallbackMethad(id = "successItems")
    private void onItemsLoaded(GoodsListParse parser) {
        setContentState(false);
        if (currentPage == 1) {
            items.clear();
        }
        List<GoodsInfo> page = parser.itemList == null ? new ArrayList<GoodsInfo>() : parser.itemList;
        items.addAll(page);
        recyclerView.getAdapter().notifyDataSetChanged();
        showListResult(items, page, "还没有交易过商品哦~");
        recyclerView.setCanLoadMore(parser.pageNext);
        // The page's owner shows how many there are in all.
        CallbackManager.getInstance().post("upDataMyTotalGoodsCallBack", true, parser.itemTotal);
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
