/*
 * Lists the users someone follows through getMyFollowers, paged by UserPageListFragment and drawn
 * by a FollowListAdapter. Row taps arriving as MyFollowUserCallBack or cancelMyFollowUserCallBack
 * go to the base's follow and unfollow.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import android.support.v7.widget.RecyclerView;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.game.model.ZanListParser;

import app.account.GameUserApi;
import app.adapter.FollowListAdapter;

/**
 * The users a user follows (the logged-in user's own without a userId), page by page. The button on each row follows him or stops following him.
 */
public class FollowFragment extends UserFollowListFragment {

    private FollowListAdapter adapter;

    public static FollowFragment newInstance(int index, String title, String userId, String titleStyle) {
        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(userArguments(index, title, userId, titleStyle));
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is held here so onUsersLoaded can reach its setCurrentUser; the fragment
        // also passes itself in.
        adapter = new FollowListAdapter(getActivity(), items, recyclerView, getUserInfo(), listType(), this);
        return adapter;
    }

    @Override
    protected void loadItems() {
        GameUserApi.getInstance(getActivity()).getMyFollowers(this, pageSize, currentPage, userId, "successUsers", "errorItems");
    }

    @Override
    protected String unfollowedCallback() {
        // The base posts this id after a follow or an unfollow succeeds, so the owner page can
        // show its counts again.
        return "successCancelFollowCallBack";
    }

    @CallbackMethad(id = "successUsers")
    private void onUsersLoaded(ZanListParser parser) {
        // Refreshing the user first matters after a login change, since onLoginStateChanged
        // reloads the list and the rows should follow the new login.
        adapter.setCurrentUser(getUserInfo());
        showPage(parser.getResultList(), parser.isPageNext(), "还没有关注任何人哦~");
    }

    @CallbackMethad(id = "MyFollowUserCallBack")
    private void onFollowClick(String targetId, int position) {
        follow(targetId);
    }

    @CallbackMethad(id = "cancelMyFollowUserCallBack")
    private void onUnfollowClick(String targetId, int position) {
        unfollow(targetId);
    }
}
