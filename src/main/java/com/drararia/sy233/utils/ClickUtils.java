package com.drararia.sy233.utils;

import android.os.SystemClock;

/**
 * Throttles clicks app-wide: a click is let through only when at least {@link #MIN_INTERVAL_MS}
 * have passed since the last click that was let through (by any of these methods). The first
 * click always passes.
 */
public class ClickUtils {

    public static final long MIN_INTERVAL_MS = 1000;

    private static final long NEVER = -1;
    private static long lastClickTime = NEVER;

    /** True if the click may go ahead; it then becomes the last click. */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last click has been restarted (a new boot, or a test's new clock).
        if (lastClickTime != NEVER && now >= lastClickTime && now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isClickAllowed() {
        return canClick();
    }

    public static boolean checkClick() {
        return canClick();
    }

    public static boolean isValidClick() {
        return canClick();
    }

    /** Same as {@link #canClick()}: true when the click is not too fast after the last one. */
    public static boolean isFastClick() {
        return canClick();
    }
}
