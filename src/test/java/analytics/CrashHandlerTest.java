package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.analytics.model.ReportError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import server.AppServer;

/**
 * An uncaught exception is stored as a ReportError before the previous handler ends the process;
 * when it could not be sent then, the next start sends it and removes it from the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    private Thread.UncaughtExceptionHandler original;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        ReportManagerTest.reset(PublicCache.class, "instance");
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().put("HeaderUUID", "device-crash-1");
        newProcess();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void crashIsStoredAndSentOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Throwable[] chained = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained[0] = e);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // the crash, with no network: stored, then handed on to the previous handler
        Analytics.init(app);
        IllegalStateException crash = new IllegalStateException("boom in test");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, chained[0]);
        List<ReportError> stored = ReportStore.getInstance(app).queryByState(0, ReportError.class);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).errorMsg.contains("Exception: boom in test"));

        // the next start, with network and the server: the stored crash is sent and removed
        newProcess();
        shadowOf(cm).setActiveNetworkInfo(connected);
        server = AppServer.start();
        Analytics.init(app);
        long deadline = System.currentTimeMillis() + 15000;
        while (ReportStore.getInstance(app).queryByState(0, ReportError.class) != null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertNull(ReportStore.getInstance(app).queryByState(0, ReportError.class));
        int sent = 0;
        for (JSONObject report : server.store().all("reports")) {
            if ("errors".equals(report.getString("kind"))) {
                assertTrue(report.getString("errorMsg").contains("Exception: boom in test"));
                sent++;
            }
        }
        assertEquals(1, sent);
    }

    /** Forgets the singletons as a new process would; the SQLite store stays. */
    private static void newProcess() throws Exception {
        ReportManagerTest.reset(ReportStore.class, "instance");
        ReportManagerTest.reset(ReportManager.class, "instance");
        ReportManagerTest.reset(CrashHandler.class, "instance");
    }
}
