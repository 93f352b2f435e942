package com.drararia.sy233.home.points.pointsshop;

import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The points shop: a commodity the points do not reach cannot be exchanged; one they reach is
 * exchanged after a confirm; a delivered one goes through the phone check, the delivery address
 * and the order form. Each exchange takes the points and keeps an order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PointsShopTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CommodityDetailActivity detail(String commodityId, final String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class)
                .putExtra("commodityId", commodityId);
        final CommodityDetailActivity screen = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
        waitUntil(() -> name.equals(((TextView) screen.findViewById(R.id.tv_commodity_name)).getText().toString()));
        return screen;
    }

    @Test
    public void anExchangeTakesThePointsAndIsRefusedWhenTheyAreShort() {
        PointsTestSupport.login("13800000002", "654321");
        PointsTestSupport.refreshPoints();

        TextView refused = (TextView) detail("c1", "蓝牙游戏手柄").findViewById(R.id.tv_exchange);
        assertEquals("啊！积分不够，换不了", refused.getText().toString());
        assertFalse(refused.isEnabled());

        CommodityDetailActivity card = detail("c3", "星海远征加速卡");
        card.findViewById(R.id.tv_exchange).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && PointsTestSupport.findText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        PointsTestSupport.pressInDialog("确定");
        waitUntil(() -> server.store().all("pointsOrders").size() == 1);
        assertEquals(30, server.store().byId("users", "2").getIntValue("points"));
        assertEquals(9, server.store().byId("commodities", "c3").getIntValue("commodityStocks"));
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals(ExchangeSuccessActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeliveredCommodityGoesThroughThePhoneCheckTheAddressAndTheOrder() {
        PointsTestSupport.login("13800000001", "123456");
        PointsTestSupport.refreshPoints();
        CommodityDetailActivity pad = detail("c1", "蓝牙游戏手柄");
        pad.findViewById(R.id.tv_exchange).performClick();
        ShadowActivity shadowPad = shadowOf(pad);
        waitUntil(() -> shadowPad.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult check = shadowPad.getNextStartedActivityForResult();
        assertEquals(VerifyPhoneActivity.class.getName(), check.intent.getComponent().getClassName());

        // the phone check: a code sent to the user's phone and typed in
        final VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, check.intent).setup().get();
        verify.findViewById(R.id.tv_go_retry).performClick();
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        verify.onCodeChanged(server.issuedCode("13800000001"));
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowPad.receiveResult(check.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the order form, and the delivery address it asks for
        Intent orderIntent = shadowPad.getNextStartedActivity();
        assertEquals(CommoditySureOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        final CommoditySureOrderActivity order = Robolectric.buildActivity(CommoditySureOrderActivity.class, orderIntent).setup().get();
        order.findViewById(R.id.tv_sure).performClick();
        assertEquals(0, server.store().all("pointsOrders").size());
        order.findViewById(R.id.ll_address).performClick();
        Intent addressIntent = shadowOf(order).getNextStartedActivityForResult().intent;
        final EditDeliveryAddressActivity address = Robolectric.buildActivity(EditDeliveryAddressActivity.class, addressIntent).setup().get();
        ((EditText) address.findViewById(R.id.et_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) address.findViewById(R.id.et_address_detail)).setText("科技路1号");
        waitUntil(() -> {
            address.findViewById(R.id.rl_area).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            return picker != null && picker.isShowing() && picker.findViewById(R.id.tv_finish) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        assertEquals("北京市北京市东城区", ((TextView) address.findViewById(R.id.tv_area)).getText().toString());
        address.findViewById(R.id.tv_save).performClick();
        waitUntil(address::isFinishing);
        JSONObject saved = server.store().find("deliveryAddresses", "uid", "1");
        assertNotNull(saved);
        assertEquals("科技路1号", saved.getString("addressDetail"));
        shadowOf(order).receiveResult(addressIntent, Activity.RESULT_OK, shadowOf(address).getResultIntent());

        order.findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> server.store().all("pointsOrders").size() == 1);
        JSONObject placed = server.store().all("pointsOrders").get(0);
        assertEquals("c1", placed.getString("commodityId"));
        assertEquals("东城区", placed.getString("county"));
        assertEquals(200, server.store().byId("users", "1").getIntValue("points"));
        waitUntil(order::isFinishing);
    }
}
