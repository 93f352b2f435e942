/*
 * Shows a module's moderators page by page in a ZanListAdapter and lets the user follow or
 * unfollow them. Every list request uses the shared pageIndex. firstPage decides whether a reply
 * replaces zanList or extends it: refreshData sets it true and onLoadMore sets it false. Follow
 * events arrive through CallbackManager as "followZan" and "cancelFollowZan"; they are forwarded
 * to GameService, and the reply updates the matching row's attentionState. The current user is
 * read from PublicCache under "UserInfo" and read again on "updateLoginState".
 */
package com.drararia.sy233.home.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import app.account.CommunityApi;
import app.account.GameService;
import app.comment.ZanListAdapter;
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_zan_list)
public class ModuleOwerListActivity extends RefreshLimitActivity {
    private ZanListAdapter adapter;
    private String moduleId;
    private List<ZanListModel> zanList;
    /**
     * Null when PublicCache holds no "UserInfo"; follow actions then show a login prompt instead.
     */
    private UserInfo userInfo;
    /**
     * Starts true so the first reply replaces the empty list.
     */
    private boolean firstPage = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("版主成员", "", 1);
        initRecyclerView(savedInstanceState);
        moduleId = getIntent().getStringExtra("moduleId");
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        initAdapter();
        setSpinnerVisible(true);
        loadZanList();
    }

    private void loadZanList() {
        // Replies go to onZanListLoaded and onZanListError through the two ids.
        CommunityApi.getInstance(this).loadModuleOwners(this, moduleId, pageSize, pageIndex, "successZanList", "errorZanList");
    }

    private void initAdapter() {
        zanList = new ArrayList<>();
        swipeLayout.setEnabled(true);

        // The adapter gets the current user as well as the shared zanList, which is later filled
        // in place.
        adapter = new ZanListAdapter(this, zanList, recyclerView,userInfo);
        recyclerView.setAdapter(adapter);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... obj) {
        // The adapter receives the new user before the list reloads from page 1.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        adapter.setCurrentUser(userInfo);
        refreshData();
    }

    @CallbackMethad(id = "followZan")
    private void onFollowZan(final Object... obj) {
        if (userInfo != null) {
            //关注赞用户
            GameService.getInstance(this).attentionUser(this, (String) obj[0], (int) obj[1], "successFollow", "errorFollow");
        } else {
            DialogUtils.createDialog(this, "需要登录账户才能关注哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Button index 0 opens the login screen.
                    if (i == 0) {
                        startActivity(new Intent(ModuleOwerListActivity.this, LoginActivity.class));
                    }
                }
            }).show();
        }
    }

    @CallbackMethad(id = "cancelFollowZan")
    private void onCancelFollowZan(final Object... obj) {
        if (userInfo != null) {
            //取消关注赞用户
            DialogUtils.createDialog(this, "您确定取消关注", "", "否", "是", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        GameService.getInstance(ModuleOwerListActivity.this).unsubscribeUsers(ModuleOwerListActivity.this, (String) obj[0], (int) obj[1], "successCancelFollow", "errorCancelFollow");
                    }
                }
            }).show();
        } else {
            DialogUtils.createDialog(this, "需要登录账户才能取消关注哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        startActivity(new Intent(ModuleOwerListActivity.this, LoginActivity.class));
                    }
                }
            }).show();
        }
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(Object... obj) {
        int position = (int) obj[0];
        // The reply's position is one ahead of the list index: position 3 updates zanList.get(2),
        // setting attentionState to the text of obj[1].
        zanList.get(position - 1).attentionState = String.valueOf((int) obj[1]);
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorFollow")
    private void onFollowError(Object... obj) {
        // obj[1] of the error reply is cast to String and shown as the message.
        Toast.makeText(this, (String) obj[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successCancelFollow")
    private void onCancelFollowSuccess(Object... obj) {
        int position = (int) obj[0];
        // "0" is written as the unfollowed state for the row at position - 1.
        zanList.get(position - 1).attentionState = "0";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorCancelFollow")
    private void onCancelFollowError(Object... obj) {
        Toast.makeText(this, (String) obj[1], Toast.LENGTH_SHORT).show();
    }


    @CallbackMethad(id = "successZanList")
    private void onZanListLoaded(ZanListParser zanListParser) {
        // Every loading indicator stops before the result is applied.
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        if (firstPage) {
            zanList.clear();
        }
        // Rows are appended only when the reply has results; an empty reply with rows already
        // shown changes nothing.
        if (zanListParser.getResultList() != null && zanListParser.getResultList().size() > 0) {
            zanList.addAll(zanListParser.getResultList());
            adapter.notifyDataSetChanged();
            recyclerView.setCanLoadMore(zanListParser.isPageNext());
            recyclerView.setLoadingMore(false);
        } else if (zanList.size() == 0) {
            // An empty first result turns off load-more and shows the "暂无版主" message.
            recyclerView.setEnableLoad(false);
            showStateMessage(R.mipmap.nothing, "暂无版主", false);
        }
    }

    @CallbackMethad(id = "errorZanList")
    private void onZanListError(Object... obj) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // The load-more indicator is reset after a 1000 ms delay rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes onLoadMore's increment so the next load-more asks for the same page: a failed
        // page 3 leaves pageIndex 2, and the next load-more requests 3 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // The full error screen appears only when the failed load was a first-page load; otherwise
        // only the toast shows.
        if (firstPage) {
            showErrorState();
        }
        Toast.makeText(this, obj[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        // Retries with the current pageIndex and firstPage unchanged.
        setSpinnerVisible(true);
        loadZanList();
    }

    @Override
    protected void refreshData() {
        // Back to page 1, and the reply replaces the list.
        pageIndex = 1;
        firstPage = true;
        loadZanList();
    }

    @Override
    public void onLoadMore(CustomRecycler customRecyclerView) {
        // The reply is appended; onZanListError undoes this increment if the request fails.
        pageIndex++;
        firstPage = false;
        loadZanList();
    }

    @Override
    public String getPageTitle() {
        return "版块版主页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops CallbackManager from delivering replies to this instance.
        CallbackManager.getInstance().unregister(this);
    }
}
