/*
 * Drives two requests through RequestBuilder against the local AppServer. The first is a POST with
 * a domainUrl parameter, and its reply data arrives as a JSONObject that carries that domainUrl
 * back. The second goes to the same path without post() or the parameter; the server answers it
 * with code 400, and a callback that overrides only onError receives that code. Each callback
 * writes into its own slot of a shared array, and await polls that slot while running the main
 * looper's queue.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.AccountManager;

import com.drararia.custom_library.publiccache.PublicCache;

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
 * The screens' request builder: the reply's data arrives parsed as the callback's type, and a
 * failure reaches a callback that only overrides onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestBuilderTest {

    private AppServer server;

    @Before
    public void setUp() {
        // The server starts before the cache and account manager are set up, and tearDown stops it
        // after each test.
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dataComesAsTheCallbacksTypeAndFailuresReachOnError() throws Exception {
        // Slot 0 holds the first request's outcome and slot 1 the second's. Null means no reply
        // yet, so the first callback also stores the failure message: a failure then ends the wait
        // and makes the cast below fail, rather than letting the wait run out.
        final Object[] result = new Object[2];
        new RequestBuilder.Builder()
                .post()
                .url("https://api.example/app/gameFour/getIpByDomain")
                .param("domainUrl", "app.gamebox.example")
                .build()
                .enqueue(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        result[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        result[0] = message;
                    }
                });
        await(result, 0);
        // The server echoes the posted domainUrl inside the data, which proves the parameter was
        // sent and the data was parsed as JSONObject.
        assertEquals("app.gamebox.example", ((JSONObject) result[0]).getString("domainUrl"));

        new RequestBuilder.Builder()
                .url("https://api.example/app/gameFour/getIpByDomain")
                .build()
                .enqueue(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        result[1] = data;
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The int code is boxed to an Integer, which equals the boxed literal 400
                        // in the assertion below.
                        result[1] = code;
                    }
                });
        await(result, 1);
        assertEquals(400, result[1]);
    }

    /**
     * Checks every 10 ms, for up to 15 seconds of wall time, and runs whatever is queued on the
     * main looper each time. If the slot is still null at the end, assertTrue fails with "no
     * reply".
     */
    private static void await(Object[] result, int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result[index] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply", result[index] != null);
    }
}
