/*
 * Runs the SDK's login and user-centre dialogs under Robolectric against the local AppServer,
 * starting from a saved user-name login. The first test waits for the sub-account dialog and
 * checks its first entry against the first sub-account with parent 1 in the server store. It
 * clicks that entry and expects its id as the login token, then opens the user centre and its
 * settings and reads the names, user id and masked phone shown. The second test closes the
 * sub-account dialog and expects exactly one loginError. Dialogs are found as fragments by tag,
 * and their views by resource-id name.
 */
package usercenter;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog.DialogManager;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import server.AppServer;
import util.ClickGuard;
import util.PasswordEncoder;

/**
 * The H5 game's user centre as a returning player reaches it: the SDK logs him in by itself with
 * the account he used before, he picks the sub-account to play with (the game hears its id),
 * then opens the user centre and its settings, which show his account from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserCenterSdkTest {

    private AppServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        // Each test starts with no cached token.
        PublicCache.getInstance().remove("token");
        UserCenterSdk.getInstance().init(RuntimeEnvironment.getApplication(), "appkey-101", "100000");
        // He logged in with his user name and password before.
        UserInfo before = new UserInfo();
        before.loginType = 2;
        before.nickname = "player01";
        before.loginModel = new LoginModel();
        before.loginModel.loginType = 2;
        before.loginModel.uName = "player01";
        // The saved password is already PasswordEncoder's hex MD5 of "123456", not the plain text.
        before.loginModel.setPwd(PasswordEncoder.encode("123456"), false);
        UserController.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(before);
        ClickGuard.reset();
        // setup() takes the plain Activity through create, start and resume, so dialog fragments
        // can be added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Dialogs are dismissed first, and the looper is idled so the dismissal runs before logout
        // and before the server stops.
        DialogManager.getInstance().dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        UserController.getInstance(activity).logout();
        server.stop();
    }

    @Test
    public void returningPlayerLogsInPicksSubAccountAndSeesHisAccountInTheUserCentre() throws Exception {
        // A one-element array lets the anonymous callback store the token, since a captured local
        // must be effectively final.
        final String[] loggedIn = new String[1];
        UserCenterSdk.getInstance().login(activity, new ILoginCallback() {
            @Override
            public void loginSuccess(String token) {
                loggedIn[0] = token;
            }

            @Override
            public void loginError(int code, String message) {
            }

            @Override
            public void onLogout() {
            }
        });
        // The automatic login starts two seconds after the welcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Fragment subAccounts = waitForDialog("SubAccountDialog");
        final GridView grid = (GridView) find(subAccounts, "gv_sub_account");
        // The list fills only after the server answers, so the test waits for at least one adapter
        // item.
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        // The expected sub-account comes from the server's own store: the first record whose
        // parentId is "1".
        JSONObject own = server.store().where("subAccounts", java.util.Collections.singletonMap("parentId", "1")).get(0);
        assertEquals(own.getString("nickname"), ((UserInfo.SubAccount) grid.getAdapter().getItem(0)).nickname);

        // Clicking position 0 with a fresh view from the adapter selects the first sub-account, as
        // a tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitUntil(() -> loggedIn[0] != null);
        // The game receives the chosen sub-account's id as its token, and the controller records
        // the same sub-account as current.
        assertEquals(own.getString("id"), loggedIn[0]);
        assertEquals(own.getString("id"), UserController.getInstance(activity).getUserInfo().getCurrentSubAccount().id);

        UserCenterSdk.getInstance().openUserCenter(activity);
        Fragment center = waitForDialog("UserCenterDialog");
        // The saved nickname was "player01", so "小鱼" here shows that the user centre displays the
        // nickname from the server.
        assertEquals("小鱼", ((TextView) find(center, "sy233tv_nickname")).getText().toString());
        assertEquals(own.getString("nickname"), ((TextView) find(center, "sy233tv_son_nickname")).getText().toString());

        // The settings entry of the menu (UserCenterMenuView.MENU_SETTINGS).
        center.getView().findViewById(cn.sy233.sdk.view.UserCenterMenuView.MENU_SETTINGS).performClick();
        Fragment settings = waitForDialog("AccountSecurityDialog");
        assertEquals("1", ((TextView) find(settings, "sy233tv_userid")).getText().toString());
        assertEquals("player01", ((TextView) find(settings, "sy233tv_username")).getText().toString());
        // The phone number is shown masked, with only the first three and last four digits
        // visible.
        assertEquals("138****0001", ((TextView) find(settings, "sy233tv_phone")).getText().toString());
    }

    @Test
    public void closingTheSubAccountListTellsTheGameOnceThatTheLoginIsCancelled() throws Exception {
        // A list rather than a single slot lets the assertion prove that the error came exactly
        // once.
        final List<String> errors = new ArrayList<>();
        UserCenterSdk.getInstance().login(activity, new ILoginCallback() {
            @Override
            public void loginSuccess(String token) {
            }

            @Override
            public void loginError(int code, String message) {
                errors.add(code + " " + message);
            }

            @Override
            public void onLogout() {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Fragment subAccounts = waitForDialog("SubAccountDialog");
        find(subAccounts, "close").performClick();
        // After the fragment is removed, the looper is idled once more, so any callback posted
        // late is counted too.
        waitUntil(() -> !subAccounts.isAdded());
        shadowOf(Looper.getMainLooper()).idle();
        // The code and the message are joined by a space; this is -2 with "取消登录".
        assertEquals(Collections.singletonList("-2 取消登录"), errors);
    }

    private View find(Fragment fragment, String name) {
        // Ids are looked up by name at run time in the activity's package.
        return fragment.getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private Fragment waitForDialog(final String tag) throws Exception {
        // The wait needs both the fragment and its view, because find reads getView().
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }
}
