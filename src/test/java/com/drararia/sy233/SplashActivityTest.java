/*
 * Each test starts from AppTestSupport.startServer, which gives a device with Wi-Fi, mounted
 * storage, granted permissions and a server with a fresh store, and each test stops that server
 * afterwards. The first test runs the whole start through startApp and checks what it left behind:
 * the privacy flag in the "config" preferences, the id file on storage, and a notice from the
 * server's store on the home feed. The other two build SplashActivity directly so they can take
 * the refusing branches: the privacy dialog's cancel, and denied permissions leading to the
 * settings tip.
 */
package com.drararia.sy233;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.drararia.sy233.home.HomeActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The start: a fresh install agrees to the privacy terms, passes the guide and lands on home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Stopping it runs AppTestSupport's drain first, because startServer set it as the server's
     * beforeStop.
     */
    private AppServer server;
    private Application app;

    /**
     * startServer clears the app's once-a-process state and the callbacks of earlier screens, so
     * every test here is a fresh install.
     */
    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Replies, downloads and picture loads still pending get up to 3 s to finish here, so none
        // runs into the next test's start.
        server.stop();
    }

    private Dialog privacyDialog(SplashActivity splash) {
        // Lets 200 ms of posted work run, as startApp does, before the dialog shown last is taken.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingGoesThroughTheGuideToTheGamesTabFilledFromTheServer() {
        HomeActivity home = AppTestSupport.startApp();
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("acceptPrivacy", false));
        // the device's id is kept on its storage
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/system_ch").exists());
        // the games tab's home feed shows the notice that the stand-in's store holds
        AppTestSupport.waitForText(home.getWindow().getDecorView(), "星海远征 新版本上线");
    }

    @Test
    public void refusingClosesTheApp() {
        // The activity is built without startApp's launch intent so that the privacy dialog can be
        // refused instead of agreed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog(splash).findViewById(R.id.tv_dialog_cancel).performClick();
        // The default is true, so this passes only when the flag was written as false, not when it
        // is merely absent.
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("acceptPrivacy", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingStorageShowsTheSettingsTipAndCancelCloses() {
        // startServer granted every requested permission, so these three are taken back to make
        // the splash ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the request instead of showing a system prompt; the test answers it
        // itself with every permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The settings tip is a view in the splash's own layout, and no Dialog has been shown in
        // this run.
        assertTrue(splash.findViewById(R.id.fl_tip_dialog).isShown());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        splash.findViewById(R.id.bt_cancel).performClick();
        assertTrue(splash.isFinishing());
    }
}
