package com.drararia.sy233.home.usercenter.accountmanager;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.type;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import util.PasswordEncoder;

/**
 * Job 2: the account security screen and what it opens: binding a phone (with a code) and a user
 * name, changing the login password, setting and changing the pay password, and the real name
 * the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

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
    public void bindsAPhoneWithACodeAndAUserName() throws Exception {
        login("gm_official", "admin888");
        AccountManagerActivity security = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        assertEquals(View.GONE, security.findViewById(R.id.tv_phone).getVisibility());

        security.findViewById(R.id.tv_phone_bind).performClick();
        Intent bindPhone = shadowOf(security).getNextStartedActivity();
        assertEquals(21, bindPhone.getIntExtra("type", 0));
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bindPhone).setup().get();
        type(phone, R.id.et_input_phone, "13700000003");
        phone.findViewById(R.id.tv_sms_code).performClick();
        waitFor(() -> server.issuedCode("13700000003") != null);
        type(phone, R.id.et_input_sms_code, server.issuedCode("13700000003"));
        phone.findViewById(R.id.tv_sure).performClick();
        waitFor(phone::isFinishing);
        assertEquals("13700000003", server.store().byId("users", "3").getString("phone"));
        // the security screen follows
        assertEquals("13700000003", ((TextView) security.findViewById(R.id.tv_phone)).getText().toString());

        login("13800000002", "654321");
        Intent bindName = new Intent().putExtra("type", 11).putExtra("action", 0);
        BindUsernameActivity name = Robolectric.buildActivity(BindUsernameActivity.class, bindName).setup().get();
        type(name, R.id.et_input_phone, "qiang2020");
        name.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(name::isFinishing);
        assertEquals("qiang2020", server.store().byId("users", "2").getString("uName"));
        assertEquals("qiang2020", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getuName());
    }

    @Test
    public void changesTheLoginPasswordAndSetsAndChangesThePayPassword() throws Exception {
        login("13800000002", "654321");
        EditPwdActivity loginPwd = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        type(loginPwd, R.id.et_input1, "654321");
        type(loginPwd, R.id.et_input2, "111222");
        loginPwd.findViewById(R.id.tv_sure).performClick();
        waitFor(loginPwd::isFinishing);
        JSONObject user = server.store().byId("users", "2");
        assertEquals(PasswordEncoder.encode("111222"), user.getString("password"));

        InitPayPwdActivity init = Robolectric.buildActivity(InitPayPwdActivity.class).setup().get();
        type(init, R.id.et_input, "246810");
        init.findViewById(R.id.tv_sure).performClick();
        waitFor(init::isFinishing);
        assertEquals(PasswordEncoder.encode("246810"), user.getString("payPassword"));
        assertTrue(((UserInfo) PublicCache.getInstance().get("UserInfo")).isPayPwd());

        EditPwdActivity payPwd = Robolectric.buildActivity(EditPwdActivity.class,
                new Intent().putExtra("action", 1)).setup().get();
        type(payPwd, R.id.et_input1, "000000");
        type(payPwd, R.id.et_input2, "135790");
        payPwd.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "原支付密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        type(payPwd, R.id.et_input1, "246810");
        payPwd.findViewById(R.id.tv_sure).performClick();
        waitFor(payPwd::isFinishing);
        assertEquals(PasswordEncoder.encode("135790"), user.getString("payPassword"));
    }

    @Test
    public void anAuthenticatedUserSeesTheRealNameTheServerHolds() throws Exception {
        JSONObject user = server.store().byId("users", "1");
        user.put("realName", "张三");
        user.put("idCard", "110101199003071234");
        login("13800000001", "123456");
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        waitFor(() -> ((EditText) auth.findViewById(R.id.et_input_name)).getText().length() > 0);
        assertEquals("张三", ((EditText) auth.findViewById(R.id.et_input_name)).getText().toString());
        assertEquals("110***********1234", ((EditText) auth.findViewById(R.id.et_input_number)).getText().toString());
        assertEquals(View.GONE, auth.findViewById(R.id.tv_commit).getVisibility());
    }

}
