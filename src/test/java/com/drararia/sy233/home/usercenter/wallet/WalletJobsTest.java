/*
 * End-to-end Robolectric tests that begin at HomeActivity and move screen to screen with the
 * AppTestSupport helpers. Those helpers click a view by id name or text, take the next started
 * activity with next(...) and poll a condition with waitUntil. Each test gets its own AppServer
 * and logs in as 13800000001, and one test logs in again as 13800000002. Assertions compare what
 * the screens show with server state, read through WalletTestSupport or the server's store.
 * Payment outcomes are controlled in two places: PayTask.setTestResult sets the Alipay answer, and
 * server.markPaid turns a server order to paid.
 */
package com.drararia.sy233.home.usercenter.wallet;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.findText;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.buyer.TransSureOrderActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.utils.WebJsInterface;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.AppServer;
import trade.TradeFragment;

/**
 * The wallet jobs from the app's start, as a user reaches them through the me tab: the wallet
 * with the agency coins of each game and the platform coins with their records (a new user's
 * coins claimed once), recharging the balance and paying a traded account by Alipay, whose
 * payments answer unpaid until the test marks their orders paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        // No canned Alipay answer at the start, so the first Alipay payment in a test gets no
        // success result.
        PayTask.setTestResult(null, null);
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWalletShowsTheUsersMoneyCoinsAndRecords() {
        // The wallet is reached through the me tab, and the test keeps the activity for later
        // checks after the screens above it close.
        MyWalletActivity wallet = openWallet(startApp());
        View page = wallet.getWindow().getDecorView();
        // The balance loads asynchronously: the seeded 1200 hundredths shows as 12.00元.
        waitUntil(() -> "12.00元".equals(text(page, R.id.tv_balance_num)));
        // 300 platform coins count as 300 / 100 = 3.00元, with the coin count in brackets.
        assertEquals("3.00元（300个）", text(page, R.id.tv_platform_currency_num));
        assertEquals("500", text(page, R.id.tv_points_num));

        click(page, "cl_proxy_currency");
        View coins = next(ProxyCurrencyActivity.class).getWindow().getDecorView();
        // waitForText returns the game's row once the list has loaded, and the click goes to that
        // view.
        click(waitForText(coins, "星海远征"), "星海远征");
        View coinRecords = next(ProxyCurrencyRecordActivity.class).getWindow().getDecorView();
        waitForText(coinRecords, "游戏内消费");
        assertNotNull(findText(coinRecords, "+30.00元"));

        // page is still the wallet's own view, so this clicks the platform-coin entry of the
        // wallet under the screens opened before.
        click(page, "cl_platform_currency");
        PlatformCurrencyActivity platform = next(PlatformCurrencyActivity.class);
        WebView web = platform.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        // the page loads half a second after the screen attaches its script interface
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> "http://app.example/static/homePop/earnBalance.html".equals(shadowWeb.getLastLoadedUrl()));
        // the page finishes loading; with the page data it is rendered
        shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        // After the page finishes, the app loads a javascript:renderPage(...) URL carrying the
        // page data as JSON, which the next line reads.
        waitUntil(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:renderPage("));
        assertTrue(shadowWeb.getLastLoadedUrl().contains("\"pMoney\":300"));

        // The toolbar action of the platform-coin screen opens the records list.
        click(platform.getWindow().getDecorView(), "toolbar_commit");
        View records = next(TransactionRecordActivity.class).getWindow().getDecorView();
        TextView record = waitForText(records, "新用户领取平台币");
        assertNotNull(findText(records, "+300个"));
        // the list lets through no click within a second of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The record is clicked only after that second has passed, so the click is not dropped.
        click(record, "新用户领取平台币");
        View detail = next(TransactionDetailActivity.class).getWindow().getDecorView();
        waitForText(detail, "平台币赠送");
        assertNotNull(findText(detail, "300个"));
    }

    @Test
    public void aNewUserClaimsThePlatformCoinsOfItsPageOnce() {
        // 阿强 has his phone bound and has not had the new user's coins
        login("13800000002", "654321");
        MyWalletActivity wallet = openWallet(startApp());
        click(wallet.getWindow().getDecorView(), "cl_platform_currency");
        PlatformCurrencyActivity platform = next(PlatformCurrencyActivity.class);
        WebView web = platform.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        // The same half-second wait as in the previous test, before the page's load is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        waitUntil(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:renderPage("));
        // Before any claim, the page data carries isGet false; after a claim the same field must
        // read true.
        assertTrue(shadowWeb.getLastLoadedUrl().contains("\"isGet\":false"));

        // the page's button
        WebJsInterface page = (WebJsInterface) shadowWeb.getJavascriptInterface("jsInterface");
        // The script interface method is called directly, as the page's button would call it.
        page.collectPlatformCurrency();
        // The popup fragment tagged pop300 appears only after the claim has been answered.
        waitUntil(() -> platform.getFragmentManager().findFragmentByTag("pop300") != null);
        assertNotNull(findText(platform.getFragmentManager().findFragmentByTag("pop300").getView(), "+300"));
        AppTestSupport.settle();
        // The claim raises uid 2's pMoney from 0 to 300 on the server.
        assertEquals(300, WalletTestSupport.userMoney(server, "2", "pMoney"));
        waitUntil(() -> shadowWeb.getLastLoadedUrl().contains("\"isGet\":true"));
        // the wallet below counts them
        waitUntil(() -> "3.00元（300个）".equals(text(wallet.getWindow().getDecorView(), R.id.tv_platform_currency_num)));

        // once only
        page.collectPlatformCurrency();
        // A second claim is answered to the page through successCallback with code 1 and the
        // message, and the balance below stays 300.
        waitUntil(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:successCallback(1, \"您已经领取过了\")"));
        assertEquals(300, WalletTestSupport.userMoney(server, "2", "pMoney"));
    }

    @Test
    public void anAlipayRechargeStaysUnpaidUntilItsOrderIsMarkedPaid() {
        MyWalletActivity wallet = openWallet(startApp());
        click(wallet.getWindow().getDecorView(), "cl_balance");
        BalanceActivity balance = next(BalanceActivity.class);
        // The balance page shows 12.00 without the unit that the wallet adds.
        waitUntil(() -> "12.00".equals(text(balance.getWindow().getDecorView(), R.id.tv_balance_money)));
        click(balance.getWindow().getDecorView(), "tv_recharge");
        RechargeActivity recharge = next(RechargeActivity.class);
        View page = recharge.getWindow().getDecorView();
        // The preset 50 button fills the amount input with 50, as the next line checks.
        click(page, "tv_money_50");
        assertEquals("50", ((EditText) recharge.findViewById(R.id.et_input)).getText().toString());
        click(page, "ll_ali_pay");
        click(page, "tv_pay");

        // With no canned answer, the Alipay call ends in the cancel toast, but the order has
        // already been made.
        waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        // after the seeded one that gave 小鱼 his balance
        List<JSONObject> orders = WalletTestSupport.orders(server, "recharge");
        // There are two orders: the seeded one at index 0 and this one at index 1.
        assertEquals(2, orders.size());
        // 50 entered becomes 50 × 100 = 5000 hundredths.
        assertEquals(5000, orders.get(1).getIntValue("txAmount"));
        assertEquals("unpaid", orders.get(1).getString("status"));
        assertEquals(1200, WalletTestSupport.userMoney(server, "1", "vMoney"));

        // paid this time: once the order is marked paid, its detail shows and the balance rises
        PayTask.setTestResult("9000", "");
        // The second click makes a third order, at index 2, which is the one marked paid below.
        click(page, "tv_pay");
        waitUntil(() -> WalletTestSupport.orders(server, "recharge").size() == 3);
        // while it waits for the payment, the wait says so
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).isShown()
                && "正在查询支付结果".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipTextView)));
        server.markPaid(WalletTestSupport.orders(server, "recharge").get(2).getString("tradeNo"));
        View detail = AppTestSupport.waitForPopupWith(R.id.tv_amount);
        assertEquals("¥50.00", text(detail, R.id.tv_amount));
        assertEquals("支付宝支付", text(detail, R.id.tv_pay_type));
        // 1200 + 5000 = 6200 hundredths, which the screens below show as 62.00.
        assertEquals(1200 + 5000, WalletTestSupport.userMoney(server, "1", "vMoney"));
        // closing the detail, the balance page shows the new balance, and so does the wallet under it
        click(detail, "tv_sure");
        waitUntil(() -> "62.00".equals(text(balance.getWindow().getDecorView(), R.id.tv_balance_money)));
        waitUntil(() -> "62.00元".equals(text(wallet.getWindow().getDecorView(), R.id.tv_balance_num)));
    }

    @Test
    public void aTradedAccountPaidByAlipayIsBoughtOnceItsOrderIsMarkedPaid() {
        HomeActivity home = startApp();
        // The trade tab is clicked by its label text.
        click(home.getWindow().getDecorView(), "交易");
        RecyclerView list = null;
        // The trade tab's list is found by scanning the home activity's fragments for the
        // TradeFragment.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TradeFragment) {
                list = (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
            }
        }
        // list is assigned inside the loop, so it is not effectively final; this copy lets the
        // lambdas below use it.
        RecyclerView goodsList = list;
        // scrollToText returns the matching text view once the list has loaded and scrolled to it,
        // or null until then.
        waitUntil(() -> AppTestSupport.scrollToText(goodsList, "官方体验号 指定转让") != null);
        View row = AppTestSupport.scrollToText(goodsList, "官方体验号 指定转让");
        // The walk climbs from the text view to the row that is a direct child of the list, so the
        // click lands on the list item.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        GoodsDetailActivity goods = next(GoodsDetailActivity.class);
        waitForText(goods.getWindow().getDecorView(), "官方体验号 指定转让");
        click(goods.getWindow().getDecorView(), "tv_buy");
        AppTestSupport.clickInDialog("tv_popup_agree");
        TransSureOrderActivity sure = next(TransSureOrderActivity.class);
        // The order id comes from the GoodsInfo that the confirm screen was opened with, kept in
        // PublicCache under SURE_ORDER_KEY.
        String orderId = ((GoodsInfo) PublicCache.getInstance().get(TransSureOrderActivity.SURE_ORDER_KEY)).orderId;
        View page = sure.getWindow().getDecorView();
        waitForText(page, "等待付款");
        click(page, "ll_ali_pay");
        // Alipay answers paid (TradeJobsTest has it answer unpaid): once the order is marked paid,
        // the purchase is confirmed
        PayTask.setTestResult("9000", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The order's payRequestTime before paying is kept, so that the click's request can be
        // seen changing it.
        long asked = server.store().byId("orders", orderId).getLongValue("payRequestTime");
        click(page, "tv_pay");
        // paid as the payment starts, before the app asks for the order's state
        waitUntil(() -> server.store().byId("orders", orderId).getLongValue("payRequestTime") != asked);
        server.markPaid(orderId);
        assertEquals("小号购买成功", text(AppTestSupport.waitForPopupWith(R.id.tv_pay_success), R.id.tv_pay_success));
    }

    /** The me tab's wallet entry. */
    private static MyWalletActivity openWallet(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        click(root, "fl_my_wallet");
        return next(MyWalletActivity.class);
    }

    /**
     * Returns null when the id is absent or not a TextView, so the "x".equals(text(...)) checks
     * inside waitUntil stay false instead of throwing.
     */
    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
