/*
 * Lists, page by page, the users who liked a comment or reply, and lets the current user follow or
 * unfollow each of them. Paging state (pageIndex, pageSize) is inherited from
 * RefreshLimitActivity. load() asks AccountManager for a page, and the answer arrives through
 * CallbackManager as the zanListLoaded or zanListFailed callback. Follow taps arrive as followZan
 * or cancelFollowZan callbacks carrying the row's adapter position; they are checked against this
 * list and the login state, and the GameService results update that row's attentionState.
 * Registration in onCreate is matched by unregister in onDestroy.
 */
package com.drararia.sy233.home.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.ZanListModel;
import com.drararia.sy233.home.game.model.ZanListParser;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;
import app.account.GameService;
import app.comment.ZanListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who liked a comment ("action" "0") or a reply ("1") with the id "commentId", page by
 * page, each with a follow button.
 */
@ContentView(R.layout.activity_zan_list)
public class ZanListActivity extends RefreshLimitActivity {
    /**
     * Owned here and handed to the adapter, which shows it directly; it is changed in place, so
     * every change is followed by notifyDataSetChanged.
     */
    private final List<ZanListModel> zanList = new ArrayList<>();
    private ZanListAdapter adapter;
    /**
     * Null means logged out; it is read from the shared cache key UserInfo and read again on every
     * login-state change.
     */
    private UserInfo currentUser;
    private String id;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("点赞的人", 1);
        initRecyclerView(savedInstanceState);
        id = getIntent().getStringExtra("commentId");
        action = getIntent().getStringExtra("action");
        currentUser = (UserInfo) PublicCache.getInstance().get("UserInfo");
        swipeLayout.setEnabled(true);
        adapter = new ZanListAdapter(this, zanList, recyclerView, currentUser);
        recyclerView.setAdapter(adapter);
        setSpinnerVisible(true);
        refreshData();
    }

    /** After logging in or out the user is read again and the likers with their follow states. */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        currentUser = (UserInfo) PublicCache.getInstance().get("UserInfo");
        adapter.setCurrentUser(currentUser);
        refreshData();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void refreshData() {
        // Resetting to page 1 makes the loaded callback clear the old rows before adding the new
        // ones, and it re-enables paging that an earlier last page switched off.
        pageIndex = 1;
        recyclerView.setCanLoadMore(true);
        load();
    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        pageIndex++;
        load();
    }

    private void load() {
        recyclerView.setLoadingMore(true);
        AccountManager.getInstance(this).getUserLikeList(this, pageSize, pageIndex, action, id, "zanListLoaded", "zanListFailed");
    }

    @CallbackMethad(id = "zanListLoaded")
    private void onZanListLoaded(ZanListParser page) {
        if (pageIndex == 1) {
            zanList.clear();
        }
        // A page without a result list counts as empty, so addAll and the empty-text check never
        // see null.
        List<ZanListModel> items = page.getResultList() == null ? new ArrayList<ZanListModel>() : page.getResultList();
        zanList.addAll(items);
        // The header shows the server's total, not zanList.size(): with a total of 45 and one page
        // of 20 loaded, it reads 45人点赞.
        showStatus(page.getItemTotal() + "人点赞", 1);
        onDataLoadedWithEmptyText(zanList, items, "暂无人点赞");
        // The server's pageNext decides whether scrolling further calls onLoadMore; false after
        // the last page stops paging.
        recyclerView.setCanLoadMore(page.isPageNext());
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "zanListFailed")
    private void onZanListFailed(int code, String message) {
        onLoadFailed(zanList, message);
    }

    @CallbackMethad(id = "followZan")
    private void onFollowClicked(String userId, int position) {
        // Rows from another open list of people fire the same callback. A position outside
        // 1..size, or a user id that differs from that row's, means the tap was not on this list.
        if (!lists(userId, position)) {
            return;
        }
        if (currentUser == null) {
            askLogin();
            return;
        }
        GameService.getInstance(this).attentionUser(this, userId, position, "followDone", "followFailed");
    }

    @CallbackMethad(id = "cancelFollowZan")
    private void onCancelFollowClicked(final String userId, final int position) {
        if (!lists(userId, position)) {
            return;
        }
        if (currentUser == null) {
            askLogin();
            return;
        }
        // Only which 0 sends the unfollow request; any other button just closes the dialog.
        DialogUtils.createDialog(this, "您确定取消关注", "", "否", "是", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    GameService.getInstance(ZanListActivity.this).unsubscribeUsers(ZanListActivity.this, userId, position,
                            "cancelFollowDone", "followFailed");
                }
            }
        }).show();
    }

    /** Whether the tapped row is this list's (the rows' taps reach every open list of people). */
    private boolean lists(String userId, int position) {
        return position >= 1 && position <= zanList.size() && userId.equals(zanList.get(position - 1).getUserId());
    }

    /**
     * position is the row's adapter index (the header is 0).
     */
    @CallbackMethad(id = "followDone")
    private void onFollowDone(int position, int attentionState) {
        // position is 1-based, so position 3 updates zanList.get(2); the numeric state is stored
        // as its string form, e.g. 2 becomes "2".
        zanList.get(position - 1).attentionState = "" + attentionState;
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "cancelFollowDone")
    private void onCancelFollowDone(int position) {
        // A cancelled follow always leaves the state "0", whatever it was before.
        zanList.get(position - 1).attentionState = "0";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "followFailed")
    private void onFollowFailed(int code, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void askLogin() {
        DialogUtils.createDialog(this, "需要登录账户才能关注哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    startActivity(new Intent(ZanListActivity.this, LoginActivity.class));
                }
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "点赞列表";
    }
}
