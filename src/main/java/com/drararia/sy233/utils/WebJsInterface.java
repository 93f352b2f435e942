/*
 * Exposes methods that page script inside a WebView can call through @JavascriptInterface. Each
 * call either starts a screen from the held activity or dispatches an event through
 * CallbackManager. Detail screens get their input from PublicCache entries written just before
 * startActivity, not from Intent extras, so the key strings here must match what those screens
 * read. Two calls check activity.isStateShown() first; when it is false, they offer a login dialog
 * on the UI thread instead.
 */
package com.drararia.sy233.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.RegisterActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;

/**
 * js与java 的接口
 */
public class WebJsInterface {
    /**
     * Every method dereferences this field. An instance made with the no-argument constructor
     * needs it assigned before any script call arrives.
     */
    public BaseActivity activity;

    public WebJsInterface() {

    }

    public WebJsInterface(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 关闭当前页
     */
    @JavascriptInterface
    public void closePopupWindow() {
        activity.finish();
    }

    /**
     * 跳转礼包详情
     *
     * @param giftId 礼包Id
     */
    @JavascriptInterface
    public void openGiftDetailActivity(String giftId) {
        if (activity.isStateShown()) {
            // The gift screen is given an empty GameInfo alongside a GiftModel that carries only
            // the giftId. Both go into the shared cache under the keys that GiftDetailActivity is
            // expected to read.
            GameInfo gameInfo = new GameInfo();
            GiftModel giftModel = new GiftModel();
            giftModel.giftId = giftId;
            PublicCache.getInstance().put("GIFT_GAMEINFO", gameInfo);
            PublicCache.getInstance().put("GIFT", giftModel);
            Intent intent = new Intent(activity, GiftDetailActivity.class);
            activity.startActivity(intent);
        } else {
            // on the UI thread: the page's script calls in on a thread of its own
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showConfirmDialog(activity, "还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only button value 0 leads to LoginActivity; any other choice just
                            // closes the dialog.
                            if (which == 0) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * 跳转游戏详情
     *
     * @param gameId 游戏Id
     */
    @JavascriptInterface
    public void openGameDetailActivity(String gameId) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.gameId = gameId;
        // The same "DetailGameInfo" key is written by gameDetailActivityComment. A later call
        // overwrites the entry left by an earlier one.
        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
        Intent intent = new Intent(activity, GameDetailActivityNew.class);
        activity.startActivity(intent);
    }

    /**
     * 注册
     */
    @JavascriptInterface
    public void registerActivity() {
        Intent loginIntent = new Intent(activity, RegisterActivity.class);
        // Asks RegisterActivity to start in its auto-register mode through the "autoRegister"
        // extra.
        loginIntent.putExtra("autoRegister", true);
        activity.startActivity(loginIntent);
    }

    /**
     * 跳转评论
     *
     * @param gameId 游戏Id
     */
    @JavascriptInterface
    public void gameDetailActivityComment(String gameId) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.gameId = gameId;
        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
        Intent intent = new Intent(activity, GameDetailActivityNew.class);
        // Same setup as openGameDetailActivity except for defaultPager 1, which asks the detail
        // screen to open on its second page instead of the first.
        intent.putExtra("defaultPager", 1);
        activity.startActivity(intent);
    }

    /**
     * 跳转个人中心
     *
     * @param uid 用户Id
     */
    @JavascriptInterface
    public void personalCenterActivity(String uid) {
        Intent intent = new Intent(activity, PersonalCenterActivity.class);
        // The uid goes through unchecked, so a null uid from script becomes a null extra.
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    /**
     * 跳转评论详情
     *
     * @param commentId 评论Id
     */
    @JavascriptInterface
    public void activityDetailComment(String commentId) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("commentId", commentId);
        activity.startActivity(intent);

    }

    /**
     * 领取平台币
     */
    @JavascriptInterface
    public void collectPlatformCurrency() {
        if (activity.isStateShown()) {
            // The event reaches whatever is registered under "getRegistrationCallBack" at that
            // moment. It is dispatched on the script's calling thread, not the UI thread.
            CallbackManager.getInstance().dispatch("getRegistrationCallBack", true);
        } else {
            // on the UI thread: the page's script calls in on a thread of its own
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showConfirmDialog(activity, "还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * 跳转积分商城
     */
    @JavascriptInterface
    public void goPointsShop() {
        // 跳转到积分商城
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        // Selects tab index 2 with extra value 2. The selection is dispatched before HomeActivity
        // is started, so only a receiver already registered under "setCurrentPager" sees it.
        tabSelection.index = 2;
        tabSelection.extra = 2;
        CallbackManager.getInstance().dispatch("setCurrentPager", true, tabSelection);
        Intent mIntent = new Intent(activity, HomeActivity.class);
        activity.startActivity(mIntent);
    }

    /**
     * 跳转新的webview
     *
     * @param url   路径
     * @param title 标题
     */
    @JavascriptInterface
    public void openBroeser(String url, String title) {
        // Opens a new BrowserActivity from the same package with the given url and title as
        // extras. The current page stays open underneath.
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
