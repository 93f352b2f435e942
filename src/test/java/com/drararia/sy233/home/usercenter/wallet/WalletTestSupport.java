package com.drararia.sy233.home.usercenter.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.account.AccountManager;
import server.AppServer;
import util.PasswordEncoder;

/**
 * For the wallet, month card and mystery box tests: the server stand-in with a fresh store, a
 * log-in through the app's account manager, the orders the app made, and waiting for replies.
 */
public final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /**
     * A fresh server, nobody logged in, and Alipay answering unpaid. The device is on Wi-Fi and
     * the download service answers the app's binding (every screen's base binds it).
     */
    public static AppServer startServer() {
        AppServer server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().put("HeaderUUID", "device-wallet-1");
        PayTask.setTestResult(null, null);
        AccountManager.getInstance(RuntimeEnvironment.getApplication());
        android.app.Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        DownloaderService service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        return server;
    }

    /** Logs into the app as a seed user (name or phone, typed password). */
    public static UserInfo login(String name, String password) {
        final UserInfo[] user = new UserInfo[1];
        final String[] failure = new String[1];
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).loginThirdParty(null, name,
                PasswordEncoder.encode(password), null, null, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        user[0] = userInfo;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        failure[0] = errorMsg;
                    }
                });
        waitUntil(() -> user[0] != null || failure[0] != null);
        assertTrue("login failed: " + failure[0], user[0] != null);
        return user[0];
    }

    /** The orders of this kind that the app made on the stand-in, oldest first. */
    public static List<JSONObject> orders(AppServer server, String kind) {
        synchronized (server.store()) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject order : server.store().all("orders")) {
                if (kind.equals(order.getString("kind"))) {
                    found.add(order);
                }
            }
            return found;
        }
    }

    /** A user's field as the stand-in holds it (vMoney: balance, pMoney: platform coins). */
    public static long userMoney(AppServer server, String uid, String field) {
        synchronized (server.store()) {
            return server.store().byId("users", uid).getLongValue(field);
        }
    }

    /**
     * Runs the main looper until the condition holds (20 s at most); a condition that throws
     * counts as not holding until the time is up.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!holds(condition) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** The first visible view under root whose text contains this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a visible view under root shows the text, and gives it. */
    public static TextView waitForText(final View root, final String text) {
        waitUntil(() -> findText(root, text) != null);
        return findText(root, text);
    }
}
