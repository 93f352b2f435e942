package com.drararia.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;
import com.drararia.sy233.utils.ClickUtils;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.account.AccountManager;
import app.imageload.AppStorage;
import app.http.HttpClient;
import app.http.HttpClient2;
import server.AppServer;
import util.ClickGuard;
import util.PasswordEncoder;

/**
 * For the tests: a device as the app finds it (Wi-Fi, storage, permissions, the manifest's services
 * answering their bindings), the server stand-in with a fresh store, the app's start from
 * SplashActivity to the home screen, following the screens a click starts, and finding texts.
 */
public final class AppTestSupport {

    /** The download service of the current test: a download it still runs ends before the server stops. */
    private static DownloaderService downloader;

    private AppTestSupport() {
    }

    /** The device and the server stand-in with a fresh store; nobody is logged in. */
    public static AppServer startServer() {
        // The app finds its download folder, opens its store and makes its download manager once
        // a process; each test is a new device with its own storage and no download of an earlier one.
        ReflectionHelpers.setStaticField(AppStorage.class, "downloadDir", null);
        ReflectionHelpers.setStaticField(AppStorage.class, "diskCache", null);
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage holds its Android folder
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            for (ServiceInfo serviceInfo : info.services == null ? new ServiceInfo[0] : info.services) {
                Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
                Service service = Robolectric.setupService(type);
                if (service instanceof DownloaderService) {
                    downloader = (DownloaderService) service;
                }
                IBinder binder = service.onBind(new Intent(app, type));
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // a fresh start of the app: no click of an earlier test (on its own clock) throttles this one's
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", -1L);
        ClickGuard.reset();
        // nor does a screen that an earlier test left open hear this one's calls
        List<Object> receivers = ReflectionHelpers.getField(CallbackManager.getInstance(), "entries");
        receivers.removeIf(entry -> {
            Object receiver = ReflectionHelpers.getField(entry, "receiver");
            return receiver instanceof Activity || receiver instanceof Fragment || receiver instanceof android.app.Fragment;
        });
        AppServer server = AppServer.start();
        AppServer.beforeStop = AppTestSupport::drain;
        PublicCache.init(app);
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        // made at the app's start; the network layer reaches it without a context
        AccountManager.getInstance(app);
        return server;
    }

    /** Logs into the app as a seed user (name or phone, typed password), as the log-in screen does. */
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
     * On the log-in screen that a prompt opened: its password form (shown once one-key login has
     * fallen back), filled in and sent; the screen closes.
     */
    public static void logInOnTheLoginScreen(String name, String password) {
        LoginActivity login = next(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> login.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.ed_phone)).setText(name);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
        click(login.getWindow().getDecorView(), "tv_login");
        waitUntil(login::isFinishing);
    }

