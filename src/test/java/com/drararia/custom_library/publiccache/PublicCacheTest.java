/*
 * Stores values of several kinds in PublicCache, then rebuilds the singleton and checks which
 * values the new instance still returns.
 */
package com.drararia.custom_library.publiccache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicCacheTest {

    /** A new process: the instance is gone, the stored preferences stay. */
    private static PublicCache restart() throws Exception {
        // Clearing the private static field makes the following init and getInstance produce a new
        // object, which assertNotSame below confirms.
        Field instance = PublicCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PublicCache.init(RuntimeEnvironment.getApplication());
        return PublicCache.getInstance();
    }

    @Test
    public void valuesRoundTripAndSerializableOnesSurviveARestart() throws Exception {
        PublicCache.init(RuntimeEnvironment.getApplication());
        PublicCache cache = PublicCache.getInstance();
        Object screenOnly = new Object();
        LinkedHashSet<String> history = new LinkedHashSet<>(Arrays.asList("b", "a"));
        cache.put("HeaderUUID", "uuid-1");
        cache.put("history", history);
        cache.put("screen", screenOnly);
        cache.put("gone", "x");
        cache.remove("gone");

        assertEquals("uuid-1", cache.get("HeaderUUID"));
        // A missing key returns the supplied default, and getOrDefault does the same for a removed
        // key.
        assertEquals(7, (int) cache.get("missing", 7));
        assertEquals("", cache.getOrDefault("gone", ""));

        PublicCache after = restart();
        assertNotSame(cache, after);
        assertEquals("uuid-1", after.get("HeaderUUID"));
        assertEquals(history, after.get("history"));
        // A plain Object is served only by the instance that stored it and is gone after the
        // restart. The String and the set are read back.
        assertNull(after.get("screen"));
        assertNull(after.get("gone"));
    }
}
