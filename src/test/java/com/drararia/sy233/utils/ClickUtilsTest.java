package com.drararia.sy233.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Click throttling: one click per second app-wide, whichever of the checks a screen calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickUtilsTest {

    @Test
    public void letsOneClickThroughPerIntervalAcrossAllChecks() {
        // Start well clear of any click that an earlier test in this JVM let through.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertTrue(ClickUtils.canClick());
        // A second tap right after, through any of the other names, is swallowed.
        assertFalse(ClickUtils.isFastClick());
        assertFalse(ClickUtils.isValidClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickUtils.MIN_INTERVAL_MS - 1));
        assertFalse(ClickUtils.isClickAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(ClickUtils.checkClick());
        // A tap swallowed in between does not restart the wait.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(ClickUtils.canClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickUtils.MIN_INTERVAL_MS - 600));
        assertTrue(ClickUtils.isFastClick());
    }
}
