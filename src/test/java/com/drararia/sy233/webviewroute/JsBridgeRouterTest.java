/*
 * Drives the JS bridge from the Java side. A handler object is registered under a path, and a JSON
 * call is passed to the page's SYAPI interface by reflection. The main looper is idled after each
 * call, and then the script the page last evaluated is checked for the answer.
 */
package com.drararia.sy233.webviewroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.customview.CustomWebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JS bridge: a page's call ("SYAPI".call with {methodName, callbackId, parameters}) reaches
 * the @CallbackMethad method of the object registered under the method's path ("path/name",
 * else the default path), whose answer goes back to the page under the call's callbackId; a call
 * no one takes is answered empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsBridgeRouterTest {

    /**
     * Handler registered under the games path; it keeps the last gameId it was given so the test
     * can read it back.
     */
    public static class GamePage {
        String gameId;

        /**
         * The annotation id matches the part of the method name after the path, here open in
         * games/open.
         */
        @CallbackMethad(id = "open")
        public void open(Request request, Respons respons) {
            gameId = request.getParamter("gameId");
            respons.putResult("opened", gameId);
            // Nothing reaches the page until returnRespons is called.
            respons.returnRespons();
        }
    }

    @Test
    public void callsReachTheHandlerOfTheirPathAndAnswersReachThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebView page = new CustomWebView(activity);
        page.setActivity(activity);
        activity.setContentView(page);
        GamePage games = new GamePage();
        JsBridgeRouter.getInstance().register("games", games);
        // The bridge object is the page's JavaScript interface named SYAPI.
        Object bridge = shadowOf(page).getJavascriptInterface("SYAPI");
        Method call = bridge.getClass().getMethod("call", String.class);
        // setAccessible lets invoke reach call even when the bridge's class is not public.
        call.setAccessible(true);

        call.invoke(bridge, "{\"methodName\":\"games/open\",\"callbackId\":\"cb7\",\"parameters\":{\"gameId\":\"101\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101", games.gameId);
        String answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"callbackId\":\"cb7\"") && answer.contains("\"opened\":\"101\""));

        // No object is registered under shop, so the call is answered with empty data under its
        // own callbackId.
        call.invoke(bridge, "{\"methodName\":\"shop/open\",\"callbackId\":\"cb8\",\"parameters\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"callbackId\":\"cb8\"") && answer.contains("\"data\":{}"));
        // The router is a singleton, so the registration is removed to keep it out of later tests.
        JsBridgeRouter.getInstance().unregister("games");
    }
}
