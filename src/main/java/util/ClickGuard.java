package util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap is allowed only when the last allowed one lies more than
 * {@link #INTERVAL} ms back. reset() lets the next tap through at once.
 */
public class ClickGuard {

    public static final long INTERVAL = 800;
    private static long lastAllowed = -INTERVAL - 1;

    public static synchronized boolean allow() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAllowed <= INTERVAL) {
            return false;
        }
        lastAllowed = now;
        return true;
    }

    public static boolean isAllowed() {
        return allow();
    }

    public static boolean canClick() {
        return allow();
    }

    public static synchronized void reset() {
        lastAllowed = -INTERVAL - 1;
    }
}
