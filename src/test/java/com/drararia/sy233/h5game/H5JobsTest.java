/*
 * End-to-end checks of the H5 game container and the app's web pages, driven from the app's start
 * against the in-process AppServer. Most tests open the game through openH5Game and then act as
 * the page, calling the SYAPI bridge through call. call idles the main looper and returns the last
 * JavaScript the WebView evaluated, so answers are matched by their callbackId inside that string.
 * Dialogs are fragments found by tag with waitForDialog, and views inside them are found by
 * resource name through id. loginGame builds on init, panelOfALoggedInGame and chargeFor build on
 * loginGame, and the assertions read the server's store to see the effects.
 */
package com.drararia.sy233.h5game;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.find;
import static com.drararia.sy233.AppTestSupport.findText;
import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.GameDetailJobsTest;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameTopPagerActivity;
import com.drararia.sy233.home.usercenter.setting.AboutActivity;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;
import com.drararia.sy233.home.usercenter.wallet.PlatformCurrencyActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;
import com.drararia.sy233.home.usercenter.wallet.TransactionDetailActivity;
import com.drararia.sy233.home.usercenter.wallet.TransactionRecordActivity;
import com.drararia.sy233.utils.BrowserActivity;
import com.drararia.sy233.utils.ShareToTencent;
import com.drararia.sy233.utils.WebJsInterface;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import server.AppServer;
import util.PasswordEncoder;

/**
 * The H5 games and web pages as a user reaches them from the app's start: the H5 game opened from
 * its start button in the rankings, its SDK login with the app's account (logged in first when it
 * is not) and a sub-account, a new sub-account made and switched to and one renamed from the
 * floating button, the game added to the desktop, the role the game reports, its gift packs (a
 * code once per sub-account), paying for an item (unpaid until the test marks it paid, then in the
 * wallet's records; another coupon, one found by reloading the list, and no balance change the
 * amount; the pay password when nothing is left to pay), the agreement page from the settings, a
 * wallet page's link opened in the browser, and sharing a game.
 */
@RunWith(RobolectricTestRunner.class)
public class H5JobsTest {

    /**
     * The URL the ranking row's start button loads. Tests compare both the WebView's last loaded
     * URL and the desktop shortcut's extra with it.
     */
    private static final String GAME_URL = "http://h5.example/games/105/index.html";

    /**
     * Started fresh for each test and stopped after it. Tests edit its store directly to set up
     * users, coupons and gift takes, and read orders back from it.
     */
    private AppServer server;
    /** The home screen that chargeFor started. */
    private HomeActivity home;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // Clears any Alipay result an earlier test set. Without a result, the payment ends as the
        // user's cancel, which gamePaymentTakesCouponAndBalanceAndStaysUnpaid expects.
        PayTask.setTestResult(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void h5GameOpensFromItsStartButtonWithTheFloatingButton() {
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        assertEquals(GAME_URL, shadowOf(page).getLastLoadedUrl());

        // Half a second of main-looper time passes before the floating button is checked and
        // tapped. The other tests that tap it wait the same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, game.findViewById(R.id.fl_floating).getVisibility());
        AppTestSupport.tap(game.findViewById(R.id.iv_floatingButton));
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_trans_layout).getVisibility());

