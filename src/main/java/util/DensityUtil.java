package util;

import android.content.Context;

import app.util.DensityUtils;

/**
 * The game SDK's dp and screen sizes (the same measures as the app's DensityUtils).
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }
}
