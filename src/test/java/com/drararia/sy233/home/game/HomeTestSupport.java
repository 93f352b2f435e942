package com.drararia.sy233.home.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import org.robolectric.android.controller.ActivityController;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * For the home and game screens' tests: the server stand-in, a log-in through the app's account
 * manager, hosting a fragment, waiting for replies and finding what a screen shows.
 */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /**
     * Starts the server stand-in with a fresh store and forgets any logged-in user; the device is
     * on Wi-Fi and the download service answers the app's binding, as on a device.
     */
    public static AppServer startServer() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        DownloaderService service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        AppServer server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().put("HeaderUUID", "device-home-1");
        // made at the app's start; the network layer reaches it without a context
        AccountManager.getInstance(app);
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

    /** Shows the fragment in a plain AppCompat activity, as a tab page of HomeActivity would. */
    public static FragmentActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.drararia.sy233.R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view under root whose text is exactly this, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && text.equals(String.valueOf(((TextView) root).getText()))) {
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

    /** The first view under root whose text is this, shown or not (a flipper's other pages), or null. */
    public static TextView hasText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = hasText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the list item by item until a laid-out row holds the text; that text view, or null
     * when no row does.
     */
    public static TextView scrollToText(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // The window's own layout pass (run by idle) places the rows; a list laid out by hand
            // here would be laid out again at the window's size and lose the scroll.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = hasText(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
