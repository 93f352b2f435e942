package com.drararia.sy233.home.community;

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

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.account.AccountManager;
import server.AppServer;
import util.PasswordEncoder;

/**
 * For the community tests: the server stand-in with a fresh store, a log-in through the app's
 * account manager, a receiver for the callbacks of CommunityApi, and waiting for replies.
 */
public final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /** A fresh server and nobody logged in. */
    public static AppServer startServer() {
        AppServer server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().remove("NewPostList");
        PublicCache.getInstance().put("HeaderUUID", "device-community-1");
        // made at the app's start; the network layer reaches it without a context
        AccountManager.getInstance(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * For the screens: the device is on Wi-Fi and the download service answers the app's binding
     * (every screen's base binds it), as on a device.
     */
    public static void bindDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        DownloaderService service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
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

    /**
     * Runs the main looper until the condition holds (15 s at most); a condition that throws
     * (a view not made yet) counts as not holding until the time is up.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!holds(condition) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                // lets the clock of the main looper run too, so frames and delayed posts come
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

    /** The first visible view under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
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

    /** Scrolls the list item by item until a row shows the text, and gives that view. */
    public static TextView scrollToText(final android.support.v7.widget.RecyclerView list, final String text) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            TextView found = findText(list, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Receives the "ok" and "fail" callbacks that CommunityApi calls are given, targeted at it.
     */
    public static class Receiver {
        private volatile Object[] ok;
        private volatile Object[] fail;

        public Receiver() {
            CallbackManager.getInstance().register(this);
        }

        @CallbackMethad(id = "ok")
        private void onOk(Object... args) {
            ok = args;
        }

        @CallbackMethad(id = "fail")
        private void onFail(Object... args) {
            fail = args;
        }

        /** Waits for the reply and gives the success value; fails on an error reply. */
        @SuppressWarnings("unchecked")
        public <T> T value() {
            waitUntil(() -> ok != null || fail != null);
            Object[] got = ok;
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (got == null) {
                throw new AssertionError("error reply " + failed[0] + " " + failed[1]);
            }
            return (T) got[0];
        }

        /** Waits for the reply and gives the error message; fails on a success reply. */
        public String error() {
            waitUntil(() -> ok != null || fail != null);
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (failed == null) {
                throw new AssertionError("expected an error reply");
            }
            return String.valueOf(failed[1]);
        }

        public void release() {
            CallbackManager.getInstance().unregister(this);
        }
    }
}
