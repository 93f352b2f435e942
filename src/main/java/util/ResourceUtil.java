package util;

import android.content.Context;

/**
 * The game SDK's resource lookup: its resources (the names of cn.sy233.pay.R) are packaged with
 * the app, so each is found by its name and type in the app's own package. A name the package
 * does not hold gives 0 (an empty text for strings).
 */
public class ResourceUtil {

    public static int getIdentifier(Context context, String name) {
        return getId(context, name);
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int id(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int layout(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getStyle(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }

    /** A drawable, or the picture of that name among the mipmaps (the SDK keeps its icons there). */
    public static int getDrawableId(Context context, String name) {
        int id = find(context, name, "drawable");
        return id != 0 ? id : find(context, name, "mipmap");
    }

    public static int getBackgroundId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getImageId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int drawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int shape(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static String getString(Context context, String name) {
        int id = find(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    private static int find(Context context, String name, String type) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
