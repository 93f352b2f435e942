package app.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the blurred backgrounds.
 */
public class BlurUtil {

    /** The bitmap stretched (filtered) to the given size in pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
