/*
 * Robolectric tests for the two recharge screens, run against a local AppServer that each test
 * starts and stops, with the 13800000001 account logged in. The canned Alipay answer is cleared
 * both before and after each test so that no answer carries over. The WeChat test fills an amount,
 * picks WeChat and pays, then counts the recharge orders on the server. The other-account test
 * sets Alipay to answer success and fills the second page of the pager. It then waits for the
 * order, marks it paid through the server and checks the popup and both users' balances.
 */
package com.drararia.sy233.home.usercenter.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The rules of a recharge (RechargeActivity; RechargeTwoActivity, which no screen of the app
 * starts) that WalletJobsTest's unpaid recharge rests on: WeChat without the WeChat app makes no
 * order; an order the test marks paid ends in the recharge's detail and a higher balance, of the
 * account it was for. Balances change only on paid orders.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // Clear any canned Alipay answer before the login, so this test starts from none.
        PayTask.setTestResult(null, null);
        AppTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Cleared again on the way out because PayTask's test result is held statically, and a
        // success answer set here would reach the next test in the same run.
        PayTask.setTestResult(null, null);
        server.stop();
    }

    @Test
    public void weChatWithoutTheWeChatAppMakesNoOrder() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled and clicked.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_input)).setText("10");
        // The pay method is chosen before tv_pay is clicked, so the payment goes the WeChat way.
        recharge.findViewById(R.id.ll_wx_pay).performClick();
        recharge.findViewById(R.id.tv_pay).performClick();

        // Pay works asynchronously, so the test polls for the toast rather than checking it at
        // once; no order may be placed before it.
        AppTestSupport.waitUntil(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // only the seeded recharge that gave 小鱼 his balance
        assertEquals(1, WalletTestSupport.orders(server, "recharge").size());
    }

    @Test
    public void aRechargeForAnotherAccountRaisesHisBalanceOnceItIsPaid() {
        // Alipay answers with result status 9000, which the Alipay SDK reports for a successful
        // payment; the order itself still stays unpaid on the server until markPaid.
        PayTask.setTestResult("9000", "");
        RechargeTwoActivity recharge = Robolectric.buildActivity(RechargeTwoActivity.class).setup().get();
        ViewPager pager = (ViewPager) recharge.findViewById(R.id.view_pager);
        // The page at index 1 is the one with a phone field, where a recharge is made for another
        // account.
        pager.setCurrentItem(1);
        // The page's views are reached through the adapter's fragments list, since the fragment's
        // view holds the inputs.
        View page = ((RechargeTwoActivity.WalletPagerAdapter) pager.getAdapter()).fragments.get(1).getView();
        ((EditText) page.findViewById(R.id.et_input_phone)).setText("13800000002");
        ((EditText) page.findViewById(R.id.et_input_money)).setText("20");
        page.findViewById(R.id.ll_ali_pay).performClick();
        page.findViewById(R.id.tv_pay).performClick();

        // The order is created asynchronously after the click, so the test waits until the server
        // lists one of type rechargeOther.
        AppTestSupport.waitUntil(() -> !WalletTestSupport.orders(server, "rechargeOther").isEmpty());
        JSONObject order = WalletTestSupport.orders(server, "rechargeOther").get(0);
        // The order belongs to uid 2, the account of the phone typed in, not to the logged-in uid
        // 1.
        assertEquals("2", order.getString("forUid"));
        // Before payment the order alone leaves uid 2's balance at zero.
        assertEquals(0, WalletTestSupport.userMoney(server, "2", "vMoney"));
        // Marking the order paid on the server is what lets the app's payment check succeed and
        // show its popup.
        server.markPaid(order.getString("tradeNo"));
        AppTestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("13800000002", ((TextView) popup.getContentView().findViewById(R.id.tv_account)).getText().toString());
        // Amounts are kept in hundredths: the 20 entered becomes 20 × 100 = 2000 for uid 2, while
        // uid 1 keeps its seeded 1200 (shown elsewhere as 12.00).
        assertEquals(2000, WalletTestSupport.userMoney(server, "2", "vMoney"));
        assertEquals(1200, WalletTestSupport.userMoney(server, "1", "vMoney"));
    }
}
