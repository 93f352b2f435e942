package com.drararia.sy233.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.webviewroute.JsBridgeRouter;
import com.drararia.sy233.webviewroute.Request;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * An H5 game as the game button starts it: its page loads, the floating button comes up and
 * opens its panel, and the page sets up the SDK over the JS bridge with its app key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5GameActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        // the download service (not started here) answers the app's binding as on a device
        Application app = RuntimeEnvironment.getApplication();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        server = AppServer.start();
        PublicCache.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gamePageLoadsWithFloatingButtonAndSetsUpTheSdk() {
        GameInfo game = new GameInfo();
        game.gameId = "103";
        game.gameName = "方块消消乐";
        game.downloadUrl = "http://app.gamebox.example/h5/blocks/index.html";
        PublicCache.getInstance().put(H5GameActivity.DETAIL_GAME_INFO_KEY, game);
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();

        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals(game.downloadUrl, shadowOf(page).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_floating).getVisibility());
        View button = activity.findViewById(R.id.iv_floatingButton);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_trans_layout).getVisibility());

        Request init = new Request();
        init.methodName = "init";
        init.callbackId = "cb1";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("appKey", "appkey-101");
        init.parameters = parameters;
        JsBridgeRouter.getInstance().dispatch(init);
        String answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"callbackId\":\"cb1\"") && answer.contains("\"code\":0"));
        assertEquals("appkey-101",
                ((cn.sy233.sdk.usercenter.model.GameInfo) PublicCache.getInstance().get("gameInfo")).appKey);
    }
}
