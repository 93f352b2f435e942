// Stand-in for the support library's renderscript v8 Allocation (android.support.v8.renderscript is not served by any registry).
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Pixel memory backed by a bitmap. */
public class Allocation {
    final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public void copyTo(Bitmap target) {
        new Canvas(target).drawBitmap(bitmap, 0, 0, null);
    }

    /** Frees the pixel memory. */
    public void destroy() {
        bitmap.recycle();
    }
}
