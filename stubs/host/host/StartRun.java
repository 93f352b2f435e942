// Host driver (see Start): runs inside Robolectric's sandbox.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private Activity current;
    private final Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            device(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch, -1);
            for (String click : System.getProperty("start.clicks", "").split("\n")) {
                if (click.isEmpty()) {
                    continue;
                }
                // "@code:PHONE" is the newest unused code the stand-in sent to that phone by SMS, as its user reads it
                int sms = click.indexOf("@code:");
                String code = sms < 0 ? null : server.issuedCode(click.substring(sms + 6));
                if (sms == 0) {
                    // tapped key by key on the screen's number pad
                    System.out.println("-- keys " + code);
                    for (char key : String.valueOf(code).toCharArray()) {
                        find(String.valueOf(key)).performClick();
                        settle();
                    }
                    continue;
                }
                int typed = click.indexOf('=');
                View target = find(typed > 0 ? click.substring(0, typed) : click);
                // a view further down a list is reached as a user reaches it, by scrolling
                for (int scrolls = 0; target == null && scrolls < 12 && scrollDown(root()); scrolls++) {
                    settle();
                    target = find(typed > 0 ? click.substring(0, typed) : click);
                }
                if (target instanceof TextView && typed > 0) {
                    System.out.println("-- type \"" + click + "\"");
                    ((TextView) target).setText(code != null ? code : click.substring(typed + 1));
                    settle();
                    continue;
                }
                if (target == null) {
                    System.out.println("-- no view \"" + click + "\" on " + name(current));
                    continue;
                }
                System.out.println("-- click \"" + click + "\"");
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                settle();
            }
            System.out.println("== " + name(current));
            if (popupRoot() != null) {
                System.out.println("(popup over the screen)");
                print(popupRoot(), 0);
                System.out.println("(the screen)");
            }
            print(root(), 0);
        } finally {
            server.stop();
        }
    }

    /**
     * The device: on Wi-Fi, storage mounted, and each service of the manifest answers a binding with
     * its own binder, as the system would.
     */
    private void device(Application app) throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage holds its Android folder
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services == null ? new ServiceInfo[0] : info.services) {
            try {
                Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
                // Each service of the manifest is created here only to take its binder, while a
                // device creates a service when something binds or starts it.
                IBinder binder = Robolectric.setupService(type).onBind(new Intent(app, type));
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
                }
            } catch (Exception | LinkageError e) {
                System.out.println("-- service " + serviceInfo.name + " not bound: " + e);
            }
        }
    }

    /** Starts the activity an intent names, then follows the activities it starts in turn. */
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ComponentName caller = current == null ? null : current.getComponentName();
        if (!opened.isEmpty()) {
            // The previous activity is paused and stopped before the new one is created. On a
            // device it is stopped only after the new one is showing.
            opened.peek().pause().stop();
        }
        opened.push(Robolectric.buildActivity(type, intent));
        if (requestCode >= 0) {
            // started for a result, which it hands back when it closes
            shadowOf(opened.peek().get()).setCallingActivity(caller);
        }
        current = opened.peek().setup().get();
        settle();
    }

    private void settle() throws Exception {
        // At most 30 rounds of 500 ms of looper time, about 15 seconds, run per step. Work delayed
        // past that stays queued, while a device would keep running it.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            draw();
            ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
            Intent next = started == null ? null : started.intent;
            if (next != null && next.getComponent() != null) {
                System.out.println("-- " + name(current) + " starts " + next.getComponent().getShortClassName());
                // Only the first activity started in a round is followed. Anything else the
                // previous screen started is not opened.
                open(next, started.requestCode);
                return;
            }
            if (current.isFinishing() && opened.size() > 1) {
                Activity closed = current;
                opened.pop().pause().stop().destroy();
                // as on a device: started again, then the result, then resumed
                opened.peek().restart();
                if (closed.getCallingActivity() != null) {
                    // the screen before receives the closed one's result
                    shadowOf(opened.peek().get()).receiveResult(closed.getIntent(),
                            shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                }
                current = opened.peek().resume().get();
                System.out.println("-- back to " + name(current));
            }
        }
    }

    /** Scrolls the first list on the screen that can go further down; false if none can. */
    private boolean scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollDown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        if (view.canScrollVertically(1) && (view instanceof RecyclerView || view instanceof ScrollView
                || view instanceof NestedScrollView)) {
            view.scrollBy(0, Math.max(1, view.getHeight() / 2));
            return true;
        }
        return false;
    }

    /** A PopupWindow (input box, picker, menu) showing over the current screen, else null. */
    private View popupRoot() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || popup.getContentView() == null) {
            return null;
        }
        Context context = popup.getContentView().getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current ? popup.getContentView().getRootView() : null;
    }

    /** The screen draws a frame, as a device does, so that scrolling pagers reach their page. */
    private void draw() {
        View root = root();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private View root() {
        // the latest dialog of this screen still showing (a loading box over it may have closed)
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == current || dialog.getOwnerActivity() == null)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return current.getWindow().getDecorView();
    }

    /** The view a user sees with this id name or text, else one laid out off the screen. */
    private View find(String key) {
        View popup = popupRoot();
        View inPopup = popup == null ? null : find(popup, key, false);
        if (inPopup != null) {
            return inPopup;
        }
        View seen = find(root(), key, true);
        return seen != null ? seen : find(root(), key, false);
    }

    private View find(View view, String key, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return null;
        }
        if (key.equals(idName(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName()
                    + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id != null || !text.isEmpty() ? depth + 1 : depth);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "(none)" : activity.getClass().getSimpleName();
    }
}
