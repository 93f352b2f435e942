package com.drararia.sy233.home.transaction.drawmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 4: cash. The seller adds a withdrawal account (his name must be 2 to 25 Chinese
 * characters), withdraws within his balance and sees the result; he can remove the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1800dp")
public class CashTest {

    private static final String NAME_RULE = "姓名为2-25位中文";

    private AppServer server;

    @Before
    public void setUp() {
        server = TradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSellerAddsAnAccountAndWithdrawsWithinHisBalance() {
        TradeTestSupport.login("13800000001", "123456");
        GetCashActivity cash = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        View page = cash.findViewById(android.R.id.content);
        TradeTestSupport.waitForText(page, "可提现余额 12.00元");

        cash.findViewById(R.id.rl_add_ali_account).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(cash).getNextStartedActivityForResult();
        GetCashAccountListActivity list = Robolectric.buildActivity(GetCashAccountListActivity.class, toList.intent).setup().get();
        TradeTestSupport.waitForText(list.findViewById(android.R.id.content), "立即添加").performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        EditGetCashActivity edit = Robolectric.buildActivity(EditGetCashActivity.class, toEdit).setup().get();

        ((EditText) edit.findViewById(R.id.et_input_cash_account)).setText("xiaoyu@example.com");
        EditText name = edit.findViewById(R.id.et_input_cash_name);
        name.setText("王");
        edit.findViewById(R.id.tv_sms_code).performClick();
        TradeTestSupport.waitUntil(() -> server.issuedCode("13800000001") != null);
        ((EditText) edit.findViewById(R.id.et_input_sms_code)).setText(server.issuedCode("13800000001"));
        edit.findViewById(R.id.tv_commit).performClick();
        assertEquals(NAME_RULE, ShadowToast.getTextOfLatestToast());
        name.setText("王小鱼");
        edit.findViewById(R.id.tv_commit).performClick();
        TradeTestSupport.waitUntil(edit::isFinishing);
        assertEquals("王小鱼", server.store().find("withdrawAccounts", "uid", "1").getString("realName"));

        // back on the withdrawal page: the account, then an amount over the balance and one within it
        TradeTestSupport.waitForText(page, " | xiaoyu@example.com");
        EditText amount = cash.findViewById(R.id.et_input_cash);
        amount.setText("20");
        assertEquals("余额不足", ((TextView) cash.findViewById(R.id.tv_cash_count)).getText().toString());
        amount.setText("10");
        assertEquals("扣除￥2.00元手续费", ((TextView) cash.findViewById(R.id.tv_cash_count)).getText().toString());
        cash.findViewById(R.id.tv_true_cash).performClick();
        TradeTestSupport.waitUntil(cash::isFinishing);
        Intent done = shadowOf(cash).getNextStartedActivity();
        assertEquals(GetCashSuccessActivity.class.getName(), done.getComponent().getClassName());
        GetCashSuccessActivity success = Robolectric.buildActivity(GetCashSuccessActivity.class, done).setup().get();
        View result = success.findViewById(android.R.id.content);
        TradeTestSupport.waitForText(result, "¥10");
        TradeTestSupport.waitForText(result, "¥8");
        assertEquals(200, server.store().byId("users", "1").getIntValue("vMoney"));
    }

    @Test
    public void theSellerRemovesHisAccount() {
        TradeTestSupport.login("13800000002", "654321");
        GetCashAccountListActivity list = Robolectric.buildActivity(GetCashAccountListActivity.class).setup().get();
        TradeTestSupport.waitForText(list.findViewById(android.R.id.content), " | aqiang@example.com");
        list.findViewById(R.id.iv_edit).performClick();
        EditGetCashActivity edit = Robolectric.buildActivity(EditGetCashActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("王阿强", ((EditText) edit.findViewById(R.id.et_input_cash_name)).getText().toString());
        edit.findViewById(R.id.toolbar_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TradeTestSupport.waitUntil(edit::isFinishing);
        assertNull(server.store().find("withdrawAccounts", "uid", "2"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
