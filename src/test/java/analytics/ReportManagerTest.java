package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.analytics.model.ReportEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * Custom events are kept in the app's SQLite store until an upload of them is accepted, and the
 * accepted ones are removed from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(PublicCache.class, "instance");
        reset(ReportStore.class, "instance");
        reset(ReportManager.class, "instance");
        PublicCache.init(app);
        PublicCache.getInstance().put("HeaderUUID", "device-report-1");
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreStoredUntilAnAcceptedUploadClearsThem() throws Exception {
        // five events stay below the batch threshold: stored, nothing sent
        for (int i = 0; i < 5; i++) {
            AnalyticsTracker.trackEvent(app, "e" + i);
        }
        List<ReportEvent> stored = ReportStore.getInstance(app).queryByState(0, ReportEvent.class);
        assertEquals(5, stored.size());
        assertEquals("e0", stored.get(0).eventId);
        assertEquals(3, stored.get(0).type);

        // the sixth starts an upload; the server accepts it and the store is emptied
        AnalyticsTracker.trackEvent(app, "e5");
        long deadline = System.currentTimeMillis() + 15000;
        while (ReportStore.getInstance(app).queryByState(0, ReportEvent.class) != null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertNull(ReportStore.getInstance(app).queryByState(0, ReportEvent.class));

        List<String> sent = new ArrayList<>();
        for (JSONObject report : server.store().all("reports")) {
            if ("events".equals(report.getString("kind"))) {
                assertEquals("device-report-1", report.getString("uuid"));
                sent.add(report.getString("eventId"));
            }
        }
        assertEquals(6, sent.size());
        assertEquals("e5", sent.get(5));
    }

    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
