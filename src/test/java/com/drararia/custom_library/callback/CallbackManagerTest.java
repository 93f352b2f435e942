/*
 * Drives the CallbackManager singleton with a receiver whose private methods are tagged by
 * callback id. One receiver is registered without a target and another under the target "screen".
 * The first test shows which registrations each call reaches; the second shows that none is
 * reached after unregistering.
 */
package com.drararia.custom_library.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallbackManagerTest {

    /**
     * Records each call so a test can see which receiver got a callback and with which arguments.
     * Its methods are private, so the manager has to reach them reflectively.
     */
    static class Receiver {
        final List<Object[]> loaded = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @CallbackMethad(id = "loaded")
        private void onLoaded(Object... args) {
            loaded.add(args);
        }

        @CallbackMethad(id = "error")
        private void onError(int code, String msg) {
            errors.add(code + ":" + msg);
        }
    }

    private final CallbackManager manager = CallbackManager.getInstance();
    private final Receiver plain = new Receiver();
    private final Receiver tagged = new Receiver();

    /**
     * The manager is a shared singleton, so both registrations are removed to keep them out of
     * later tests.
     */
    @After
    public void tearDown() {
        manager.unregister(plain);
        manager.unregister("screen");
    }

    @Test
    public void keyReachesEveryRegisteredObjectAndTargetOnlyItsOwn() {
        manager.register(plain);
        manager.register("screen", tagged);

        // The boolean is not delivered: each receiver gets only 1 and "a". Both get it because the
        // call names no target.
        manager.invoke("loaded", true, 1, "a");
        assertEquals(1, plain.loaded.size());
        assertArrayEquals(new Object[]{1, "a"}, plain.loaded.get(0));
        assertEquals(1, tagged.loaded.size());

        manager.dispatch("error", "screen", true, 404, "missing");
        assertEquals("[404:missing]", tagged.errors.toString());
        assertTrue(plain.errors.isEmpty());

        // An Object[] passed as the varargs is spread onto onError's int and String parameters.
        manager.invoke("error", plain, true, new Object[]{500, "down"});
        assertEquals("[500:down]", plain.errors.toString());
        assertEquals(1, tagged.errors.size());
    }

    @Test
    public void nothingArrivesAfterUnregister() {
        manager.register(plain);
        manager.register("screen", tagged);
        manager.unregister(plain);
        manager.unregister("screen");

        manager.post("loaded", true);
        manager.invoke("loaded", "screen", true);

        assertTrue(plain.loaded.isEmpty());
        assertTrue(tagged.loaded.isEmpty());
    }
}
