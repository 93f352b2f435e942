package com.drararia.sy233.jchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import server.AppServer;
import util.PasswordEncoder;

/**
 * For the group chat tests: the server stand-in, a log-in through the app's account manager, and
 * waiting for replies.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Starts the server stand-in with a fresh store and forgets any logged-in user. */
    public static AppServer startServer() {
        AppServer server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().put("HeaderUUID", "device-chat-1");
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

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            boolean met = condition.call();
            while (!met && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                met = condition.call();
            }
            assertTrue("timed out", met);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText() != null
                && text.equals(((TextView) root).getText().toString()) && root.getVisibility() == View.VISIBLE) {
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
}
