/*
 * Shows a paged list of the users who liked one goods item, with follow and unfollow actions on
 * each row. Requests and their results are matched by string ids through CallbackManager, so a
 * result such as "successZanList" reaches the method annotated with that id. refreshData and
 * onLoadMore set pageIndex and isRefresh before calling loadZanList. onZanListSuccess then reads
 * isRefresh to decide whether to replace the list or append to it. Follow and unfollow requests
 * come in as "followZan" and "cancelFollowZan" callbacks, go to GameService, and on success change
 * the matching list entry by position.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.app.Dialog;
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
import app.account.GoodsApi;

import app.comment.ZanListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品点赞列表页面
 */
@ContentView(R.layout.activity_zan_list)
public class GoodsLikeListActivity extends RefreshLimitActivity {

    private List<ZanListModel> zanList;
    private ZanListAdapter adapter;
    private String goodsId;
    private UserInfo userInfo;
    /**
     * Starts true so the first page loaded in onCreate replaces the list instead of appending to
     * it.
     */
    private boolean isRefresh = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before loadZanList, or the "successZanList" and "errorZanList"
        // results would have no receiver. It is undone in onDestroy.
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("", "", 1);

        initRecyclerView(savedInstanceState);
        // Read once and sent with every page request.
        goodsId = getIntent().getStringExtra("goodsId");
        // This is null when no user is logged in, and both follow handlers check for that before
        // calling the service.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        initAdapter();
        setSpinnerVisible(true);
        loadZanList();
    }

    private void initAdapter() {
        // The adapter holds this same list object, so later changes must mutate it in place and
        // then call notifyDataSetChanged, not replace it.
        zanList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new ZanListAdapter(this, zanList, recyclerView, userInfo);
        recyclerView.setAdapter(adapter);
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... callback) {
        // After a login change, the current user is reloaded into the activity and the adapter,
        // and the list restarts from page 1.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        adapter.setCurrentUser(userInfo);
        refreshData();
    }

    /**
     * 关注
     *
     * @param callback 参数
     */
    @CallbackMethad(id = "followZan")
    private void onFollowZan(final Object... callback) {
        // callback[0] (a String) and callback[1] (an int) are passed straight through, along with
        // the ids of the result callbacks to fire.
        if (userInfo != null) {
            GameService.getInstance(this).attentionUser(GoodsLikeListActivity.this, (String) callback[0],
                    (int) callback[1], "successFollow", "errorFollow");
        } else {
            Dialog confirmDialog = DialogUtils.showConfirmDialog(this, "需要登录账户才能关注哦", "",
                    "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the button index 0 leads anywhere; any other choice just closes
                            // the dialog.
                            if (which == 0) {
                                startActivity(new Intent(GoodsLikeListActivity.this, LoginActivity.class));
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    /**
     * 取消关注
     *
     * @param callback 参数
     */
    @CallbackMethad(id = "cancelFollowZan")
    private void onCancelFollowZan(final Object... callback) {
        if (userInfo != null) {
            Dialog confirmDialog = DialogUtils.showConfirmDialog(this, "您确定取消关注", "",
                    "否", "是", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unfollow request is sent only after the user confirms with index
                            // 0.
                            if (which == 0) {
                                GameService.getInstance(GoodsLikeListActivity.this)
                                        .unsubscribeUsers(GoodsLikeListActivity.this, (String) callback[0],
                                                (int) callback[1], "successCancelFollow", "errorCancelFollow");
                            }
                        }
                    });
            confirmDialog.show();
        } else {
            Dialog confirmDialog = DialogUtils.showConfirmDialog(this, "需要登录账户才能取消关注哦", "",
                    "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(GoodsLikeListActivity.this, LoginActivity.class));
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(Object... callback) {
        // callback[0] is a 1-based position, so a value of 3 updates zanList.get(2). The int state
        // in callback[1] is stored as a string.
        zanList.get((int) callback[0] - 1).attentionState = (int) callback[1] + "";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorFollow")
    private void onFollowError(Object... callback) {
        // The error message is expected at index 1 of the callback arguments.
        Toast.makeText(this, (String) callback[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successCancelFollow")
    private void onCancelFollowSuccess(Object... callback) {
        // A cancelled follow always sets the state string "0".
        zanList.get((int) callback[0] - 1).attentionState = "0";
        adapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "errorCancelFollow")
    private void onCancelFollowError(Object... callback) {
        Toast.makeText(this, (String) callback[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "successZanList")
    private void onZanListSuccess(ZanListParser result) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);

        // A refresh clears old rows before the new page is added, while load-more keeps them and
        // appends.
        if (isRefresh) {
            zanList.clear();
        }

        // The title shows the server's total count, not the number of rows loaded so far.
        showStatusWithSubtitle(result.getItemTotal() + "人赞过", "", 1);
        if (result.getResultList() != null && result.getResultList().size() > 0) {
            zanList.addAll(result.getResultList());
            adapter.notifyDataSetChanged();
            recyclerView.setCanLoadMore(result.isPageNext());
            recyclerView.setLoadingMore(false);
        } else {
            // An empty page shows the empty state only when nothing is loaded at all, so an empty
            // load-more page keeps the existing rows.
            if (zanList.size() == 0) {
                recyclerView.setEnableLoad(false);
                showStateMessage(R.mipmap.nothing, "暂无人点赞", false);
            }
        }
    }

    @CallbackMethad(id = "errorZanList")
    private void onZanListError(Object... callback) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);

        // Loading-more is reset after a 1000 ms delay rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);

        // This undoes the increment from onLoadMore so the failed page is asked for again. For
        // example, if page 3 fails, pageIndex goes back to 2 and the next load-more asks for 3. It
        // never drops below 1.
        if (pageIndex > 1)
            pageIndex--;

        // Only a failed refresh replaces the content with the error state; a failed load-more
        // keeps the rows already shown.
        if (isRefresh) {
            showErrorState();
        }
        Toast.makeText(this, callback[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求点赞列表
     */
    private void loadZanList() {
        GoodsApi.getInstance(this).getGoodsLikeList(this, pageSize, pageIndex,
                goodsId, "successZanList", "errorZanList");
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        loadZanList();
    }

    @Override
    protected void refreshData() {
        // A refresh always restarts at page 1, and the result is marked to replace the list.
        pageIndex = 1;
        isRefresh = true;
        loadZanList();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        // pageIndex is increased before the request; onZanListError rolls it back if the request
        // fails.
        pageIndex++;
        isRefresh = false;
        loadZanList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "商品点赞列表页面";
    }
}
