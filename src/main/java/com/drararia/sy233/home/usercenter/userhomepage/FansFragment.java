/*
 * Lists a user's fans through getMyFans, paged by the base and drawn by a FansListAdapter. Each
 * row's follow or unfollow tap goes to UserFollowListFragment, which calls the server and posts
 * successCancelFansCallBack to the page's owner.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.game.model.ZanListParser;

import app.account.GameUserApi;
import app.adapter.FansListAdapter;

/**
 * A user's fans (the logged-in user's own without a userId), page by page. The button on each row follows him or stops following him.
 */
public class FansFragment extends UserFollowListFragment {

    private FansListAdapter adapter;

    public static FansFragment newInstance(int index, String title, String userId, String titleStyle) {
        FansFragment fragment = new FansFragment();
        fragment.setArguments(userArguments(index, title, userId, titleStyle));
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Kept in a field so that each loaded page can first give the adapter the current login,
        // which getUserInfo reads again.
        adapter = new FansListAdapter(getActivity(), items, recyclerView, getUserInfo(), listType(), this);
        return adapter;
    }

    @Override
    protected void loadItems() {
        GameUserApi.getInstance(getActivity()).getMyFans(this, pageSize, currentPage, userId, "successUsers", "errorItems");
    }

    @Override
    protected String unfollowedCallback() {
        return "successCancelFansCallBack";
    }

    @CallbackMethad(id = "successUsers")
    private void onUsersLoaded(ZanListParser parser) {
        // The user is set before showPage redraws the rows, so the rows draw from the login in
        // force when the page came back.
        adapter.setCurrentUser(getUserInfo());
        showPage(parser.getResultList(), parser.isPageNext(), "还没有粉丝哦~");
    }

    @CallbackMethad(id = "MyFansUser")
    private void onFollowClick(String targetId, int position) {
        follow(targetId);
    }

    @CallbackMethad(id = "cancelFansUser")
    private void onUnfollowClick(String targetId, int position) {
        unfollow(targetId);
    }
}
