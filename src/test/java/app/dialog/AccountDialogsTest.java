/*
 * Runs the SDK's account dialogs in a Robolectric activity against a local AppServer. Views are
 * found by resource name, and the helpers wait on fragment tags because the dialogs open and close
 * asynchronously. setUp clears the cached token, initialises UserCenterSdk and logs out. tearDown
 * dismisses every dialog through DialogManager, runs the main looper, logs out and stops the
 * server. The first test follows one user from phone registration, through login, to binding a
 * user name, checking the dialog stack size as dialogs open over one another. The second checks
 * that bad input is refused by a toast or while typing, and that no user is created.
 */
package app.dialog;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import server.AppServer;
import usercenter.UserCenterSdk;
import util.PasswordEncoder;

/**
 * The SDK's account dialogs, each opened over the last through DialogManager: a new player
 * registers with his phone and an SMS code, logs in, and binds a user name from the account
 * settings, which show it when he is back; then the input checks of both dialog kinds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountDialogsTest {

    private AppServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("token");
        UserCenterSdk.getInstance().init(RuntimeEnvironment.getApplication(), "appkey-101", "100000");
        UserController.getInstance(RuntimeEnvironment.getApplication()).logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().dismissAll();
        // The main looper runs here so that the dismissals finish before logout and server.stop,
        // and the next test starts without this test's fragments.
        shadowOf(Looper.getMainLooper()).idle();
        UserController.getInstance(activity).logout();
        server.stop();
    }

    @Test
    public void newPlayerRegistersByPhoneThenBindsAUserNameInTheSettings() throws Exception {
        RegisterByPhoneDialog.newInstance("").show(activity.getFragmentManager(), "RegisterByPhone");
        Fragment register = waitForDialog("RegisterByPhone");
        text(register, "ed_phone").setText("13900000009");
        find(register, "bt_msgcode").performClick();
        // The test reads back the code the server issued for this number and does not guess it.
        waitUntil(() -> server.issuedCode("13900000009") != null);
        text(register, "ed_msgcode").setText(server.issuedCode("13900000009"));
        text(register, "ed_pwd").setText("abc12345");
        find(register, "bt_commit").performClick();
        // The test waits for the register dialog to close before it reads the new user from the
        // store.
        waitUntil(() -> !register.isAdded());
        JSONObject user = server.store().find("users", "phone", "13900000009");
        // The server stores the PasswordEncoder form of the password, not the text that was typed.
        assertEquals(PasswordEncoder.encode("abc12345"), user.getString("password"));

        LoginModel login = new LoginModel();
        login.uName = "13900000009";
        // Login is given the encoded password, matching the form registration stored.
        login.setPwd(PasswordEncoder.encode("abc12345"), false);
        final boolean[] done = new boolean[1];
        UserController.getInstance(activity).login("test", login, null, null, new UserController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitUntil(() -> done[0]);

        new AccountSecurityDialog().show(activity.getFragmentManager(), "AccountSecurityDialog");
        Fragment settings = waitForDialog("AccountSecurityDialog");
        // The phone is shown masked, keeping the first three and last four digits, so 13900000009
        // appears as 139****0009.
        assertEquals("139****0009", text(settings, "sy233tv_phone").getText().toString());
        find(settings, "sy233bt_bind_username").performClick();
        Fragment bind = waitForDialog("BindUserNameDialog");
        // The stack now holds the settings dialog and the bind dialog opened over it.
        assertEquals(2, DialogManager.getInstance().getStackSize());
        text(bind, "ed_username").setText("hero2024");
        find(bind, "bt_commit").performClick();
        // "user names cannot be changed once bound": confirmed
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The bind dialog closes only after this confirmation is tapped.
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil(() -> !bind.isAdded());

        // user was fetched before the bind, and this check reads that same object again, so it
        // expects the store to change the record in place.
        assertEquals("hero2024", user.getString("uName"));
        // The settings dialog updates its label asynchronously, so the test polls instead of
        // asserting once.
        waitUntil(() -> "hero2024".equals(text(settings, "sy233tv_username").getText().toString()));
        assertEquals(View.GONE, find(settings, "sy233bt_bind_username").getVisibility());
        // Once the bind dialog has closed, only the settings dialog is left on the stack.
        assertEquals(1, DialogManager.getInstance().getStackSize());
    }

    @Test
    public void inputsAreCheckedBeforeAnythingIsSent() throws Exception {
        // The user count is taken before any input and compared at the end: none of the refused
        // forms may create a user.
        int users = server.store().all("users").size();
        RegisterByPhoneDialog.newInstance("").show(activity.getFragmentManager(), "RegisterByPhone");
        Fragment register = waitForDialog("RegisterByPhone");
        // not a mobile number
        text(register, "ed_phone").setText("1380000");
        // The other two fields are valid, so the phone check alone is what refuses the submit.
        text(register, "ed_msgcode").setText("123456");
        text(register, "ed_pwd").setText("abc12345");
        find(register, "bt_commit").performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The code button runs the same phone check, and the server issues no code for the bad
        // number.
        find(register, "bt_msgcode").performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.issuedCode("1380000"));
        // a password under six characters
        text(register, "ed_phone").setText("13900000010");
        // Five characters is one under the 6 to 16 range that the toast names.
        text(register, "ed_pwd").setText("abc12");
        find(register, "bt_commit").performClick();
        assertEquals("密码为6-16位字符", ShadowToast.getTextOfLatestToast());
        // no code
        text(register, "ed_pwd").setText("abc123");
        // With the phone and password now valid, the empty code is the only fault left.
        text(register, "ed_msgcode").setText("");
        find(register, "bt_commit").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Switching to user-name registration opens a second dialog, found by its own tag.
        find(register, "bt_regster_by_username").performClick();
        Fragment byName = waitForDialog("RegisterByUserName");
        // typed Chinese and a leading digit are refused as typed
        text(byName, "ed_username").setText("玩家");
        // The field itself rejects the typed Chinese text and leaves it empty; the same happens to
        // a name that starts with a digit.
        assertEquals("", text(byName, "ed_username").getText().toString());
        text(byName, "ed_username").setText("9lives");
        assertEquals("", text(byName, "ed_username").getText().toString());
        // abc passes the typing rule but is only three characters, under the six-character
        // minimum.
        text(byName, "ed_username").setText("abc");
        text(byName, "ed_pwd").setText("abc12345");
        find(byName, "bt_commit").performClick();
        assertEquals("用户名为6-16位，以字母开头", ShadowToast.getTextOfLatestToast());
        text(byName, "ed_username").setText("abcdef");
        text(byName, "ed_pwd").setText("abc");
        find(byName, "bt_commit").performClick();
        assertEquals("密码为6-16位字符", ShadowToast.getTextOfLatestToast());

        // Pending main-thread work is run so that any request a refused form had queued would
        // reach the server before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(users, server.store().all("users").size());
    }

    private View find(Fragment fragment, String name) {
        // The id is looked up by name at run time; getIdentifier returns 0 for a name it does not
        // know.
        return fragment.getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private TextView text(Fragment fragment, String name) {
        return (TextView) find(fragment, name);
    }

    private Fragment waitForDialog(final String tag) throws Exception {
        // Both the fragment and its view must exist, because a fragment can be found by its tag
        // before its view is created, and the helpers need the view.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }
}