    /**
     * The app's start on a fresh install: the launcher's SplashActivity, its privacy dialog agreed,
     * the guide passed; the home screen that this reaches.
     */
    public static HomeActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        privacy.findViewById(R.id.tv_dialog_confirm).performClick();
        next(GuideActivity.class).findViewById(R.id.bt_jump).performClick();
        return next(HomeActivity.class);
    }

    /** The screen that the last step started, created and shown; it must be of this class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        assertEquals(expected, activity.getClass());
        return expected.cast(activity);
    }

    /** The screen that the last step started (waiting for it), created and shown. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, started[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the shown view with this text or id name under root, or its nearest clickable parent,
     * once the app's requests are answered (a reply may still redraw the screen, as a user would wait for).
     */
    public static void click(View root, String textOrId) {
        settle();
        View view = find(root, textOrId);
        assertNotNull("no view \"" + textOrId + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the middle of the view as a finger would: the view on top there takes the tap. */
    public static void tap(View view) {
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs out from the me tab's settings. */
    public static void logOut(View root) {
        click(root, "cl_setting");
        SettingActivity settings = next(SettingActivity.class);
        click(settings.getWindow().getDecorView(), "tv_logout");
        clickInDialog("tv_dialog_confirm");
        waitUntil(settings::isFinishing);
    }

    /** The two views stand side by side in a row, the first on the left. */
    public static void assertInOneRow(View first, View last) {
        int[] at = new int[2], lastAt = new int[2];
        first.getLocationOnScreen(at);
        last.getLocationOnScreen(lastAt);
        assertEquals(at[1], lastAt[1]);
        assertTrue(at[0] < lastAt[0]);
    }

    /** The nearest container with a background behind the view, after checking that it is opaque. */
    public static View opaqueBehind(View view) {
        View behind = (View) view.getParent();
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        assertEquals(PixelFormat.OPAQUE, behind.getBackground().getOpacity());
        return behind;
    }

    /** Clicks the view with this text or id name in the dialog shown last. */
    public static void clickInDialog(String textOrId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        click(dialog.getWindow().getDecorView(), textOrId);
    }

    /**
     * The shown window (a popup) holding the view with this id, the newest first: the home screen
     * may put up its own popup at any time.
     */
    public static View popupWith(int id) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null && found.isShown()) {
                return windows.get(i);
            }
        }
        throw new AssertionError("no popup shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** The shown window (a popup) showing this text, the newest first (see popupWith). */
    public static View popupWithText(String text) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = hasText(windows.get(i), text);
            if (found != null && found.isShown()) {
                return windows.get(i);
            }
        }
        throw new AssertionError("no popup shows " + text);
    }

    /** Waits for a shown window (a popup) holding the view with this id, and gives it (see popupWith). */
    public static View waitForPopupWith(int id) {
        waitUntil(() -> {
            try {
                return popupWith(id) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return popupWith(id);
    }

    /** Types into the shown input popup (popup.InputDialog) and confirms. */
    public static void enterInPopup(String input) {
        View popup = popupWith(R.id.et_input);
        ((EditText) popup.findViewById(R.id.et_input)).setText(input);
        click(popup, "bt_ok");
    }

    /** The first shown view under root with this text or id name, or null. */
    public static View find(View root, String textOrId) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && textOrId.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root.getId() != View.NO_ID && (root.getId() >>> 24) == 0x7f
                && textOrId.equals(root.getResources().getResourceEntryName(root.getId()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A pull on the list, as the user's finger gives it. */
    public static void pull(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        layout.setRefreshing(true);
        listener.onRefresh();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Waits until the app's requests are answered and their replies handled. */
    public static void settle() {
        HttpClient.Dispatcher dispatcher = HttpClient2.getInstance().getClient().dispatcher();
        long end = System.currentTimeMillis() + 30000;
        // quiet twice in a row: the replies handled on the main thread started no other request
        for (int quiet = 0; quiet < 2; ) {
            assertTrue("requests still running", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCalls().isEmpty() && dispatcher.queuedCalls().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Lets the answers that the app still waits for, and the pictures still being loaded, arrive
     * (3 s at most), so that none reaches the next test's start, where it would run against this
     * test's screens.
     */
    private static void drain() {
        HttpClient.Dispatcher dispatcher = HttpClient2.getInstance().getClient().dispatcher();
        ThreadPoolExecutor downloads = downloader == null ? null
                : ReflectionHelpers.getField(downloader, "mThreadPoolExecutor");
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end
                && !(dispatcher.runningCalls().isEmpty() && dispatcher.queuedCalls().isEmpty()
                && (downloads == null || downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty())
                && !picturesLoading())) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether Glide's pools still fetch or decode a picture (each hands it to the main thread when done). */
    private static boolean picturesLoading() {
        Object glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        if (glide == null) {
            return false;
        }
        Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
        for (String pool : new String[] {"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor"}) {
            ThreadPoolExecutor executor = ReflectionHelpers.getField(ReflectionHelpers.getField(jobs, pool), "delegate");
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view under root whose text is exactly this, or null. */
    public static TextView findText(View root, String text) {
        View view = find(root, text);
        return view instanceof TextView ? (TextView) view : null;
    }

    /** Waits until a shown view under root has this text; that view. */
    public static TextView waitForText(final View root, final String text) {
        waitUntil(() -> findText(root, text) != null);
        return findText(root, text);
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

    /** Shows the fragment in a plain AppCompat activity, as a tab page of HomeActivity would. */
    public static FragmentActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Receives the "ok" and "fail" callbacks of the app's calls that it is given as their target. */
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

        /** Waits for the reply and gives the success arguments; fails on an error reply. */
        public Object[] values() {
            waitUntil(() -> ok != null || fail != null);
            Object[] got = ok;
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (got == null) {
                throw new AssertionError("error reply " + failed[0] + " " + failed[1]);
            }
            return got;
        }

        /** Waits for the reply and gives its first success value. */
        @SuppressWarnings("unchecked")
        public <T> T value() {
            return (T) values()[0];
        }

        /** Waits for the reply and gives the error (code, message); fails on a success reply. */
        public Object[] error() {
            waitUntil(() -> ok != null || fail != null);
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (failed == null) {
                throw new AssertionError("expected an error reply");
            }
            return failed;
        }

        public void release() {
            CallbackManager.getInstance().unregister(this);
        }
    }
}
