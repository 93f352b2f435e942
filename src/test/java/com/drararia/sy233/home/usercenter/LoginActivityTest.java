package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.type;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.app.CustomApplication;
import com.drararia.sy233.home.usercenter.accountmanager.ForgetPwdActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import util.PasswordEncoder;

/**
 * Job 1: logging in (the form, once one-key login reports it is not available; a saved account;
 * QQ, which reports cancel), registering by phone and code or by user name, and a forgotten
 * password reset with a code, all against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        // the privacy terms were accepted at the first start
        ((CustomApplication) RuntimeEnvironment.getApplication()).initAfterPrivacy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFormLogsInAndKeepsTheAccountForNextTime() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // one-key login is not available here: the password form shows
        waitFor(() -> login.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);

        type(login, R.id.ed_phone, "13800000001");
        type(login, R.id.ed_pwd, "000000");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PublicCache.getInstance().get("UserInfo"));

        type(login, R.id.ed_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("1", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getUid());

        // next time the account is offered, and logs in with the password it kept
        PublicCache.getInstance().remove("UserInfo");
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.ed_phone)).getText().toString());
        again.findViewById(R.id.tv_login).performClick();
        waitFor(again::isFinishing);
        assertEquals("1", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getUid());

        // QQ reports cancel: nobody is logged in by it
        PublicCache.getInstance().remove("UserInfo");
        final LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
        qq.findViewById(R.id.qq_login).performClick();
        waitFor(() -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PublicCache.getInstance().get("UserInfo"));
    }

    @Test
    public void registersByPhoneWithACodeAndByUserName() throws Exception {
        final RegisterActivity byPhone = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(byPhone, R.id.et_input_phone, "13900000009");
        byPhone.findViewById(R.id.tv_sms_code).performClick();
        waitFor(() -> server.issuedCode("13900000009") != null);
        type(byPhone, R.id.et_input_sms_code, server.issuedCode("13900000009"));
        type(byPhone, R.id.et_new_pwd, "abc123");
        byPhone.findViewById(R.id.tv_register).performClick();
        waitFor(byPhone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(byPhone).getResultCode());
        JSONObject user = server.store().find("users", "phone", "13900000009");
        assertEquals(PasswordEncoder.encode("abc123"), user.getString("password"));

        final RegisterActivity byName = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("action", 1)).setup().get();
        type(byName, R.id.et_input_phone, "1player");
        type(byName, R.id.et_new_pwd, "abc123");
        byName.findViewById(R.id.tv_register).performClick();
        assertEquals("用户名格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(byName, R.id.et_input_phone, "player09");
        byName.findViewById(R.id.tv_register).performClick();
        waitFor(byName::isFinishing);
        assertNotNull(server.store().find("users", "uName", "player09"));
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeSentToThePhone() throws Exception {
        final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_input_phone, "13800000002");
        forget.findViewById(R.id.tv_sms_code).performClick();
        waitFor(() -> server.issuedCode("13800000002") != null);
        type(forget, R.id.et_input_sms_code, server.issuedCode("13800000002"));
        type(forget, R.id.et_new_pwd, "999888");
        forget.findViewById(R.id.tv_sure).performClick();
        waitFor(forget::isFinishing);
        assertEquals(PasswordEncoder.encode("999888"),
                server.store().find("users", "phone", "13800000002").getString("password"));
    }

}
