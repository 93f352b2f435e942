/*
 * Lists the users who also exchanged a commodity, identified by the "commodityId" intent extra,
 * one page at a time through PointsApi. It lets the current user follow or unfollow them. Every
 * response and click event arrives as a CallbackManager callback chosen by id. pageIndex and
 * pageSize come from RefreshLimitActivity, and firstPage decides whether a loaded page replaces
 * the list or is appended to it. Follow and unfollow need a cached UserInfo; without one, the user
 * is offered LoginActivity instead.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import app.account.GameService;
import app.account.PointsApi;

import app.comment.ZanListAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_zan_list)
public class ExchangeUserListActivity extends RefreshLimitActivity {

    private String commodityId;
    private UserInfo userInfo;
    private List<ZanListModel> userList;
    private ZanListAdapter adapter;
    /**
     * True while loading page 1; the next successful response then clears userList before adding
     * rows.
     */
    private boolean firstPage = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        showStatusWithSubtitle("TA也兑换了", "", 1);
        initRecyclerView(savedInstanceState);

        commodityId = getIntent().getStringExtra("commodityId");
        // userInfo stays null when no user is cached. It is handed to the adapter and gates follow
        // and unfollow.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        initAdapter();
        setSpinnerVisible(true);
        requestZanList();
    }

    private void requestZanList() {
        // Uses the inherited pageSize and pageIndex. Results arrive at successZanList and
        // errorZanList.
        PointsApi.getInstance(this).getExchangedUserList(this, commodityId, pageSize, pageIndex, "successZanList", "errorZanList");
    }

    private void initAdapter() {
        userList = new ArrayList<>();
        swipeLayout.setEnabled(true);

        adapter = new ZanListAdapter(this, userList, recyclerView, userInfo);
        recyclerView.setAdapter(adapter);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        adapter.setCurrentUser(userInfo);
        refreshData();
    }

    /**
     * 关注
     */
    @CallbackMethad(id = "followZan")
    private void onFollowClick(final Object... args) {
        // (String) args[0] and (Integer) args[1] are forwarded unchanged to attentionUser. The
        // result arrives at successFollow or errorFollow.
        if (userInfo != null) {
            GameService.getInstance(this).attentionUser(this, (String) args[0], (Integer) args[1], "successFollow", "errorFollow");
        } else {
            // When not logged in, the prompt's button 0 opens LoginActivity.
            DialogUtils.createDialog(this, "需要登录账户才能关注哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(ExchangeUserListActivity.this, LoginActivity.class));
                    }
                }
            }).show();
        }
    }

    @CallbackMethad(id = "cancelFollowZan")
    private void onCancelFollowClick(Object... args) {
        if (userInfo != null) {
            // Asks for confirmation first, and sends the unfollow request only on button 0.
            DialogUtils.createDialog(this, "您确定取消关注", "", "否", "是", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        GameService.getInstance(ExchangeUserListActivity.this).unsubscribeUsers(ExchangeUserListActivity.this, (String) args[0], (Integer) args[1], "successCancelFollow", "errorCancelFollow");
                    }
                }
            }).show();
        } else {
            DialogUtils.createDialog(this, "需要登录账户才能取消关注哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(ExchangeUserListActivity.this, LoginActivity.class));
                    }
                }
            }).show();
        }
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(Object... args) {
        // args[0] is a 1-based position into userList, and args[1] is the new state, stored as a
        // string. For example, arguments (3, 1) set userList.get(2).attentionState to "1".
        userList.get((int) args[0] - 1).attentionState = ((int) args[1]) + "";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorFollow")
    private void onFollowError(Object... args) {
        Toast.makeText(this, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successCancelFollow")
    private void onCancelFollowSuccess(Object... args) {
        // Unfollowing resets the same 1-based entry to state "0".
        userList.get((int) args[0] - 1).attentionState = 0 + "";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorCancelFollow")
    private void onCancelFollowError(Object... args) {
        Toast.makeText(this, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successZanList")
    private void onZanListLoaded(ZanListParser parserData) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);

        // Clearing only on the first page lets load-more append to the rows already shown.
        if (firstPage) {
            userList.clear();
        }
        if (parserData.getResultList() != null && parserData.getResultList().size() > 0) {
            userList.addAll(parserData.getResultList());
            adapter.notifyDataSetChanged();
            // Load-more stays on only while the server reports that a next page exists.
            recyclerView.setCanLoadMore(parserData.isPageNext());
            recyclerView.setLoadingMore(false);
        } else {
            // An empty response with an empty list disables loading and shows the empty message.
            // An empty later page leaves the existing rows untouched.
            if (userList.size() == 0) {
                recyclerView.setEnableLoad(false);
                showStateMessage(R.mipmap.nothing, "暂无人兑换", false);
            }
        }
    }

    @CallbackMethad(id = "errorZanList")
    private void onZanListError(Object... args) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // After one second, stops the load-more indicator and redraws the list.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Steps the page back so the next load-more asks for the failed page again, never going
        // below 1. For example, if page 3 fails, pageIndex becomes 2, and the next onLoadMore asks
        // for 3 again.
        if (pageIndex > 1)
            pageIndex -= 1;

        // The full error state appears only when page 1 failed. A failed later page keeps the
        // shown rows and only shows a toast.
        if (firstPage) {
            showErrorState();
        }
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        requestZanList();
    }

    @Override
    protected void refreshData() {
        // Restarts from page 1 so that the response replaces the list.
        pageIndex = 1;
        firstPage = true;
        requestZanList();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // Advances the page and marks it as not the first, so the response is appended.
        pageIndex++;
        firstPage = false;
        requestZanList();
    }

    @Override
    public String getPageTitle() {
        return "TA也兑换页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
}
