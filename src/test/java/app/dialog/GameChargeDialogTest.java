/*
 * Checks the amounts that GameChargeDialog shows, and the order the server stores, for one item
 * price, using a local AppServer under Robolectric. setUp clears the token and initialises
 * UserCenterSdk. openCharge logs in, picks the first sub-account, calls UserCenterSdk.pay and
 * waits until the balance and coupon data have reached the dialog. The test gives user 2 balance,
 * platform money, game money and a coupon, all in fen, then changes the deductions through the
 * sub-dialogs and reads the amount to pay after each change. pay confirms the payment, so the
 * stored SDK order can be compared with the last amount shown.
 */
package app.dialog;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import server.AppServer;
import usercenter.UserCenterSdk;
import util.ClickGuard;
import util.PasswordEncoder;

/**
 * The rule of the amount to pay for a game item (the payment itself runs from the H5 game in
 * H5JobsTest), as the charge dialog shows it and the server accepts it: coupon, then discount
 * (not with game money), then game money, platform money and balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameChargeDialogTest {

    private AppServer server;
    private Activity activity;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("token");
        UserCenterSdk.getInstance().init(RuntimeEnvironment.getApplication(), "appkey-101", "100000");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        UserController.getInstance(activity).logout();
        server.stop();
    }

    @Test
    public void amountToPayFollowsCouponDiscountAndDeductions() throws Exception {
        // 13800000002 has a 9折 discount; he gets 5 yuan balance, 2 platform, 10 game money and a 10 yuan coupon.
        JSONObject user = server.store().byId("users", "2");
        // vMoney is the balance (500 fen, 5 yuan), pMoney is platform money (200 fen, 2 yuan) and
        // pGameMoney is game money (1000 fen, 10 yuan).
        user.put("vMoney", 500);
        user.put("pMoney", 200);
        user.put("pGameMoney", 1000);
        // The coupon belongs to uid 2, and its reduceMoney of 1000 fen is the 10 yuan taken off.
        server.store().add("sdkCoupons", new JSONObject(true).fluentPut("uid", "2").fluentPut("couponName", "十元券")
                .fluentPut("reduceMoney", 1000).fluentPut("limitMoney", 0).fluentPut("limitTime", "2030-12-31")
                .fluentPut("status", 0));
        // The item price is 5000 fen, or 50 yuan.
        Fragment charge = openCharge("13800000002", "654321", 5000);
        // 50 - 10 coupon = 40, 9折 = 36, - 2 platform - 5 balance = 29; game money is not used with a discount
        assertEquals("VIP 9折", text(charge, "sy233_tv_discount"));
        assertEquals("￥36", text(charge, "sy233_tv_after_discount_price"));
        // The -￥7 is the 2 yuan of platform money plus the 5 yuan of balance, taken after the
        // discount.
        assertEquals("-￥7", text(charge, "sy233_tv_other_discount"));
        assertEquals("￥29", text(charge, "sy233tv_need_price"));

        // game money chosen: no discount, 40 - 10 - 2 - 5 = 23
        find(charge, "sy233ll_other_balance").performClick();
        Fragment deduction = waitForDialog("SelectOtherBalanceDialog");
        ((CheckBox) find(deduction, "sy233cb_private_money")).setChecked(true);
        // The charge dialog has already recomputed the amount while the deduction dialog is still
        // open, before ok is tapped.
        assertEquals("折扣不可用", text(charge, "sy233_tv_discount"));
        assertEquals("￥23", text(charge, "sy233tv_need_price"));
        // without the balance: 28
        ((CheckBox) find(deduction, "sy233cb_balance")).setChecked(false);
        // Unchecking the balance adds its 5 yuan back to the 23, giving 28.
        assertEquals("￥28", text(charge, "sy233tv_need_price"));
        // Tapping ok keeps these choices: game money on and balance off.
        find(deduction, "sy233bt_ok").performClick();
        waitUntil(() -> !deduction.isAdded());

        // no coupon: 50 - 10 game - 2 platform = 38
        find(charge, "sy233ll_coupon").performClick();
        Fragment coupons = waitForDialog("SelectCouponListDialog");
        ListView list = (ListView) find(coupons, "sy233list_view");
        // The first row is the no-coupon choice. The total rises by the coupon's 10 yuan, and the
        // label falls back to the count of usable coupons.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(() -> "￥38".equals(text(charge, "sy233tv_need_price")));
        assertEquals("1张可用", text(charge, "sy233tv_select_coupon"));

        // the server takes the same amount
        find(charge, "sy233iv_alipay").performClick();
        // The payment channel was picked just before this step, which taps pay and then confirms.
        pay(charge);
        waitUntil(() -> sdkOrders().size() == 1);
        JSONObject order = sdkOrders().get(0);
        // 3800 fen is the 38 yuan shown. Game money was used in full, the balance is 0 because it
        // was unchecked, and there is no coupon id.
        assertEquals(3800, order.getIntValue("amountPay"));
        assertEquals(1000, order.getIntValue("pGameMoney"));
        assertEquals(0, order.getIntValue("vMoney"));
        assertEquals("", order.getString("couponId"));
    }

    /** Logs in and picks the first sub-account, then the game asks to pay price (fen). */
    private Fragment openCharge(String phone, String password, int price) throws Exception {
        LoginModel login = new LoginModel();
        login.uName = phone;
        login.setPwd(PasswordEncoder.encode(password), false);
        final UserInfo[] user = new UserInfo[1];
        UserController.getInstance(activity).login("test", login, null, null, new UserController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitUntil(() -> user[0] != null);
        // The first sub-account is chosen and the user info is saved before UserCenterSdk.pay
        // opens the charge dialog.
        user[0].saveSubAccount(user[0].son.get(0));
        UserController.getInstance(activity).saveUserInfo(user[0]);

        // ClickGuard is reset before pay so that taps from earlier in the run do not affect this
        // call.
        ClickGuard.reset();
        // The order id is G-1001 for item gem60, at price fen. results collects every code and
        // message the SDK reports back.
        UserCenterSdk.getInstance().pay(activity, "G-1001", price, "gem60", "60钻石", new IPayResultCallback() {
            @Override
            public void payResult(int code, String message) {
                results.add(new Object[]{code, message});
            }
        });
        final Fragment charge = waitForDialog("GameChargeDialog");
        // balance and coupons are in
        waitUntil(() -> text(charge, "sy233_tv_other_discount").startsWith("-")
                && text(charge, "sy233tv_select_coupon").startsWith("-"));
        // The main looper runs 200 ms more so that posted updates settle before the test reads any
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return charge;
    }

    private void pay(Fragment charge) {
        // a tap a while after the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pay button asks for confirmation in a separate dialog, which the next line takes as
        // the latest dialog.
        find(charge, "sy233bt_pay").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    /** The orders the SDK made (the store's orders of other kinds are not these tests'). */
    private List<JSONObject> sdkOrders() {
        return server.store().where("orders", java.util.Collections.singletonMap("kind", "sdk"));
    }

    private View find(Fragment fragment, String name) {
        return fragment.getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(Fragment fragment, String name) {
        return ((TextView) find(fragment, name)).getText().toString();
    }

    private Fragment waitForDialog(final String tag) throws Exception {
        // Both the fragment and its view must exist before the helpers can look up views by name.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }
}