        // The page initialises the SDK with the game's key. The reply is the evaluated callback,
        // matched by its callbackId and a zero code.
        String answer = call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        assertTrue(answer, answer.contains("\"callbackId\":\"cb1\"") && answer.contains("\"code\":0"));
        // the SDK's menu has a new entry and there is news: the floating button shows its dot
        waitUntil(() -> "true".equals(PublicCache.getInstance().get(FloatingButtonHelper.SHOW_DOT_KEY)));
        // More looper time passes after the cache flag is set, before the dot's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, game.findViewById(R.id.v_dot).getVisibility());
        // the panel's exit leaves the game
        click(game.getWindow().getDecorView(), "退出");
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameLogsInWithTheAppsAccountAndSwitchesToANewSubAccount() {
        login("13800000001", "123456");
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        // Returns the sub-account id read from the server's store, which must match the one the
        // controller now holds.
        String first = loginGame(game, page);
        assertEquals(first, UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id);
        // the page's login call has its answer: the sub-account picked in the dialog
        String answer = String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
        // Both the login's callbackId and the uid of the picked sub-account must appear in the
        // same evaluated script.
        assertTrue(answer, answer.contains("\"callbackId\":\"cb2\"") && answer.contains("\"uid\":\"" + first + "\""));

        // the floating button's panel: another sub-account, made and picked; the game starts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.tap(game.findViewById(R.id.iv_floatingButton));
        click(game.getWindow().getDecorView(), "切换小号");
        // The switch dialog stays open under the create form, and its grid is read again after the
        // form closes.
        Fragment switching = waitForDialog(game, "SubAccountDialog");
        click(switching.getView(), "ll_add");
        Fragment create = waitForDialog(game, "CreateSubAccount");
        ((TextView) create.getView().findViewById(id("et_name"))).setText("二号");
        click(create.getView(), "bt_commit");
        waitUntil(() -> !create.isAdded());
        // The new sub-account is looked up by its nickname. Its parentId of "1" is the logged-in
        // user's record in the store, the same id the other tests use under users.
        JSONObject made = server.store().find("subAccounts", "nickname", "二号");
        assertEquals("1", made.getString("parentId"));
        GridView grid = (GridView) switching.getView().findViewById(id("gv_sub_account"));
        // The grid now holds the original sub-account and the new one. Clicking position 1 must
        // switch to the new one, as the id check below confirms.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // A switch clears the WebView's cache and reloads the game URL. The wait ends on the cache
        // clear, and the URL is checked afterwards.
        waitUntil(() -> shadowOf(page).wasClearCacheCalled());
        // the page's earlier login call is not answered again
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"uid\":\"" + made.getString("id") + "\""));
        assertEquals(made.getString("id"), UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id);
        assertEquals(GAME_URL, shadowOf(page).getLastLoadedUrl());
        // the game's new login plays the sub-account picked, without asking again
        call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        call(page, "login", "cb3", "{}");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb3\""));
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"uid\":\"" + made.getString("id") + "\""));
        // answered by the kept sub-account, that call is not answered again at the next switch
        call(page, "init", "cb4", "{\"appKey\":\"appkey-105\"}");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb4\""));
        AppTestSupport.tap(game.findViewById(R.id.iv_floatingButton));
        click(game.getWindow().getDecorView(), "切换小号");
        GridView again = (GridView) waitForDialog(game, "SubAccountDialog").getView().findViewById(id("gv_sub_account"));
        // Position 0 is the first sub-account. Waiting on the controller's current id confirms the
        // switch went through before settling.
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        waitUntil(() -> first.equals(UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id));
        // Lets pending work finish, so any late reply to cb3 would already be evaluated before the
        // check.
        AppTestSupport.settle();
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb3\""));
    }

    @Test
    public void aSubAccountIsRenamedFromTheSwitchList() {
        H5GameActivity game = panelOfALoggedInGame();
        String subAccount = UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id;
        click(game.getWindow().getDecorView(), "切换小号");
        GridView grid = (GridView) waitForDialog(game, "SubAccountDialog").getView().findViewById(id("gv_sub_account"));
        // a long press on the sub-account
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        // Renaming reuses the CreateSubAccount dialog, found by the same tag as when creating.
        Fragment rename = waitForDialog(game, "CreateSubAccount");
        ((TextView) rename.getView().findViewById(id("et_name"))).setText("主力号");
        click(rename.getView(), "bt_commit");
        waitUntil(() -> !rename.isAdded());
        // The new name must show both on the server and in the controller's cached list, whose
        // first entry is the sub-account that was long-pressed.
        assertEquals("主力号", server.store().byId("subAccounts", subAccount).getString("nickname"));
        assertEquals("主力号", UserController.getInstance(game).getSubAccounts().get(0).nickname);
    }

    @Test
    public void theGameAsksForTheAppsLoginFirstAndThenLogsIn() {
        // No account is logged in here, so the game's login call first asks through a confirm
        // dialog.
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        // declined: the game's login is cancelled
        call(page, "login", "cb2", "{}");
        // Cancelling the prompt answers cb2 with the cancel message instead of leaving the call
        // pending.
        AppTestSupport.clickInDialog("tv_dialog_cancel");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb2\""));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("取消登录"));
        // asked again, and accepted
        call(page, "login", "cb3", "{}");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // Logging in on the login screen resumes the pending game login, which then shows the
        // sub-account dialog.
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");

        Fragment subAccounts = waitForDialog(game, "SubAccountDialog");
        GridView grid = (GridView) subAccounts.getView().findViewById(id("gv_sub_account"));
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The store's first sub-account with parentId "1". Its id must appear in the answer to
        // cb3.
        String own = server.store().where("subAccounts", Collections.singletonMap("parentId", "1")).get(0).getString("id");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"uid\":\"" + own + "\""));
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb3\""));
    }

    @Test
    public void theGamesLoginIsCancelledWhenThePlayerClosesTheNewSubAccountForm() {
        login("13800000001", "123456");
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        call(page, "login", "cb2", "{}");
        click(waitForDialog(game, "SubAccountDialog").getView(), "ll_add");
        // Closing the create form, opened from the sub-account dialog's add button, must still
        // answer cb2 with the cancel message.
        click(waitForDialog(game, "CreateSubAccount").getView(), "close");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb2\""));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("取消登录"));
    }

    @Test
    public void theGamesLoginIsAnsweredWhenTheAccountsLoginFails() {
        login("13800000001", "123456");
        // the password was changed on another phone since
        server.store().byId("users", "1").put("password", PasswordEncoder.encode("654987"));
        // The app keeps its saved login while the stored password has changed. The game's login
        // call must still get an answer, with code -1.
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        call(page, "login", "cb2", "{}");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb2\""));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"code\":-1"));
    }

    @Test
    public void aPageThatAsksForTheUserIsAnsweredOnceHeHasLoggedIn() {
        // Blanks the phone on user record 1, so the later isBindPhone call answers false.
        server.store().byId("users", "1").put("phone", "");
        WebView page = (WebView) openH5Game(startApp()).findViewById(R.id.webview);
        // Asked before any login, the call waits: the login screen opens, and cb9 is answered only
        // once the user has logged in there.
        call(page, "user/getPersonalInfo", "cb9", "{}");
        AppTestSupport.logInOnTheLoginScreen("player01", "123456");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb9\""));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("小鱼"));
        // and told that he has no phone bound
        String bound = call(page, "user/isBindPhone", "cb10", "{}");
        assertTrue(bound, bound.contains("\"isBindPhone\":false"));
    }

    @Test
    public void aPageOfAnotherHostThanTheGamesIsNotToldWhoTheUserIs() {
        login("13800000001", "123456");
        WebView page = (WebView) openH5Game(startApp()).findViewById(R.id.webview);
        // Only the loaded URL changes and the bridge stays the same. The reply to a page of
        // another host must carry the callbackId but no userInfo.
        page.loadUrl("http://other.example/page.html");
        String answer = call(page, "user/getPersonalInfo", "cb11", "{}");
        assertTrue(answer, answer.contains("\"callbackId\":\"cb11\"") && !answer.contains("userInfo"));
    }

    @Test
    public void aPageThatAsksWhetherAPhoneIsBoundBeforeAnyLoginIsToldNo() {
        WebView page = (WebView) openH5Game(startApp()).findViewById(R.id.webview);
        String bound = call(page, "user/isBindPhone", "cb10", "{}");
        assertTrue(bound, bound.contains("\"callbackId\":\"cb10\"") && bound.contains("\"isBindPhone\":false"));
    }

    @Test
    public void theGameReportsItsRoleToTheServer() {
        login("13800000001", "123456");
        H5GameActivity game = openH5Game(startApp());
        WebView page = (WebView) game.findViewById(R.id.webview);
        String subAccount = loginGame(game, page);
        // setRoleData is answered at once with code 0, while the store update is waited for
        // because the role reaches the server later.
        String answer = call(page, "setRoleData", "cb6", "{\"roleId\":\"r7\",\"roleName\":\"赵云\","
                + "\"roleLevel\":\"12\",\"zoneId\":\"s1\",\"zoneName\":\"一区\"}");
        assertTrue(answer, answer.contains("\"callbackId\":\"cb6\"") && answer.contains("\"code\":0"));
        JSONObject sub = server.store().byId("subAccounts", subAccount);
        waitUntil(() -> "赵云".equals(sub.getString("roleName")));
        assertEquals("一区", sub.getString("zoneName"));
    }

    @Test
    public void loggingOutOfTheAppLogsTheGameOutToo() {
        login("13800000001", "123456");
        home = startApp();
        H5GameActivity game = openH5Game(home);
        loginGame(game, (WebView) game.findViewById(R.id.webview));
        // The game is closed before logging out from the home screen's own tab.
        game.finish();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        AppTestSupport.logOut(root);
        // the game opened again has no account of 小鱼's to switch
        H5GameActivity again = openH5Game(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.tap(again.findViewById(R.id.iv_floatingButton));
        click(again.getWindow().getDecorView(), "ll_change_account");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFloatingPanelAddsTheGameToTheDesktop() {
        HomeActivity home = startApp();
        H5GameActivity game = openH5Game(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.tap(game.findViewById(R.id.iv_floatingButton));
        click(game.getWindow().getDecorView(), "ll_desktop");
        // After the toast, the shortcut manager must list exactly one pinned shortcut with the
        // game's label and URL.
        waitUntil(() -> "已添加桌面".equals(ShadowToast.getTextOfLatestToast()));
        List<android.content.pm.ShortcutInfo> pinned = game.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("三国小兵", pinned.get(0).getShortLabel().toString());
        // The shortcut intent carries the game URL in the FROM_INTENT_RUL extra, which
        // H5GameActivity loads from.
        assertEquals(GAME_URL, pinned.get(0).getIntent().getStringExtra("FROM_INTENT_RUL"));
        // the shortcut opens its game, though another game's page is open meanwhile
        game.finish();
        // Another game's detail page is opened in between. The activity built from the shortcut's
        // intent must still load its own URL.
        GameDetailJobsTest.openGame(home, "星海远征");
        H5GameActivity fromDesktop = Robolectric.buildActivity(H5GameActivity.class, pinned.get(0).getIntent()).setup().get();
        assertEquals(GAME_URL, shadowOf((WebView) fromDesktop.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theFloatingButtonsGiftsHandACodeOutOncePerSubAccount() {
        H5GameActivity game = panelOfALoggedInGame();
        String subAccount = UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id;
        click(game.getWindow().getDecorView(), "ll_gift");
        Fragment gifts = waitForDialog(game, "GiftPackageDialog");
        View row = AppTestSupport.waitForText(gifts.getView(), "新手礼包");
        // Climbs from the gift's title to the nearest ancestor holding a receive button, which is
        // that gift's row.
        while (find(row, "sy233bt_receive") == null) {
            row = (View) row.getParent();
        }
        TextView button = (TextView) find(row, "sy233bt_receive");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        click(row, "sy233bt_receive");
        // Taking the gift copies its code to the clipboard. The wait covers the round trip to the
        // server.
        waitUntil(() -> clipboard.hasPrimaryClip() && "XS-1001".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        assertEquals("复制", button.getText().toString());
        // sonId records the sub-account that took the code, not the app account.
        assertEquals(subAccount, server.store().find("sdkGiftTakes", "giftCode", "XS-1001").getString("sonId"));

        // taken: the row copies its code again, and no other code is handed out
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        // The clipboard was emptied first, so this code comes from the row again, while the store
        // still holds a single take.
        click(row, "sy233bt_receive");
        assertEquals("XS-1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, server.store().all("sdkGiftTakes").size());
    }

    @Test
    public void aGiftTakenFromItsDetailShowsTakenInTheList() {
        H5GameActivity game = panelOfALoggedInGame();
        String subAccount = UserController.getInstance(game).getUserInfo().getCurrentSubAccount().id;
        // Keeps the list row returned by openGiftDetail, so its button can be checked after the
        // detail takes the gift.
        View row = openGiftDetail(game, "新手礼包");
        Fragment detail = waitForDialog(game, "GiftDetailDialog");
        click(detail.getView(), "领取礼包");
        // The detail's code field fills once the take succeeds on the server.
        waitUntil(() -> "XS-1001".equals(text(detail, "sy233tv_gift_code")));
        assertEquals(subAccount, server.store().find("sdkGiftTakes", "giftCode", "XS-1001").getString("sonId"));
        // the list shows it taken
        assertEquals("复制", ((TextView) find(row, "sy233bt_receive")).getText().toString());
    }

    @Test
    public void aGiftWithNoCodeLeftIsNotOfferedOnItsDetail() {
        // A take of gift 802's only code by another sub-account, so the detail must offer nothing
        // and disable its button.
        server.store().add("sdkGiftTakes", new JSONObject(true).fluentPut("giftId", "802").fluentPut("sonId", "another")
                .fluentPut("giftCode", "XL-2001"));
        H5GameActivity game = panelOfALoggedInGame();
        openGiftDetail(game, "限量礼包");
        TextView button = (TextView) find(waitForDialog(game, "GiftDetailDialog").getView(), "sy233bt_copy");
        assertEquals("已领完", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void gamePaymentTakesCouponAndBalanceAndStaysUnpaid() {
        Fragment charge = chargeFor("G-1001");
        // Both discount fields start with a minus only once the coupon and the balances have come
        // from the server.
        waitUntil(() -> text(charge, "sy233_tv_other_discount").startsWith("-")
                && text(charge, "sy233tv_select_coupon").startsWith("-"));
        // 30 yuan less the 5 yuan coupon, 3 yuan platform money and 12 yuan balance
        assertEquals("30元", text(charge, "sy233tv_item_price"));
        assertEquals("-￥5", text(charge, "sy233tv_select_coupon"));
        assertEquals("-￥15", text(charge, "sy233_tv_other_discount"));
        // Worked: 30 - 5 = 25, then 25 - (3 + 12) = 10 yuan left to pay.
        assertEquals("￥10", text(charge, "sy233tv_need_price"));

        payByAlipay(charge);
        // With no Alipay result set, the payment ends as the user's cancel, and the order stays
        // unpaid.
        waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = server.store().where("orders", Collections.singletonMap("kind", "sdk"));
        assertEquals(1, orders.size());
        // Amounts in the store are in fen: 1000 is the 10 yuan left to pay. vMoney of 1200 is the
        // 12 yuan balance, left untouched.
        assertEquals(1000, orders.get(0).getIntValue("amountPay"));
        assertEquals("unpaid", orders.get(0).getString("status"));
        assertEquals(1200, server.store().byId("users", "1").getIntValue("vMoney"));
    }

    @Test
    public void anAlipayPaymentMarkedPaidAnswersTheGameAndTakesTheDeductions() {
        // A VIP discount of 90 for user 1, shown as 9折, applied after the coupon.
        server.store().add("sdkVip", new JSONObject(true).fluentPut("uid", "1").fluentPut("disVal", 90)
                .fluentPut("disDec", "VIP 9折"));
        // Worked: 30 - 5 = 25, at 90% that is 22.5, and 22.5 - 3 - 12 = 7.5 yuan.
        Fragment charge = chargeFor("G-1003");
        // 30 yuan less the 5 yuan coupon, at 9折, less 3 yuan platform money and 12 yuan balance
        waitUntil(() -> "￥7.5".equals(text(charge, "sy233tv_need_price")));
        // A result is set so the Alipay step returns instead of ending as a cancel. The order
        // stays unpaid until markPaid below.
        PayTask.setTestResult("9000", "");
        payByAlipay(charge);
        waitUntil(() -> server.store().find("orders", "gameOrderId", "G-1003") != null);
        // The server marks the order paid by its trade number, and the app's status query then
        // answers the game.
        server.markPaid(server.store().find("orders", "gameOrderId", "G-1003").getString("tradeNo"));

        // the status query finds it paid: the game has its answer and the dialog closes
        WebView page = (WebView) charge.getActivity().findViewById(R.id.webview);
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb4\""));
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"code\":0"));
        assertFalse(charge.isAdded());
        // the coupon is used, the platform money and the balance are taken
        assertEquals(1, server.store().byId("sdkCoupons", "902").getIntValue("status"));
        assertEquals(0, server.store().byId("users", "1").getIntValue("pMoney"));
        assertEquals(0, server.store().byId("users", "1").getIntValue("vMoney"));
        // the wallet's records list the game's item with the 12 yuan balance and the 7.50 yuan by Alipay,
        // and its detail names the game and the discount
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "fl_my_wallet");
        click(next(MyWalletActivity.class).getWindow().getDecorView(), "toolbar_commit");
        View records = next(TransactionRecordActivity.class).getWindow().getDecorView();
        waitForText(records, "三国小兵 - 60钻石");
        // 19.50 is the 12 yuan balance plus the 7.50 paid by Alipay, shown in a single record.
        assertNotNull(findText(records, "-19.50元"));
        click(records, "三国小兵 - 60钻石");
        View detail = next(TransactionDetailActivity.class).getWindow().getDecorView();
        assertEquals("三国小兵", ((TextView) find(detail, "tv_game_name")).getText().toString());
        assertEquals("VIP 9折", ((TextView) find(detail, "tv_prop_discount")).getText().toString());
    }

    @Test
    public void aCouponFoundByPullingTheListCoversTheRestAndThePayPasswordPays() {
        // Sets the pay password the dialog checks later, stored encoded as the server keeps it.
        server.store().byId("users", "1").put("payPassword", PasswordEncoder.encode("147258"));
        Fragment charge = chargeFor("G-1004");
        Activity game = charge.getActivity();
        waitUntil(() -> "￥10".equals(text(charge, "sy233tv_need_price")));
        // a 15 yuan coupon comes meanwhile: the player pulls the coupon list down to see it
        server.store().add("sdkCoupons", new JSONObject(true).fluentPut("couponId", "905").fluentPut("uid", "1")
                .fluentPut("couponName", "十五元券").fluentPut("couponDesc", "全部游戏可用").fluentPut("reduceMoney", 1500)
                .fluentPut("limitMoney", 0).fluentPut("limitTime", "2030-12-31").fluentPut("useTime", "").fluentPut("status", 0));
        // and one for 40 yuan or more, above this 30 yuan item: the pulled list leaves it out
        server.store().add("sdkCoupons", new JSONObject(true).fluentPut("couponId", "906").fluentPut("uid", "1")
                .fluentPut("couponName", "满四十券").fluentPut("couponDesc", "全部游戏可用").fluentPut("reduceMoney", 800)
                .fluentPut("limitMoney", 4000).fluentPut("limitTime", "2030-12-31").fluentPut("useTime", "").fluentPut("status", 0));
        click(charge.getView(), "sy233ll_coupon");
        Fragment select = waitForDialog(game, "SelectCouponListDialog");
        View refresh = select.getView().findViewById(id("sy233refresh_layout"));
        // A drag from y 20 down to y 400 over 100 ms on the refresh layout pulls the list down,
        // which reloads the coupons from the server.
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        ListView coupons = (ListView) select.getView().findViewById(id("sy233list_view"));
        // the header row, then the three coupons
        waitUntil(() -> coupons.getAdapter().getCount() == 4);
        // Starts after the header at position 1 and walks to coupon 905, so the test does not
        // depend on where it sits among the coupons.
        int position = 1;
        while (!"905".equals(((CouponModel) coupons.getAdapter().getItem(position)).couponId)) {
            position++;
        }
        coupons.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-￥15", text(charge, "sy233tv_select_coupon"));
        // Worked: 30 - 15 = 15, all of it covered by the 3 of platform money and the 12 of
        // balance, which leaves 0.
        assertEquals("￥0", text(charge, "sy233tv_need_price"));

        // nothing is left to pay by Alipay or WeChat: the pay password is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With nothing left to pay, the pay button opens the pay-password dialog instead of an
        // Alipay or WeChat step.
        click(charge.getView(), "sy233bt_pay");
        View password = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView input = (TextView) password.findViewById(R.id.et_dialog_input);
        input.setText("1472");
        click(password, "tv_dialog_confirm");
        // A four-digit entry is refused at once with a toast. The wrong six-digit one needs a
        // wait, because its answer comes later.
        assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
        input.setText("147259");
        click(password, "tv_dialog_confirm");
        waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        input.setText("147258");
        click(password, "tv_dialog_confirm");
        WebView page = (WebView) game.findViewById(R.id.webview);
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"callbackId\":\"cb4\""));
        assertTrue(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"code\":0"));
        JSONObject order = server.store().find("orders", "gameOrderId", "G-1004");
        // The order records the pulled coupon 905 and nothing paid by a third party.
        assertEquals("905", order.getString("couponId"));
        assertEquals(0, order.getIntValue("payType"));
        assertEquals(0, order.getIntValue("amountPay"));
        // paid from his own money: the coupon is used, the platform money and the balance are taken
        assertEquals(1, server.store().byId("sdkCoupons", "905").getIntValue("status"));
        assertEquals(0, server.store().byId("users", "1").getIntValue("pMoney"));
        assertEquals(0, server.store().byId("users", "1").getIntValue("vMoney"));
    }

    @Test
    public void theCouponListGoesBackToThePaymentWhichStaysOpen() {
        Fragment charge = chargeFor("G-1005");
        // once its coupons have come, as a player sees them
        waitUntil(() -> text(charge, "sy233tv_select_coupon").startsWith("-"));
        click(charge.getView(), "sy233ll_coupon");
        Fragment select = waitForDialog(charge.getActivity(), "SelectCouponListDialog");
        // no close button, which would close the payment beneath and leave the game unanswered
        assertFalse(select.getView().findViewById(id("close")).isShown());
        // Back closes only the coupon list. The charge dialog stays added, so the game's pay call
        // can still be answered.
        click(select.getView(), "back");
        waitUntil(() -> !select.isAdded());
        assertTrue(charge.isAdded());
    }

    @Test
    public void agreementOpensFromTheSettingsAboutPage() {
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        click(root, "cl_setting");
        click(next(SettingActivity.class).getWindow().getDecorView(), "rl_about");
        click(next(AboutActivity.class).getWindow().getDecorView(), "bt_privacy1");
        ShowH5Activity agreement = next(ShowH5Activity.class);
        WebView document = (WebView) agreement.findViewById(R.id.web_view);
        // The agreement URL is compared exactly, query included, and the page must show its title
        // text.
        assertEquals("http://d.gamebox.example/doc/agreement.html?v=2", shadowOf(document).getLastLoadedUrl());
        assertNotNull(hasText(agreement.getWindow().getDecorView(), "服务条款"));
    }

    @Test
    public void aWalletPageOpensItsLinkInTheBrowser() {
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        click(root, "fl_my_wallet");
        click(next(MyWalletActivity.class).getWindow().getDecorView(), "cl_platform_currency");
        WebView wallet = (WebView) next(PlatformCurrencyActivity.class).findViewById(R.id.web_view);
        // openBroeser is called directly on the page's JS interface, as the wallet page's script
        // would. The browser must then load that URL with the given title.
        String rules = "http://app.example/static/homePop/rules.html";
        ((WebJsInterface) shadowOf(wallet).getJavascriptInterface("jsInterface")).openBroeser(rules, "规则");
        BrowserActivity browser = next(BrowserActivity.class);
        assertEquals(rules, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertNotNull(hasText(browser.getWindow().getDecorView(), "规则"));
    }

    @Test
    public void sharingAGameSaysWhenWeChatIsMissing() {
        GameDetailActivityNew detail = GameDetailJobsTest.openGame(startApp(), "星海远征");
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> find(root, "fl_share") != null);
        click(root, "fl_share");
        // The share panel is a popup in its own window, so it is searched through the window
        // manager's root views.
        View wx = inPopup(R.id.wx);
        assertNotNull("share panel", wx);
        wx.performClick();
        ShareToTencent share = next(ShareToTencent.class);
        // The share page gets the game's web URL, which ends in the game's id 101.
        assertTrue(share.getIntent().getStringExtra("webUrl").endsWith("/game/101.html"));
        // it has no page of its own: the game's page stays seen under its waiting dialog
        assertTrue(share.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        waitUntil(share::isFinishing);
        assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        // closed (turned or backed out of) while its icon is still on its way: no crash
        click(root, "fl_share");
        // Locking the store holds back the server's reply until the block ends. destroy therefore
        // runs while the icon request is still pending.
        synchronized (server.store()) { // the server answers once it is closed
            inPopup(R.id.wx).performClick();
            Robolectric.buildActivity(ShareToTencent.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().destroy();
        }
        // offline, with neither the game's icon nor the share icon to be had, it ends the same, and
        // its icon thread (a callback's) ends without a crash, which would end the app
        Throwable[] crash = new Throwable[1];
        // Records an uncaught exception from any thread, so the test can assert that none
        // happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // With the server stopped, both icon downloads fail.
        server.stop();
        ShadowToast.reset();
        click(root, "fl_share");
        inPopup(R.id.wx).performClick();
        ShareToTencent offline = next(ShareToTencent.class);
        waitUntil(offline::isFinishing);
        assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        // Reads the callback manager's private background pool, so the test can wait until every
        // task given to it has run.
        ThreadPoolExecutor callbacks = ReflectionHelpers.getField(CallbackManager.getInstance(), "background");
        // The completed count equals the task count once the pool is idle, including the icon
        // thread that failed offline.
        waitUntil(() -> callbacks.getCompletedTaskCount() == callbacks.getTaskCount());
        assertNull(crash[0]);
    }

    /** The ranking row of the H5 game, from the feed's ranking entry. */
    private static View rankingRow(HomeActivity home) {
        click(home.getWindow().getDecorView(), "ll_top");
        View root = next(GameTopPagerActivity.class).findViewById(android.R.id.content);
        waitUntil(() -> hasText(root, "三国小兵") != null);
        // Found by the game's name, then walked up to the ancestor holding bt_download, the row's
        // start button.
        View row = PointsTestSupport.rowOf(hasText(root, "三国小兵"), R.id.bt_download);
        return row;
    }

    private static H5GameActivity openH5Game(HomeActivity home) {
        View row = rankingRow(home);
        // On this H5 game's row the button starts the game, so the next activity is
        // H5GameActivity.
        row.findViewById(R.id.bt_download).performClick();
        return next(H5GameActivity.class);
    }

    /** 小鱼 in the H5 game, logged in to it, with its floating panel open. */
    private H5GameActivity panelOfALoggedInGame() {
        login("13800000001", "123456");
        H5GameActivity game = openH5Game(startApp());
        loginGame(game, (WebView) game.findViewById(R.id.webview));
        // Waits the same half second as the other tests before tapping the floating button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.tap(game.findViewById(R.id.iv_floatingButton));
        return game;
    }

    /** 小鱼 in the logged-in H5 game, whose page asks to pay 30 yuan for this order: the charge dialog. */
    private Fragment chargeFor(String gameOrderId) {
        login("13800000001", "123456");
        home = startApp();
        H5GameActivity game = openH5Game(home);
        WebView page = (WebView) game.findViewById(R.id.webview);
        loginGame(game, page);
        // The price is in fen, so 3000 is the 30 yuan item. The payment tests later wait for this
        // call's cb4 answer.
        call(page, "pay", "cb4", "{\"gameOrderId\":\"" + gameOrderId
                + "\",\"price\":\"3000\",\"itemCode\":\"gem60\",\"itemName\":\"60钻石\"}");
        return waitForDialog(game, "GameChargeDialog");
    }

    /** The panel's gift list, and the detail of the gift of this name opened from its row; that row. */
    private static View openGiftDetail(H5GameActivity game, String name) {
        click(game.getWindow().getDecorView(), "ll_gift");
        View row = AppTestSupport.waitForText(waitForDialog(game, "GiftPackageDialog").getView(), name);
        // Climbs to the ListView's direct child, because performItemClick needs the list's own
        // child view and its position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row;
    }

    /** Pays what the charge dialog asks by Alipay, confirming the amount. */
    private static void payByAlipay(Fragment charge) {
        click(charge.getView(), "sy233iv_alipay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(charge.getView(), "sy233bt_pay");
        // Confirms the amount in the latest dialog, the one the pay button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    /** The page sets up the SDK and logs in; the player picks his first sub-account. Its id. */
    private String loginGame(H5GameActivity game, WebView page) {
        call(page, "init", "cb1", "{\"appKey\":\"appkey-105\"}");
        call(page, "login", "cb2", "{}");
        Fragment subAccounts = waitForDialog(game, "SubAccountDialog");
        GridView grid = (GridView) subAccounts.getView().findViewById(id("gv_sub_account"));
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Reads the store's first sub-account of user 1 before the click, as grid position 0 is
        // expected to be that one.
        JSONObject own = server.store().where("subAccounts", Collections.singletonMap("parentId", "1")).get(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Returns only once the dialog is gone, so callers continue from the game with its login
        // answered.
        waitUntil(() -> !subAccounts.isAdded());
        return own.getString("id");
    }

    /** The page's call over the JS bridge ("SYAPI".call); the last answer the page got. */
    private static String call(WebView page, String method, String callbackId, String parameters) {
        // The bridge object comes from the WebView shadow, and its call method is reached by
        // reflection because its type is not referenced here.
        Object bridge = shadowOf(page).getJavascriptInterface("SYAPI");
        try {
            Method call = bridge.getClass().getMethod("call", String.class);
            call.setAccessible(true);
            // The JSON envelope is built by hand. parameters is inserted raw, so callers must pass
            // valid JSON.
            call.invoke(bridge, "{\"methodName\":\"" + method + "\",\"callbackId\":\"" + callbackId
                    + "\",\"parameters\":" + parameters + "}");
        } catch (Exception e) {
            // Reflection failures become assertion failures that carry the cause.
            throw new AssertionError(e);
        }
        // Idles the main looper so a reply posted there reaches the WebView. A reply that comes
        // later is not in the returned string, which is why some tests use waitUntil on the last
        // script instead.
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }

    private static Fragment waitForDialog(Activity activity, String tag) {
        // Waits for both the fragment and its view, since callers read views from it right away.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static int id(String name) {
        // Resolves a view id by name in the app's package, used for the SDK dialogs' views, which
        // these tests name only as strings.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.drararia.sy233");
    }

    private static String text(Fragment fragment, String name) {
        return ((TextView) fragment.getView().findViewById(id(name))).getText().toString();
    }

    /** The shown view with this id in a window of its own (a popup), or null. */
    private static View inPopup(int id) {
        // WindowManagerGlobal's private list holds the root view of each window, popups included.
        // The first shown match is returned.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
