package com.drararia.sy233.home.usercenter.userhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.ZanListModel;
import com.drararia.sy233.home.game.model.ZanListParser;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;
import app.adapter.FansListAdapter;

/**
 * A user's fans (the logged-in user's own without a userId), page by page. The button on each row follows him or stops following him.
 */
public class FansFragment extends BaseListFragment {

    private String userId;
    private String titleStyle;
    private final List<ZanListModel> users = new ArrayList<>();
    private FansListAdapter adapter;
    /** The user whose follow is being ended. */
    private String pendingUnfollow;

    public static FansFragment newInstance(int index, String title, String userId, String titleStyle) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        args.putString("userId", userId);
        args.putString("titleStyle", titleStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_list, container, false);
        userId = getArguments().getString("userId");
        titleStyle = getArguments().getString("titleStyle");
        CallbackManager.getInstance().register(this);
        bindLoadingView(root);
        initViews(savedInstanceState, root);
        swipeLayout.setEnabled(true);
        adapter = new FansListAdapter(getActivity(), users, recyclerView, getUserInfo(), titleStyle == null ? "1" : titleStyle, this);
        recyclerView.setAdapter(adapter);
        setContentState(true);
        loadUsers();
        return root;
    }

    private void loadUsers() {
        GameUserApi.getInstance(getActivity()).getMyFans(this, pageSize, currentPage, userId, "successUsers", "errorUsers");
    }

    @CallbackMethad(id = "successUsers")
    private void onUsersLoaded(ZanListParser parser) {
        setContentState(false);
        if (currentPage == 1) {
            users.clear();
        }
        List<ZanListModel> page = parser.getResultList() == null ? new ArrayList<ZanListModel>() : parser.getResultList();
        users.addAll(page);
        adapter.setCurrentUser(getUserInfo());
        adapter.notifyDataSetChanged();
        showListResult(users, page, "还没有粉丝哦~");
        recyclerView.setCanLoadMore(parser.isPageNext());
    }

    @CallbackMethad(id = "errorUsers")
    private void onUsersFailed(int code, String message) {
        setContentState(false);
        showLoadFailed(users, message);
    }

    @CallbackMethad(id = "MyFansUser")
    private void onFollowClick(String targetId, int position) {
        showProgressDialog("正在关注");
        GameUserApi.getInstance(getActivity()).getAttentionState(this, targetId, "successFollow", "errorAction");
    }

    @CallbackMethad(id = "cancelFansUser")
    private void onUnfollowClick(String targetId, int position) {
        showProgressDialog("正在取消关注");
        pendingUnfollow = targetId;
        GameUserApi.getInstance(getActivity()).unsubscribeUsers(this, targetId, "successUnfollow", "errorAction");
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowed(int state) {
        dismissProgressDialog();
        // The reply names no user: the first page is fetched again with each one's state.
        onRefresh();
    }

    @CallbackMethad(id = "successUnfollow")
    private void onUnfollowed() {
        dismissProgressDialog();
        for (ZanListModel user : users) {
            if (user.getUserId().equals(pendingUnfollow)) {
                user.attentionState = "0";
            }
        }
        adapter.notifyDataSetChanged();
        // The page's owner shows his follow counts again.
        CallbackManager.getInstance().post("successCancelFansCallBack", true);
    }

    @CallbackMethad(id = "errorAction")
    private void onActionFailed(int code, String message) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRefresh() {
        currentPage = 1;
        loadUsers();
    }

    @Override
    public void loadMore() {
        currentPage++;
        loadUsers();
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
