package com.drararia.sy233.home.usercenter.userhomepage;

import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.home.game.model.ZanListModel;

import app.account.GameUserApi;

/**
 * Base of a user's fans and follows lists. The button on each row follows him or stops following
 * him; the subclass's row callbacks hand over to follow and unfollow.
 */
public abstract class UserFollowListFragment extends UserPageListFragment<ZanListModel> {

    protected String userId;
    protected String titleStyle;
    /** The user whose follow is being ended. */
    private String pendingUnfollow;

    protected static Bundle userArguments(int index, String title, String userId, String titleStyle) {
        Bundle args = pageArguments(index, title);
        args.putString("userId", userId);
        args.putString("titleStyle", titleStyle);
        return args;
    }

    @Override
    protected void readArguments(Bundle args) {
        userId = args.getString("userId");
        titleStyle = args.getString("titleStyle");
    }

    /** The list type the rows are drawn for. */
    protected String listType() {
        return titleStyle == null ? "1" : titleStyle;
    }

    /** The callback that tells the page's owner a follow was ended. */
    protected abstract String unfollowedCallback();

    protected void follow(String targetId) {
        showProgressDialog("正在关注");
        GameUserApi.getInstance(getActivity()).getAttentionState(this, targetId, "successFollow", "errorAction");
    }

    protected void unfollow(String targetId) {
        showProgressDialog("正在取消关注");
        pendingUnfollow = targetId;
        GameUserApi.getInstance(getActivity()).unsubscribeUsers(this, targetId, "successUnfollow", "errorAction");
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowed(int state) {
        dismissProgressDialog();
        // The reply names no user: the first page is fetched again with each one's state.
        onRefresh();
        // The page's owner shows his follow counts again.
        CallbackManager.getInstance().post(unfollowedCallback(), true);
    }

    /** After logging in or out the list is read again, with the user's follow states. */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        onRefresh();
    }

    @CallbackMethad(id = "successUnfollow")
    private void onUnfollowed() {
        dismissProgressDialog();
        for (ZanListModel user : items) {
            if (user.getUserId().equals(pendingUnfollow)) {
                user.attentionState = "0";
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // The page's owner shows his follow counts again.
        CallbackManager.getInstance().post(unfollowedCallback(), true);
    }

    @CallbackMethad(id = "errorAction")
    private void onActionFailed(int code, String message) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
