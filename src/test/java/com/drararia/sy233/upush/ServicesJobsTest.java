package com.drararia.sy233.upush;

import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.analytics.model.ReportError;
import com.drararia.sy233.analytics.model.ReportEvent;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import analytics.Analytics;
import analytics.CrashHandler;
import analytics.ReportManager;
import analytics.ReportStore;
import domainip.DomainIpResolver;
import server.AppServer;

/**
 * The services as the app runs them from its start: a push message shown as a notification whose
 * click opens the screen it names, page views recorded and uploaded, a crash stored and sent on
 * the next start, and the domain lookup asked once and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private AppServer server;
    private Application app;
    private volatile Throwable handedOn;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // a process of its own: the uploads that an earlier test of this class left running end
        // first (through that test's lookup singleton they would stamp this test's last lookup)
        ReportManager earlier = ReflectionHelpers.getStaticField(ReportManager.class, "instance");
        if (earlier != null) {
            ThreadPoolExecutor uploads = ReflectionHelpers.getField(earlier, "executor");
            waitUntil(() -> uploads.getCompletedTaskCount() == uploads.getTaskCount());
        }
        // then the singletons that it left behind (with that test's context and store) are made
        // again as the app's start makes them
        ReflectionHelpers.setStaticField(ReportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportStore.class, "instance", null);
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(DomainIpResolver.class, "INSTANCE", null);
        // the system's handler, which would end the process, takes what the app's handler hands on
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn = e);
        Analytics.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushMessageIsShownAndItsClickOpensTheGame() throws Exception {
        login("13800000001", "123456");
        startApp();
        // push is set up two seconds after the privacy terms are agreed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String custom = "{\"title\":\"星海远征 新版本\",\"text\":\"新星域开放\",\"icon\":\"http://media.example/Uploads/game/101.png\","
                + "\"type\":1,\"action\":1,\"id\":\"101\"}";
        PushAgent.getInstance(app).deliver(app,
                new org.json.JSONObject().put("msg_id", "m-1").put("body", new org.json.JSONObject().put("custom", custom)).toString());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MyPushIntentService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("push service not started", started != null);
        Robolectric.buildService(MyPushIntentService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("星海远征 新版本", shadowOf(notification).getContentTitle().toString());
        assertEquals("新星域开放", shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        GameDetailActivityNew detail = next(GameDetailActivityNew.class);
        waitForText(detail.getWindow().getDecorView(), "星海远征");
        // back on the home screen, a turn of the phone opens nothing again
        detail.finish();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageViewsAreRecordedAndUploadedThenCleared() {
        HomeActivity home = startApp();
        String uuid = (String) PublicCache.getInstance().get("HeaderUUID");
        waitUntil(() -> server.store().byId("devices", uuid) != null);
        assertEquals(app.getPackageName(), server.store().byId("devices", uuid).getString("packageName"));

        // the game tab's pages, one after the other: each change records a page stay and an opening
        ViewGroup strip = (ViewGroup) ((ViewGroup) AppTestSupport.find(home.getWindow().getDecorView(), "tabs")).getChildAt(0);
        for (int page : new int[]{1, 2, 0}) {
            strip.getChildAt(page).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitUntil(() -> reports("launch").size() >= 3 && reports("stays").size() >= 2);
        // what was sent is cleared: at most the events since the last upload are kept
        List<ReportEvent> kept = ReportStore.getInstance(app).queryByState(0, ReportEvent.class);
        assertTrue(String.valueOf(kept), kept == null || kept.size() <= 5);
        for (JSONObject report : reports("stays")) {
            assertEquals(uuid, report.getString("uuid"));
            assertTrue(report.getLongValue("duration") >= 0);
        }
    }

    @Test
    public void crashIsStoredAndSentOnTheNextStart() throws Exception {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game list");
        });
        crashing.start();
        crashing.join();
        assertTrue(handedOn instanceof IllegalStateException);
        List<ReportError> stored = ReportStore.getInstance(app).queryByState(0, ReportError.class);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).errorMsg.contains("Exception: boom in the game list"));

        // the next start (a new process: the singletons are made again; the SQLite store stays)
        ReflectionHelpers.setStaticField(ReportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportStore.class, "instance", null);
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.onCreate();
        waitUntil(() -> ReportStore.getInstance(app).queryByState(0, ReportError.class) == null);
        assertEquals(1, reports("errors").size());
        assertTrue(reports("errors").get(0).getString("errorMsg").contains("Exception: boom in the game list"));
    }

    @Test
    public void domainIsLookedUpOnceAndKept() {
        // a first start: no lookup was made before
        PublicCache.getInstance().remove("preTimeKey");
        HomeActivity home = startApp();
        String serverIp = server.address().substring("http://".length());
        Map<String, String> resolved = ReflectionHelpers.getField(DomainIpResolver.getInstance(), "ipCache");
        waitUntil(() -> !resolved.isEmpty());
        // (a request still under way from before the start may have made a lookup of its own)
        AppTestSupport.settle();
        String domain = resolved.keySet().iterator().next();
        assertEquals(serverIp, resolved.get(domain));
        assertEquals(serverIp, PublicCache.getInstance().get(domain));
        int lookedUp = resolved.size();

        // more requests to the app's other hosts within 30 minutes: no other lookup
        AppTestSupport.click(home.getWindow().getDecorView(), "我的");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.settle();
        assertEquals(lookedUp, resolved.size());
    }

    private List<JSONObject> reports(String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject report : server.store().all("reports")) {
            if (kind.equals(report.getString("kind"))) {
                rows.add(report);
            }
        }
        return rows;
    }
}
