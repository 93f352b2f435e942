package domainip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drararia.custom_library.publiccache.PublicCache;

import app.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.AppServer;

/**
 * A domain missing from memory is asked of the server only when the last miss is more than 30
 * minutes old; before that the stored address is answered and nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainIpResolverTest {

    private static final long MINUTE = 60 * 1000;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        Field cache = PublicCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Field resolver = DomainIpResolver.class.getDeclaredField("INSTANCE");
        resolver.setAccessible(true);
        resolver.set(null, null);
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache.getInstance().put("HeaderUUID", "device-ip-1");
        // made by the application at start; the HTTP layer reads it on every reply
        AccountManager.getInstance(RuntimeEnvironment.getApplication());
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverIsAskedOnlyAfterThirtyMinutes() throws Exception {
        String serverIp = server.address().substring("http://".length());
        DomainIpResolver resolver = DomainIpResolver.getInstance();
        PublicCache.getInstance().put("games.example", "10.0.0.2");

        // last miss 29 minutes ago: the stored address, and no request that could replace it
        PublicCache.getInstance().put("preTimeKey", System.currentTimeMillis() - 29 * MINUTE);
        assertEquals("10.0.0.2", resolver.resolveIp("games.example"));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.0.0.2", resolver.resolveIp("games.example"));

        // last miss 31 minutes ago: the server is asked (the asking call answers null)
        PublicCache.getInstance().put("preTimeKey", System.currentTimeMillis() - 31 * MINUTE);
        assertNull(resolver.resolveIp("games.example"));
        long deadline = System.currentTimeMillis() + 10000;
        String ip = null;
        while (!serverIp.equals(ip) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ip = resolver.resolveIp("games.example");
        }
        assertEquals(serverIp, ip);
        assertEquals(serverIp, PublicCache.getInstance().get("games.example"));
    }
}
