package com.drararia.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The start: a fresh install agrees to the privacy terms, passes the guide and lands on home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = HomeTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Dialog privacyDialog(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Activity next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void agreeingGoesThroughTheGuideToTheGamesTabFilledFromTheServer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog(splash).findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("acceptPrivacy", false));

        GuideActivity guide = (GuideActivity) next(GuideActivity.class);
        guide.findViewById(R.id.bt_jump).performClick();
        HomeActivity home = (HomeActivity) next(HomeActivity.class);

        // the games tab's home feed shows the notice that the stand-in's store holds
        HomeTestSupport.waitUntil(() -> HomeTestSupport.findText(home.getWindow().getDecorView(),
                "星海远征 新版本上线") != null);
    }

    @Test
    public void refusingClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog(splash).findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("acceptPrivacy", true));
        assertTrue(splash.isFinishing());
    }
}
