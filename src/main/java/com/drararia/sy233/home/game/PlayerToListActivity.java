/*
 * Lists the users who play a game, or who have reserved it, one page at a time, with
 * pull-to-refresh, load-more and follow or unfollow actions per user. Each request goes out with a
 * pair of callback ids, and CallbackManager delivers the reply to the annotated method with that
 * id. This works only because the activity registers in onCreate and unregisters in onDestroy. The
 * isRefresh and pageIndex fields carry the state between a request and its reply. A refresh
 * replaces the list, a load-more appends to it, and a failed load-more rolls back the page number.
 */
package com.drararia.sy233.home.game;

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
import com.drararia.sy233.home.game.model.UsrPlayParser;
import com.drararia.sy233.home.game.model.ZanListModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.comment.ZanListAdapter;
import app.account.AccountManager;
import app.account.GameService;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_zan_list)
public class PlayerToListActivity extends RefreshLimitActivity
{
    public static final String EXTRA_DATA1 = "data1";
    private ZanListAdapter adapter;
    private List<ZanListModel> zanList;
    /**
     * True while the next reply should replace the list; onLoadMore sets it false so the reply is
     * appended.
     */
    private boolean isRefresh = true;
    private UserInfo currentUser;
    private String gameId;
    /**
     * Chooses both the endpoint and the wording: true means players, false means reservations.
     */
    private boolean isPlaying = true;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("", "", 1);
        // The recycler view must exist before initAdapter attaches the adapter to it.
        initRecyclerView(savedInstanceState);
        // gameId and isPlaying are read before the first request, because loadZanList sends them
        // with it.
        gameId = getIntent().getStringExtra("gameId");
        currentUser = (UserInfo) PublicCache.getInstance().get("UserInfo");
        isPlaying = getIntent().getBooleanExtra(EXTRA_DATA1, true);
        initAdapter();
        loadZanList(true);
        setSpinnerVisible(true);
    }
    
    private void initAdapter()
    {
        zanList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        adapter = new ZanListAdapter(this, zanList, recyclerView, currentUser);
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * When login state changes, reloads the user, hands it to the adapter and refetches from page
     * 1, so follow states reflect the new account.
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args)
    {
        currentUser = (UserInfo) PublicCache.getInstance().get("UserInfo");
        adapter.setCurrentUser(currentUser);
        refreshData();
    }
    
    /**
     * args[0] is passed as a String and args[1] as an int to attentionUser. The reply comes back
     * under "successFollow" or "errorFollow". Without a user, a login prompt is shown instead.
     */
    @CallbackMethad(id = "followZan")
    private void onFollowClicked(Object... args)
    {
        if (null != currentUser)
        {
            GameService.getInstance(this)
                    .attentionUser(this, (String) args[0], (int) args[1], "successFollow",
                            "errorFollow");
        } else
        {
            DialogUtils.createDialog(this, "需要登录账户才能关注哦", "", "关闭", "立即登录", true,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the button reported as 0 leads to the login screen; any other
                            // choice just closes the dialog.
                            if (which == 0)
                            {
                                startActivity(new Intent(PlayerToListActivity.this, LoginActivity.class));
                            }
                        }
                    }).show();
        }
    }
    
    @CallbackMethad(id = "cancelFollowZan")
    private void onCancelFollowClicked(Object... args)
    {
        if (null != currentUser)
        {
            // The unfollow request is sent only after confirmation, when the listener receives 0.
            // It uses the same args layout as following.
            DialogUtils.createDialog(this, "您确定取消关注", "", "否", "是",
                    true, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 0)
                            {
                                GameService.getInstance(PlayerToListActivity.this)
                                        .unsubscribeUsers(PlayerToListActivity.this, (String) args[0], (int) args[1], "successCancelFollow",
                                                "errorCancelFollow");
                            }
                        }
                    }).show();
        } else
        {
            DialogUtils.createDialog(this, "需要登录账户才能取消关注哦", "", "关闭", "立即登录", true,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 0)
                            {
                                startActivity(new Intent(PlayerToListActivity.this, LoginActivity.class));
                            }
                        }
                    }).show();
        }
        
    }
    
    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(Object... args)
    {
        // args[0] is one-based, so 3 updates zanList index 2. The new state is stored as the text
        // of args[1], for example 1 becomes "1".
        zanList.get((Integer) args[0] - 1).attentionState = "" + (int) args[1];
        adapter.notifyDataSetChanged();
    }
    
    @CallbackMethad(id = "errorFollow")
    private void onFollowError(Object... args)
    {
        Toast.makeText(this, (String) args[1], Toast.LENGTH_SHORT).show();
    }
    
    @CallbackMethad(id = "successCancelFollow")
    private void onCancelFollowSuccess(Object... args)
    {
        // Same one-based position as in onFollowSuccess; "0" marks the user as no longer followed.
        zanList.get((Integer) args[0] - 1).attentionState = "0";
        adapter.notifyDataSetChanged();
    }
    
    @CallbackMethad(id = "errorCancelFollow")
    private void onCancelFollowError(Object... args)
    {
        Toast.makeText(this, (String) args[1], Toast.LENGTH_SHORT).show();
    }
    
    @CallbackMethad(id = "successZanList")
    private void onZanListSuccess(UsrPlayParser item)
    {
        // Falls back to itemLsit when usrPlayList is missing, so the code below reads a single
        // field.
        if (item.usrPlayList == null)
        {
            item.usrPlayList = item.itemLsit;
        }
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Only a refresh clears the list; a load-more reply is appended after the rows already
        // shown.
        if (isRefresh)
        {
            zanList.clear();
        }
        showStatusWithSubtitle(item.itemTotal + (isPlaying ? "人也在玩" : "人预约"), "", 1);
        if (null != item.usrPlayList && item.usrPlayList.size() > 0)
        {
            zanList.addAll(item.usrPlayList);
        } else if (zanList.size() == 0)
        {
            showStateMessage(R.mipmap.nothing, isPlaying ? "暂无人在玩" : "暂无人预约", false);
        }
        adapter.notifyDataSetChanged();
        // The reply's pageNext decides whether scrolling to the end may ask for another page.
        recyclerView.setCanLoadMore(item.pageNext);
        recyclerView.setLoadingMore(false);
    }
    
    @CallbackMethad(id = "errorZanList")
    private void onZanListError(Object... args)
    {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // The loading footer is cleared after a 1000 ms delay rather than at once.
        recyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes onLoadMore's increment, so the next load-more asks for the same page again; page
        // 1 is never lowered.
        if (pageIndex > 1)
        {
            pageIndex--;
        }
        // The full error state is shown only for a refresh; a failed load-more keeps the rows
        // already loaded.
        if (isRefresh)
        {
            showErrorState();
        }
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }
    
    
    @Override
    protected void onRetryClick()
    {
        setSpinnerVisible(true);
        // Passes false, so pageIndex and isRefresh stay as they were; the retry repeats the
        // request that failed.
        loadZanList(false);
    }
    
    
    @Override
    protected void refreshData()
    {
        // Setting isRefresh here makes the reply replace the list; loadZanList(true) also resets
        // pageIndex to 1.
        pageIndex = 1;
        isRefresh = true;
        loadZanList(true);
    }
    
    @Override
    public void onLoadMore(CustomRecycler recyclerView)
    {
        pageIndex++;
        isRefresh = false;
        loadZanList(false);
    }
    
    /**
     * With fromFirstPage it re-enables load-more, which an earlier last page may have turned off,
     * and starts from page 1 at the top. It then marks loading and sends the request with the base
     * class's pageSize and the current pageIndex.
     */
    private void loadZanList(boolean fromFirstPage)
    {
        if (fromFirstPage)
        {
            recyclerView.setCanLoadMore(true);
            pageIndex = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        AccountManager.getInstance(this).getUsrPlayList(this, isPlaying
                ? "http://app.gameportal.example/app/game3rd/getUserList"
                : "http://app.gameportal.example/app/gameFour/getUserReservationGames", pageSize, pageIndex, gameId, "successZanList", "errorZanList");
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
    
    @Override
    public String getPageTitle()
    {
        return "TA也在玩界面";
    }
}
