/*
 * Tests the month card flow against a local AppServer that is started fresh for each test and
 * stopped after it. The logged-in user picks the 30-day card through the shared
 * chooseThirtyDayCard helper, and each test then presses pay. The unpaid test checks the stored
 * order and that no card exists. The paid test marks the order paid on the server, then follows
 * the success page, the coupon record, the card's end time and the record page. PayTask's test
 * result is reset around every test so that one test's result does not carry into the next.
 */
package com.drararia.sy233.home.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.wallet.WalletTestSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 3: the month card: the cards on sale and the user's card (BuyVipActivity), the choice of a
 * card and its payment (PayVipActivity): unpaid as the payment answers, and, once the test marks
 * the order paid, the success page with the days added, the card's coupon received and the
 * purchase in the record (VipRecordActivity). No screen of the app starts BuyVipActivity, so these
 * open it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCardTest {

    /**
     * Holds the running server; the tests read and change its store directly to check what the app
     * sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // The PayTask test result is static, so it is cleared before the test and again in
        // tearDown to stop a result set by one test leaking into another.
        PayTask.setTestResult(null, null);
        // BuyVipActivity shows the logged-in user's nickname, so the login must come before any
        // activity is built.
        AppTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        PayTask.setTestResult(null, null);
        server.stop();
    }

    /** BuyVipActivity with its cards shown, and PayVipActivity opened from it with the 30-day card chosen. */
    private PayVipActivity chooseThirtyDayCard() {
        // The card list arrives asynchronously, so the test waits for the 30-day card's name
        // before checking the other views.
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        View page = buy.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "30天月卡");
        assertEquals("小鱼", ((TextView) buy.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("未购买月卡或已过期", ((TextView) buy.findViewById(R.id.tv_vip_time)).getText().toString());
        assertTrue(AppTestSupport.findText(page, "星海远征5元代金券") != null);

        buy.findViewById(R.id.bt_buy_now).performClick();
        // Robolectric only records the started intent, so PayVipActivity is built from that intent
        // to keep whatever extras BuyVipActivity put in it.
        Intent next = shadowOf(buy).getNextStartedActivity();
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, next).setup().get();
        TextView payButton = (TextView) pay.findViewById(R.id.tv_pay);
        assertEquals("支付¥6", payButton.getText().toString());
        pay.findViewById(R.id.rl_vip30).performClick();
        // The page opens priced at ¥6, and tapping rl_vip30 switches both the price and the days
        // text to the 30-day card.
        assertEquals("支付¥25", payButton.getText().toString());
        assertEquals("月卡有效期+30天", ((TextView) pay.findViewById(R.id.tv_pay_days)).getText().toString());
        pay.findViewById(R.id.ll_alipay).performClick();
        return pay;
    }

    @Test
    public void aChosenCardIsOrderedAndTheUnpaidAnswerIsShown() {
        PayVipActivity pay = chooseThirtyDayCard();
        pay.findViewById(R.id.tv_pay).performClick();

        // The order request runs asynchronously; with no PayTask result set, the payment answers
        // with the cancel toast checked here.
        AppTestSupport.waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = WalletTestSupport.orders(server, "vip");
        assertEquals(1, orders.size());
        // Amounts are stored in fen: ¥25 × 100 = 2500.
        assertEquals(2500, orders.get(0).getIntValue("txAmount"));
        assertEquals("unpaid", orders.get(0).getString("status"));
        // No vipCards row is written while the order stays unpaid.
        assertTrue(server.store().all("vipCards").isEmpty());
    }

    @Test
    public void aPaidCardAddsItsDaysGivesItsCouponAndIsRecorded() {
        // Set before the pay click so the payment answers with this result instead of the cancel.
        PayTask.setTestResult("9000", "");
        PayVipActivity pay = chooseThirtyDayCard();
        pay.findViewById(R.id.tv_pay).performClick();
        // markPaid needs the order's tradeNo, so the test waits until the order exists in the
        // store.
        AppTestSupport.waitUntil(() -> !WalletTestSupport.orders(server, "vip").isEmpty());
        server.markPaid(WalletTestSupport.orders(server, "vip").get(0).getString("tradeNo"));

        AppTestSupport.waitUntil(() -> pay.isFinishing());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(VipPaySuccessActivity.class.getName(), next.getComponent().getClassName());
        VipPaySuccessActivity success = Robolectric.buildActivity(VipPaySuccessActivity.class, next).setup().get();
        assertEquals("有效期+30天", ((TextView) success.findViewById(R.id.tv_all_pcoin)).getText().toString());
        final Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("uid", "1");
        coupon.put("couponId", "cp1");
        // The card's coupon, cp1, must show up as a record for user 1; the record is written
        // asynchronously after the payment.
        AppTestSupport.waitUntil(() -> !server.store().where("couponRecords", coupon).isEmpty());
        long end = server.store().find("vipCards", "uid", "1").getLongValue("endTime");
        // The card should end 30 days from now: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, within
        // one minute of tolerance.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 30L * 24 * 3600 * 1000) < 60000);

        // A new BuyVipActivity reloads the user's card, so its time text changes from the no-card
        // message to the end date.
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> ((TextView) buy.findViewById(R.id.tv_vip_time)).getText().toString().startsWith("月卡有效期："));
        buy.findViewById(R.id.tv_vip_record).performClick();
        VipRecordActivity records = Robolectric.buildActivity(VipRecordActivity.class,
                shadowOf(buy).getNextStartedActivity()).setup().get();
        View page = records.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "30天月卡");
        assertTrue(AppTestSupport.findText(page, "¥25.00") != null);
    }
}
