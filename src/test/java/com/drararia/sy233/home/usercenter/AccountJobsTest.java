package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.logOut;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.SplashActivity;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.usercenter.accountmanager.ForgetPwdActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import util.PasswordEncoder;

/**
 * Job 1 from the app's start: logging in through the log-in screen that the me tab opens (once
 * one-key login reports it is not available; QQ reports cancel), staying logged in on the next
 * start, registering by phone and code or by user name, the forgotten-password screen's number check,
 * and logging out in the settings, after which the log-in screen offers the saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInFromTheMeTabAndStaysLoggedInOnTheNextStart() {
        HomeActivity home = startApp();
        LoginActivity login = openLogin(home);

        click(login.getWindow().getDecorView(), "qq_login");
        waitUntil(() -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.ed_phone, "13800000001");
        type(login, R.id.ed_pwd, "000000");
        click(login.getWindow().getDecorView(), "tv_login");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PublicCache.getInstance().get("UserInfo"));

        type(login, R.id.ed_pwd, "123456");
        click(login.getWindow().getDecorView(), "tv_login");
        waitUntil(login::isFinishing);
        waitForText(home.getWindow().getDecorView(), "小鱼");

        // the next start logs in again with the kept account
        String token = (String) PublicCache.getInstance().get("token");
        // what the app keeps is read again from storage, as after the process ended
        org.robolectric.util.ReflectionHelpers.setStaticField(PublicCache.class, "instance", null);
        PublicCache.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        // a splash ad, fetched 5 s after the home screen came, holds the start for its seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HomeActivity again = next(HomeActivity.class);
        waitUntil(() -> !token.equals(PublicCache.getInstance().get("token")));
        click(again.getWindow().getDecorView(), "我的");
        waitForText(again.getWindow().getDecorView(), "小鱼");
    }

    @Test
    public void theForgottenPasswordScreenOpensFromTheLogInScreenAndChecksTheNumberBeforeSendingACode() {
        LoginActivity login = openLogin(startApp());
        click(login.getWindow().getDecorView(), "ll_forget_pwd");
        ForgetPwdActivity reset = next(ForgetPwdActivity.class);
        click(reset.getWindow().getDecorView(), "tv_sms_code");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_input_phone, "1380000000");
        click(reset.getWindow().getDecorView(), "tv_sms_code");
        assertEquals("手机号格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(server.issuedCode("1380000000"));
    }

    @Test
    public void registersByPhoneWithACodeAndIsLoggedIn() {
        HomeActivity home = startApp();
        LoginActivity login = openLogin(home);
        // empty inputs show no clear button (nor the password's show toggle)
        assertFalse(login.findViewById(R.id.iv_phone_clean).isShown());
        assertFalse(login.findViewById(R.id.cb_pwd_show).isShown());
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        click(login.getWindow().getDecorView(), "ll_register");
        RegisterActivity register = next(RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        assertFalse(register.findViewById(R.id.cb_pwd_show).isShown());
        // the password is hidden while its show toggle is off
        assertTrue(((EditText) register.findViewById(R.id.et_new_pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        // the checks, in order: the password's length, the number, the code's length
        type(register, R.id.et_new_pwd, "abc12");
        click(form, "tv_register");
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_new_pwd, "abc123");
        type(register, R.id.et_input_phone, "1390000000");
        click(form, "tv_register");
        assertEquals("手机号格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_input_phone, "13900000009");
        click(form, "tv_sms_code");
        waitUntil(() -> server.issuedCode("13900000009") != null);
        type(register, R.id.et_input_sms_code, "12345");
        click(form, "tv_register");
        assertEquals("短信验证码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_input_sms_code, server.issuedCode("13900000009"));
        click(form, "tv_register");
        waitUntil(register::isFinishing);
        assertEquals(PasswordEncoder.encode("abc123"),
                server.store().find("users", "phone", "13900000009").getString("password"));

        // the log-in screen gets the new account back and logs in with it
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        waitUntil(login::isFinishing);
        assertEquals("13900000009", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getPhone());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_go_user_center).getVisibility());
    }

    @Test
    public void registersByUserNameStartingWithALetter() {
        HomeActivity home = startApp();
        LoginActivity login = openLogin(home);
        click(login.getWindow().getDecorView(), "ll_register");
        click(next(RegisterActivity.class).getWindow().getDecorView(), "ll_go_register");
        RegisterActivity byName = next(RegisterActivity.class);
        assertEquals(View.GONE, byName.findViewById(R.id.ll_sms_code).getVisibility());

        type(byName, R.id.et_input_phone, "1player");
        type(byName, R.id.et_new_pwd, "abc123");
        click(byName.getWindow().getDecorView(), "tv_register");
        assertEquals("用户名格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        type(byName, R.id.et_input_phone, "player09");
        click(byName.getWindow().getDecorView(), "tv_register");
        waitUntil(byName::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("abc123"),
                server.store().find("users", "uName", "player09").getString("password"));
    }

    @Test
    public void logsOutInTheSettingsAndLogsInAgainWithTheSavedAccount() {
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        String token = (String) PublicCache.getInstance().get("token");

        logOut(root);
        assertNull(server.store().byId("sessions", token));
        assertNull(PublicCache.getInstance().get("UserInfo"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_go_login).getVisibility());

        // the log-in screen offers the account logged in before, with its kept password
        LoginActivity login = openLogin(home);
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.ed_phone)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_arrow_down).getVisibility());
        click(login.getWindow().getDecorView(), "tv_login");
        waitUntil(login::isFinishing);
        assertNotNull(PublicCache.getInstance().get("UserInfo"));
        assertNotEquals(token, PublicCache.getInstance().get("token"));
        waitForText(root, "小鱼");
    }

    @Test
    public void picksAnotherSavedAccountAndRemovesOneFromTheLogInScreensList() {
        login("13800000001", "123456");
        login("13800000002", "654321");
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "阿强");
        logOut(root);

        // the arrow lists both accounts, the last one first; picking the other fills it in
        LoginActivity login = openLogin(home);
        EditText phone = (EditText) login.findViewById(R.id.ed_phone);
        assertEquals("13800000002", phone.getText().toString());
        // a password typed and shown, then an account picked: its kept password is hidden, the toggle off
        click(login.getWindow().getDecorView(), "iv_pwd_clean");
        type(login, R.id.ed_pwd, "abcdef");
        CheckBox show = login.findViewById(R.id.cb_pwd_show);
        click(login.getWindow().getDecorView(), "cb_pwd_show");
        assertTrue(show.isChecked());
        click(login.getWindow().getDecorView(), "iv_arrow_down");
        ListPopupWindow popup = ReflectionHelpers.getField(login, "accountPopup");
        ListView list = popup.getListView();
        assertEquals(2, list.getChildCount());
        assertNotNull(hasText(list.getChildAt(0), "13800000002"));
        assertNotNull(hasText(list.getChildAt(1), "13800000001"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals("13800000001", phone.getText().toString());
        assertFalse(show.isChecked());

        // a row's cross drops that account from the list
        click(login.getWindow().getDecorView(), "iv_arrow_down");
        click(popup.getListView(), "iv_clean");
        assertEquals(1, popup.getListView().getChildCount());
        assertNull(hasText(popup.getListView(), "13800000002"));

        // the picked account logs in with its kept password
        popup.dismiss();
        click(login.getWindow().getDecorView(), "tv_login");
        waitUntil(login::isFinishing);
        waitForText(root, "小鱼");
    }

    /** The me tab's log-in link, and the password form that shows once one-key login fails. */
    private static LoginActivity openLogin(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        click(root, "tv_go_login");
        final LoginActivity login = next(LoginActivity.class);
        // one-key login starts 50 ms later, once the app has initialised
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> login.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
