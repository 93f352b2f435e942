/*
 * Walks the account security screens end to end under Robolectric, against an AppServer started
 * before each test and stopped after it. Each test logs in and reaches the security pager through
 * the me tab and settings (openSecurity). It fills fields with type, taps views by id name or text
 * through AppTestSupport, then checks the toast, the screen and the user's record in
 * server.store(). Answers that come back from the server, such as a sent code, a refusal or a
 * finished screen, are awaited with waitUntil. Checks the screen makes by itself are asserted
 * right after the tap.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import util.PasswordEncoder;

/**
 * Job 2 from the app's start: the account security page of the settings and what it opens:
 * binding a phone with a code (and changing it after a check of the old one) and a user name,
 * changing the login password, setting and changing the pay password, and the real name: the one
 * the server holds, and the checks of a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {

    /**
     * A fresh server per test; tests seed and read its store by collection and id, such as "users"
     * and "3".
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Started before any login, since login and every screen below talk to it.
        server = startServer();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next one starts its own server with its own store.
        server.stop();
    }

    @Test
    public void bindsAPhoneWithACode() {
        login("gm_official", "admin888");
        // The pager's window is kept, so the security page's views can still be read after other
        // screens have come and gone.
        View security = openSecurity("官方小编");
        // the pager's title bar is the page's: the layout's own stays hidden inside it
        assertFalse(security.findViewById(R.id.view_pager).findViewById(R.id.toolbar).isShown());
        click(security, "tv_phone_bind");
        // bindNewPhone picks up the BindPhoneActivity that tv_phone_bind opened.
        bindNewPhone("13700000003");
        // This login's record is id "3" in "users".
        assertEquals("13700000003", server.store().byId("users", "3").getString("phone"));
        // the security page follows
        assertEquals("13700000003", ((TextView) security.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void theMeTabOffersAUserWithoutAPhoneToBindOne() {
        login("gm_official", "admin888");
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "官方小编");
        // Tapped by its text, which the me tab shows to this user, who has no phone yet.
        click(root, "绑定手机");
        bindNewPhone("13700000003");
        assertEquals("13700000003", server.store().byId("users", "3").getString("phone"));
    }

    @Test
    public void changesTheBoundPhoneAfterTheOldOneIsChecked() {
        login("13800000001", "123456");
        View security = openSecurity("小鱼");
        click(security, "tv_phone_bind");
        // This user already has a phone, so tv_phone_bind first asks for a check of the old
        // number; passPhoneCheck passes it on the activity that owns the button, and only then
        // does BindPhoneActivity open.
        PointsTestSupport.passPhoneCheck(server, "13800000001",
                (Activity) security.findViewById(R.id.tv_phone_bind).getContext());
        // a mistyped code for the new phone is refused, and the right one then binds it
        BindPhoneActivity phone = next(BindPhoneActivity.class);
        type(phone, R.id.et_input_phone, "13700000003");
        click(phone.getWindow().getDecorView(), "tv_sms_code");
        // The code exists only once the server has sent it for this number.
        waitUntil(() -> server.issuedCode("13700000003") != null);
        String code = server.issuedCode("13700000003");
        // The last digit is swapped so the code is always wrong: "482910" becomes "482911", and
        // "482913" becomes "482910".
        type(phone, R.id.et_input_sms_code, code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0"));
        click(phone.getWindow().getDecorView(), "tv_sure");
        // Awaited, since the refusal comes back from the server, while the screen stays open for
        // another try.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.et_input_sms_code, code);
        click(phone.getWindow().getDecorView(), "tv_sure");
        // Finishing is the sign that the binding went through.
        waitUntil(phone::isFinishing);
        assertEquals("13700000003", server.store().byId("users", "1").getString("phone"));
    }

    @Test
    public void bindsAUserNameThatStartsWithALetter() {
        login("13800000002", "654321");
        View security = openSecurity("阿强");
        click(security, "tv_username_bind");
        BindUsernameActivity name = next(BindUsernameActivity.class);
        // The name goes into the field whose id is et_input_phone.
        type(name, R.id.et_input_phone, "2020qiang");
        click(name.getWindow().getDecorView(), "tv_sure");
        // Asserted with no wait: a leading digit is refused on the screen before any request.
        assertEquals("用户名必须以字母开头", ShadowToast.getTextOfLatestToast());

        type(name, R.id.et_input_phone, "qiang2020");
        click(name.getWindow().getDecorView(), "tv_sure");
        // The binding asks for a confirmation in a dialog first.
        clickInDialog("tv_dialog_confirm");
        waitUntil(name::isFinishing);
        // The server keeps the name under "uName".
        assertEquals("qiang2020", server.store().byId("users", "2").getString("uName"));
        // the security page shows the name and offers no binding of one
        assertEquals("qiang2020", ((TextView) security.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(View.GONE, security.findViewById(R.id.tv_username_bind).getVisibility());
    }

    @Test
    public void changesTheLoginPassword() {
        login("13800000002", "654321");
        click(openSecurity("阿强"), "ll_login_pwd");
        EditPwdActivity loginPwd = next(EditPwdActivity.class);
        // the old and the new password need six characters each, checked in that order
        type(loginPwd, R.id.et_input1, "65432");
        type(loginPwd, R.id.et_input2, "11122");
        click(loginPwd.getWindow().getDecorView(), "tv_sure");
        assertEquals("登录密码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // With the old one now six long, the new one, still five, gives the second toast.
        type(loginPwd, R.id.et_input1, "654321");
        click(loginPwd.getWindow().getDecorView(), "tv_sure");
        assertEquals("新密码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(loginPwd, R.id.et_input2, "111222");
        click(loginPwd.getWindow().getDecorView(), "tv_sure");
        waitUntil(loginPwd::isFinishing);
        // The store keeps the encoded form, so the expected value is encoded the same way.
        assertEquals(PasswordEncoder.encode("111222"), server.store().byId("users", "2").getString("password"));
    }

    @Test
    public void anAccountWithoutALoginPasswordSetsItsFirstWithoutAnOldOne() {
        // as one that one-key or QQ login made, which these stand-ins do not give
        login("13800000002", "654321").isLoginPwd = false;
        server.store().byId("users", "2").put("password", "");
        click(openSecurity("阿强"), "ll_login_pwd");
        EditPwdActivity loginPwd = next(EditPwdActivity.class);
        // With no old password, that row is hidden and only et_input2 is filled.
        assertEquals(View.GONE, loginPwd.findViewById(R.id.ll_old_pwd).getVisibility());
        type(loginPwd, R.id.et_input2, "111222");
        click(loginPwd.getWindow().getDecorView(), "tv_sure");
        waitUntil(loginPwd::isFinishing);
        assertEquals(PasswordEncoder.encode("111222"), server.store().byId("users", "2").getString("password"));
    }

    @Test
    public void setsAndThenChangesThePayPassword() {
        login("13800000002", "654321");
        View security = openSecurity("阿强");
        click(security, "ll_pay_pwd");
        InitPayPwdActivity init = next(InitPayPwdActivity.class);
        // The pay password is typed into a masked field.
        assertTrue(((EditText) init.findViewById(R.id.et_input)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(init, R.id.et_input, "246810");
        click(init.getWindow().getDecorView(), "tv_sure");
        waitUntil(init::isFinishing);
        // Held and read again after the change below.
        JSONObject user = server.store().byId("users", "2");
        assertEquals(PasswordEncoder.encode("246810"), user.getString("payPassword"));

        // now that it is set, the same entry changes it, given the old one
        click(security, "ll_pay_pwd");
        // The same entry now opens EditPwdActivity, since the pay password is set.
        EditPwdActivity payPwd = next(EditPwdActivity.class);
        // "000000" has six characters, so it passes the screen's check and is refused by the
        // server with "原支付密码错误".
        type(payPwd, R.id.et_input1, "000000");
        type(payPwd, R.id.et_input2, "135790");
        click(payPwd.getWindow().getDecorView(), "tv_sure");
        waitUntil(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(payPwd, R.id.et_input1, "246810");
        click(payPwd.getWindow().getDecorView(), "tv_sure");
        waitUntil(payPwd::isFinishing);
        assertEquals(PasswordEncoder.encode("135790"), user.getString("payPassword"));
    }

    @Test
    public void anAuthenticatedUserSeesTheRealNameTheServerHolds() {
        // Seeded before login, so the auth screen gets them from the server.
        JSONObject user = server.store().byId("users", "1");
        user.put("realName", "张三");
        user.put("idCard", "110101199003071234");
        login("13800000001", "123456");
        click(openSecurity("小鱼"), "ll_real_name_auth");
        RealNameAuthActivity auth = next(RealNameAuthActivity.class);
        // The name arrives after the screen opens, so it is awaited before it is read.
        waitUntil(() -> ((EditText) auth.findViewById(R.id.et_input_name)).getText().length() > 0);
        assertEquals("张三", ((EditText) auth.findViewById(R.id.et_input_name)).getText().toString());
        // A user already authenticated gets no commit button.
        assertEquals(View.GONE, auth.findViewById(R.id.tv_commit).getVisibility());
    }

    @Test
    public void aRealNamesSurnameIsCheckedBeforeTheNumber() {
        login("13800000001", "123456");
        click(openSecurity("小鱼"), "ll_real_name_auth");
        RealNameAuthActivity auth = next(RealNameAuthActivity.class);
        // A four-character name whose first two characters form the surname.
        type(auth, R.id.et_input_name, "澹台小鱼");
        type(auth, R.id.et_input_number, "110101199003071234");
        click(auth.getWindow().getDecorView(), "tv_commit");
        // the surname is known (one or two characters); the number's rule then keeps the form open
        assertFalse(auth.isFinishing());
        // Nothing reached the server: the user still has no real name.
        assertNull(server.store().byId("users", "1").getString("realName"));
        // isValidSurname is called straight on the activity, once with a known surname and once
        // with one it does not know.
        assertTrue(auth.isValidSurname("张三"));
        assertFalse(auth.isValidSurname("小鱼"));
    }

    /** The me tab's settings, and their account security page. */
    private static View openSecurity(String nickname) {
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        // Waits for the nickname, so the me tab has the user before settings open.
        waitForText(root, nickname);
        click(root, "cl_setting");
        click(next(SettingActivity.class).getWindow().getDecorView(), "rl_account_security");
        // Returns the pager's window, from which the security page's views are found.
        return next(PersonalAccountPagerActivity.class).getWindow().getDecorView();
    }

    /** On the phone binding screen: the new number, the code sent to it, and the binding. */
    private void bindNewPhone(String number) {
        BindPhoneActivity phone = next(BindPhoneActivity.class);
        type(phone, R.id.et_input_phone, number);
        click(phone.getWindow().getDecorView(), "tv_sms_code");
        // The code exists only once the server has sent it to this number.
        waitUntil(() -> server.issuedCode(number) != null);
        type(phone, R.id.et_input_sms_code, server.issuedCode(number));
        click(phone.getWindow().getDecorView(), "tv_sure");
        // Finishing is the sign that the number was bound.
        waitUntil(phone::isFinishing);
    }

    /**
     * Sets the text directly, with no key events, replacing what the field held.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
