package app.imageload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import request.LoadOptions;

/** Shared presets stay locked and copies stay typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageRequestOptionsTest {

    @Test
    public void sharedPresetsStayLockedWhileCopiesAndMergesAreTyped() {
        ImageRequestOptions shared = ImageRequestOptions.centerCropInstance();
        ImageRequestOptions copy = shared.cloneTyped().overrideSizeTyped(5, 5);
        assertNotSame(shared, copy);
        assertEquals(5, copy.getOverrideWidth());
        assertTrue(copy.isTransformationSet());
        assertEquals(-1, shared.getOverrideWidth());
        try {
            shared.overrideSizeTyped(1, 1);
            fail("a shared preset must stay locked");
        } catch (IllegalStateException expected) {
            // locked
        }
        ImageRequestOptions merged = new ImageRequestOptions()
                .applyRequestOptionsTyped(LoadOptions.create().placeholderId(8));
        assertEquals(8, merged.getPlaceholderId());
    }
}
