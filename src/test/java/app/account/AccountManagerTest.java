/*
 * Drives AccountManager against a local AppServer under Robolectric. setUp clears the cached user,
 * token and sub-account entries and fixes the device id, so the test starts logged out on a known
 * device. The login and send helpers turn the callback APIs into blocking calls: each callback
 * sets a volatile done flag, and waitUntil polls it. The test logs in, wipes the server's sessions
 * so the cached token names nothing, then checks that a signed request still succeeds and that a
 * new token for the same uid has replaced the old one.
 */
package app.account;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.SpinnerUserInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.http.ApiResponse;
import app.http.HttpRequest;
import app.http.ResultListener;
import server.AppServer;
import util.PasswordEncoder;

/**
 * The login state the account manager keeps: a new login when the server has forgotten the
 * session (as on a later start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManagerTest {

    private AppServer server;
    private AccountManager accounts;

    @Before
    public void setUp() {
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        // These keys are cleared before each test, so a token or user cached by an earlier test
        // cannot satisfy the checks below.
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().remove("SpinnerUser");
        PublicCache.getInstance().put("HeaderUUID", "device-account-1");
        accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aForgottenSessionIsReplacedByANewLoginAndTheRequestRepeated() {
        // This is the account checked below as uid 2. Its password goes through PasswordEncoder
        // first, because loginThirdParty receives it in encoded form.
        login("13800000002", PasswordEncoder.encode("654321"));
        String oldToken = (String) PublicCache.getInstance().get("token");
        // a later start: the kept token names no session any more
        server.store().all("sessions").clear();

        // The request is signed with the old token, which no longer names a session. A 200 here
        // means the manager logged in again and repeated the request.
        Reply balance = send(new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl("http://app.gamebox.example/app/user/balance"));
        assertEquals(200, balance.code);
        String newToken = (String) PublicCache.getInstance().get("token");
        assertNotEquals(oldToken, newToken);
        // The new token must be a live session key that belongs to uid 2, which shows the new
        // login was made as the same user.
        JSONObject session = server.store().byId("sessions", newToken);
        assertEquals("2", session.getString("uid"));
    }

    private Login login(String name, String pwd) {
        final Login result = new Login();
        accounts.loginThirdParty(null, name, pwd, null, null, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                result.user = userInfo;
                result.done = true;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result.message = errorMsg;
                result.done = true;
            }
        });
        waitUntil(() -> result.done);
        return result;
    }

    private static Reply send(HttpRequest.ParamRequestBuilder builder) {
        final Reply result = new Reply();
        // Both onResult forms record only the code and the done flag, so the test works the same
        // whether the reply came back plain or parsed.
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                result.code = code;
                result.done = true;
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                result.code = code;
                result.done = true;
            }
        });
        waitUntil(() -> result.done);
        return result;
    }

    private static class Done {
        /**
         * The flag is volatile so that a write from a callback on another thread is seen by the
         * waitUntil poll.
         */
        volatile boolean done;
    }

    private static class Login extends Done {
        UserInfo user;
        String message;
    }

    private static class Reply extends Done {
        int code;
    }
}
