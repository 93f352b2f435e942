package app.graphics;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Recolours a drawable in place: the drawable is mutated first, so other drawables loaded from the
 * same resource keep their colour, and then drawn in the given colour (SRC_IN over its shape).
 */
public class DrawableTintUtils {

    public static void tint(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTint(Drawable drawable, int color) {
        tint(drawable, color);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        tint(drawable, color);
    }
}
