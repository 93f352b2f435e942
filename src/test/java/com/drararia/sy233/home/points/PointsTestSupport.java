package com.drararia.sy233.home.points;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.points.pointsshop.VerifyPhoneActivity;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.account.PointsApi;
import app.points.ui.PointsPagerFragment;
import server.AppServer;

/**
 * For the points and welfare jobs: the pages of the home screen's welfare tab (welfare, earn
 * points, points shop), whose tab titles are blank and so are clicked by place; the balance the
 * app caches; waiting for the app's requests; the app's click throttle; the row that holds a view;
 * the window (popup, dialog) that holds a view; the phone check that some jobs ask for.
 */
public final class PointsTestSupport {

    private PointsTestSupport() {
    }

    /** Clicks the welfare tab of the home screen, then its page at this place; that page. */
    public static View pointsPage(HomeActivity home, int index) {
        AppTestSupport.click(home.getWindow().getDecorView(), "福利");
        PointsPagerFragment pager = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PointsPagerFragment) {
                pager = (PointsPagerFragment) fragment;
            }
        }
        assertNotNull("no welfare tab", pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return pager.fragments.get(index).getView();
    }

    /** Has the app fetch the user's balance and waits until it is cached. */
    public static void refreshPoints() {
        PublicCache.getInstance().remove("PointsValueModel");
        PointsApi.getInstance(RuntimeEnvironment.getApplication()).refreshUserPoints();
        AppTestSupport.waitUntil(() -> PublicCache.getInstance().get("PointsValueModel") != null);
    }

    /** Lets the app's click throttle (one click a second) pass, on the looper's clock. */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The nearest parent of the view (or the view) that holds a view with this id. */
    public static View rowOf(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The window shown last (a popup, a dialog) that holds a view with this id. */
    public static View window(int id) {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                PointsTestSupport.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        throw new AssertionError("no window holds " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /**
     * The phone check that the opener started: asks for the code sent to the user's phone, types it
     * on the number pad, and hands the check's result back to the opener.
     */
    public static void passPhoneCheck(AppServer server, String phone, Activity opener) {
        VerifyPhoneActivity verify = AppTestSupport.next(VerifyPhoneActivity.class);
        AppTestSupport.click(verify.getWindow().getDecorView(), "tv_go_retry");
        AppTestSupport.waitUntil(() -> server.issuedCode(phone) != null);
        // the pad shows when the app has the reply, not when the server has sent the code
        AppTestSupport.settle();
        View pad = window(R.id.tv_keyboard_1);
        for (char digit : server.issuedCode(phone).toCharArray()) {
            AppTestSupport.click(pad, String.valueOf(digit));
        }
        AppTestSupport.waitUntil(verify::isFinishing);
        shadowOf(opener).receiveResult(verify.getIntent(), Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        AppTestSupport.settle();
    }
}
