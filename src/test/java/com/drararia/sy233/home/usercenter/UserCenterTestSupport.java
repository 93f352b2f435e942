package com.drararia.sy233.home.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.account.AccountManager;
import server.AppServer;
import util.PasswordEncoder;

/**
 * For the user centre's tests: the server stand-in with nobody logged in, a log-in through the
 * app's account manager, typing, and waiting for replies.
 */
public final class UserCenterTestSupport {

    private UserCenterTestSupport() {
    }

    /** A fresh server; the download service answers the app's binding as on a device. */
    public static AppServer startServer() {
        Application app = RuntimeEnvironment.getApplication();
        // a device on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        DownloaderService service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        AppServer server = AppServer.start();
        PublicCache.init(app);
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().remove("SpinnerUser");
        // as the app's start leaves it
        PublicCache.getInstance().put("HeaderUUID", "device-usercenter-1");
        return server;
    }

    /** Logs in a seed user (name or phone, typed password). */
    public static void login(String name, String password) throws Exception {
        final boolean[] done = {false};
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).loginThirdParty(null, name,
                PasswordEncoder.encode(password), null, null, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
        waitFor(() -> done[0]);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the main looper and the server run until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }
}
