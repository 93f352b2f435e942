/*
 * Robolectric tests that drive the mystery-box screens against a local AppServer, started fresh
 * for each test and logged in as an account that holds 300 coins. Each test moves from screen to
 * screen by building the activity named in the intent the previous screen started. It then checks
 * both the texts on screen and what the server stored: orders, coin balances and ranking.
 * openBuyingPage is the shared route into the buying page and checks its one-draw defaults. The
 * PayTask result is cleared around every test so that a payment answer set in one test does not
 * reach the next.
 */
package com.drararia.sy233.home.unknowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.wallet.WalletTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * Job 4: the mystery box: the box page with the user's standing (UnknowBoxActivity), buying 1, 5
 * or 10 draws with their chances (UnknowBoxPayActivity): unpaid as the payment answers; a paid
 * order's draws and coins (UnknowBoxPaySuccessActivity), the ranking (UnknowBoxTopActivity); and
 * a paid order not drawn yet reopens its draws from the box page. No screen of the app starts
 * UnknowBoxActivity, so these open it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MysteryBoxTest {

    /**
     * Holds the orders, users and box settings that the assertions read; stopped in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Animations off, as a device may have them: the box page pulses its button without end.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        server = AppTestSupport.startServer();
        // With the result left null, the tests here see the payment end in the cancel toast
        // "用户中途取消".
        PayTask.setTestResult(null, null);
        AppTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // aPaidOrdersDrawsAreShownCreditedAndRanked sets "9000"; clearing it again keeps it from
        // carrying into a later test.
        PayTask.setTestResult(null, null);
        server.stop();
    }

    /** The box page, and its buying page opened from it once the page has loaded. */
    private UnknowBoxPayActivity openBuyingPage() {
        // setup() takes the activity through create, start and resume, so its requests to the
        // server are already sent.
        UnknowBoxActivity box = Robolectric.buildActivity(UnknowBoxActivity.class).setup().get();
        View page = box.getWindow().getDecorView();
        // The balance text only appears once the page has loaded, so clicking earlier could open
        // the buying page without its data.
        AppTestSupport.waitForText(page, "我的平台币:300");
        assertEquals("未上榜", ((TextView) box.findViewById(R.id.tv_top)).getText().toString());
        box.findViewById(R.id.bt_open).performClick();
        Intent next = shadowOf(box).getNextStartedActivity();
        // The started intent is passed on so the buying page gets whatever extras the box page put
        // in it.
        UnknowBoxPayActivity pay = Robolectric.buildActivity(UnknowBoxPayActivity.class, next).setup().get();
        TextView payButton = (TextView) pay.findViewById(R.id.tv_pay);
        // The price comes from the server, so this waits for the default one-draw price before
        // reading the chance and the 600-coin floor.
        AppTestSupport.waitUntil(() -> payButton.getText().toString().equals("¥6.00"));
        assertEquals("25.0%概率获得额外奖励", ((TextView) pay.findViewById(R.id.tv_probability)).getText().toString());
        assertEquals("保底送600个平台币", ((TextView) pay.findViewById(R.id.tv_min_pcoin)).getText().toString());
        return pay;
    }

    @Test
    public void tenDrawsAreOrderedWithTheirChanceAndTheUnpaidAnswerIsShown() {
        UnknowBoxPayActivity pay = openBuyingPage();
        pay.findViewById(R.id.tv_count_10).performClick();
        // Ten draws at ¥6.00 each come to ¥60.00, and the chance rises from 25% to 75%.
        assertEquals("¥60.00", ((TextView) pay.findViewById(R.id.tv_pay)).getText().toString());
        assertEquals("75.0%概率获得额外奖励", ((TextView) pay.findViewById(R.id.tv_probability)).getText().toString());
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();

        AppTestSupport.waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = WalletTestSupport.orders(server, "box");
        assertEquals(1, orders.size());
        // The amount is kept in cents: ¥60.00 × 100 = 6000.
        assertEquals(6000, orders.get(0).getIntValue("txAmount"));
        assertEquals(10, orders.get(0).getIntValue("drawCounts"));
        assertEquals("unpaid", orders.get(0).getString("status"));
        // An unpaid order leaves the 300 coins untouched.
        assertEquals(300, WalletTestSupport.userMoney(server, "1", "pMoney"));
    }

    @Test
    public void aPaidOrdersDrawsAreShownCreditedAndRanked() {
        // Stores a seed in the box settings before the order is placed.
        server.store().all("boxSettings").add(new JSONObject().fluentPut("seed", 42));
        // "9000" makes the payment answer succeed, so the page waits for the server to report the
        // order paid.
        PayTask.setTestResult("9000", "");
        UnknowBoxPayActivity pay = openBuyingPage();
        pay.findViewById(R.id.tv_count_5).performClick();
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // The order only exists once the click's request has reached the server, and only then can
        // its tradeNo be read.
        AppTestSupport.waitUntil(() -> !WalletTestSupport.orders(server, "box").isEmpty());
        final String tradeNo = WalletTestSupport.orders(server, "box").get(0).getString("tradeNo");
        server.markPaid(tradeNo);

        // After the server marks the order paid, the buying page closes and starts the draws page
        // with the order number and draw count.
        AppTestSupport.waitUntil(() -> pay.isFinishing());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(tradeNo, next.getStringExtra(UnknowBoxPaySuccessActivity.EXTRA_TX_NUMBER));
        assertEquals(5, next.getIntExtra(UnknowBoxPaySuccessActivity.EXTRA_DRAW_COUNTS, 0));
        UnknowBoxPaySuccessActivity draws = Robolectric.buildActivity(UnknowBoxPaySuccessActivity.class, next).setup().get();
        TextView total = (TextView) draws.findViewById(R.id.tv_all_pcoin);
        AppTestSupport.waitUntil(() -> total.getText().toString().startsWith("获得"));
        int coins = server.store().byId("orders", tradeNo).getIntValue("totalPcoin");
        // Five draws with a 600-coin floor each give at least 5 × 600 = 3000 coins.
        assertTrue(coins >= 3000);
        assertEquals("获得" + coins + "个平台币", total.getText().toString());
        assertEquals(5, ((RecyclerView) draws.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The drawn coins are added to the starting 300.
        assertEquals(300 + coins, WalletTestSupport.userMoney(server, "1", "pMoney"));

        UnknowBoxTopActivity top = Robolectric.buildActivity(UnknowBoxTopActivity.class).setup().get();
        View page = top.getWindow().getDecorView();
        // The ranking lists the logged-in user's name next to the coins just won.
        AppTestSupport.waitForText(page, "小鱼");
        assertTrue(AppTestSupport.findText(page, coins + "个平台币") != null);
    }

    @Test
    public void aPaidOrderNotDrawnYetReopensItsDrawsFromTheBoxPage() {
        UnknowBoxPayActivity pay = openBuyingPage();
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        AppTestSupport.waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        String tradeNo = WalletTestSupport.orders(server, "box").get(0).getString("tradeNo");
        // The order is paid on the server, but the draws page was never opened for it, so its
        // draws are still pending.
        server.markPaid(tradeNo);

        UnknowBoxActivity box = Robolectric.buildActivity(UnknowBoxActivity.class).setup().get();
        // On load, the box page starts the draws page by itself for the pending one-draw order.
        AppTestSupport.waitUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        Intent next = shadowOf(box).getNextStartedActivity();
        assertEquals(UnknowBoxPaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tradeNo, next.getStringExtra(UnknowBoxPaySuccessActivity.EXTRA_TX_NUMBER));
        assertEquals(1, next.getIntExtra(UnknowBoxPaySuccessActivity.EXTRA_DRAW_COUNTS, 0));
    }

    @Test
    public void theBuyButtonOrdersNothingWhenTheChancesCouldNotBeRead() {
        // Only the first request for the chances fails.
        server.refuseOnce("/app/mysterbox/v16/probabilityValue");
        UnknowBoxActivity box = Robolectric.buildActivity(UnknowBoxActivity.class).setup().get();
        AppTestSupport.waitForText(box.getWindow().getDecorView(), "我的平台币:300");
        box.findViewById(R.id.bt_open).performClick();
        UnknowBoxPayActivity pay = Robolectric.buildActivity(UnknowBoxPayActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        AppTestSupport.tap(pay.findViewById(R.id.tv_pay));
        AppTestSupport.settle();
        // Without the chances, pressing pay must not create an order on the server.
        assertTrue(WalletTestSupport.orders(server, "box").isEmpty());
    }
}
