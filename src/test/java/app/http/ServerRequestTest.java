/*
 * Sends real requests through the app's HttpRequest and AccountManager to a server started fresh
 * for each test. Each test waits on a reply by polling while draining the Robolectric main looper.
 * Setup clears the cached "UserInfo" and "token" so every test begins logged out. The login test
 * reuses the token that login stored for a balance request, then shows the same request is refused
 * once "UserInfo" is dropped; the failure test checks that the server's messages reach the login
 * callback.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.AccountManager;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * Requests made by the app's own HttpRequest, to the literal host the code names, reach the
 * server stand-in through the "sy233.server" setting; the reply is read into the model, and the
 * login token the server hands out goes back encrypted with the next request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRequestTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start();
        // PublicCache.init runs first because every later step in setup and in the tests calls
        // PublicCache.getInstance. Removing "UserInfo" and "token" keeps one test's login from
        // carrying into the next.
        PublicCache.init(RuntimeEnvironment.getApplication());
        // as at the app's start, where the HTTP layer is handed the account manager
        AccountManager.getInstance(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().put("HeaderUUID", "device-test-1");
    }

    @After
    public void tearDown() {
        // Each setUp starts its own server, so each one is stopped here.
        server.stop();
    }

    @Test
    public void loginReplyBecomesUserInfoAndItsTokenIsSentBack() throws Exception {
        Result login = send(new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://app.gamebox.example/app/user3rd/login")
                .putParam("isguest", 1), UserInfo.class);
        assertEquals(200, login.code);
        UserInfo user = (UserInfo) login.response.parsedData;
        assertFalse(user.getUid().isEmpty());
        // The login path itself stored this token in the cache; the test only reads it back.
        String token = (String) PublicCache.getInstance().get("token");
        assertNotNull(token);

        // logged in: the balance endpoint finds the user by the token inside the encrypted header
        PublicCache.getInstance().put("UserInfo", user);
        Result balance = send(new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://app.gamebox.example/app/user/balance"), String.class);
        assertEquals(200, balance.code);
        assertTrue(new JSONObject(balance.response.data).has("vMoney"));

        // without the login the same request is refused
        PublicCache.getInstance().remove("UserInfo");
        // The token is still cached at this point, so the 401 shows that the token alone does not
        // get the request through once "UserInfo" is gone.
        Result anonymous = send(new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://app.gamebox.example/app/user/balance"), String.class);
        assertEquals(401, anonymous.code);
    }

    @Test
    public void aWrongPasswordAndAnUnknownUserFailWithTheServersMessage() throws Exception {
        assertEquals("密码错误", loginFailure("13800000001", "wrong-password"));
        assertEquals("账号不存在", loginFailure("13899999999", "123456"));
        // setUp removed the token, and neither failed login stored one.
        assertTrue(PublicCache.getInstance().get("token") == null);
    }

    /** The failure message that the app's AccountManager hands its log-in callback. */
    private static String loginFailure(String name, String password) throws Exception {
        // A one-element array lets the anonymous callback hand its message out. onSuccess writes a
        // fixed text, so an unexpected success fails the equality check instead of timing out.
        final String[] failure = new String[1];
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).loginThirdParty(null, name,
                util.PasswordEncoder.encode(password), null, null, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        failure[0] = "logged in";
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        failure[0] = errorMsg;
                    }
                });
        // Polls for up to 15 s, idling the main looper every 10 ms so that callbacks posted to the
        // main thread run. On timeout null is returned and the caller's assertEquals fails.
        long end = System.currentTimeMillis() + 15000;
        while (failure[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return failure[0];
    }

    private static Result send(HttpRequest.ParamRequestBuilder builder, Class<?> type) throws Exception {
        final Result result = new Result();
        // Either onResult overload marks the reply as arrived. One carries only a code and
        // message; the other carries the ApiResponse whose parsedData holds the body read as type.
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                result.code = code;
                result.message = message;
                result.done = true;
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                result.code = code;
                result.response = response;
                result.done = true;
            }
        }, type);
        long end = System.currentTimeMillis() + 15000;
        while (!result.done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "no reply" when 15 s pass without either callback.
        assertTrue("no reply", result.done);
        return result;
    }

    private static class Result {
        /**
         * done is volatile and written last in each callback, so once the polling loop sees it
         * true, the code, message and response written before it are visible too.
         */
        volatile boolean done;
        int code;
        String message;
        ApiResponse response;
    }
}
