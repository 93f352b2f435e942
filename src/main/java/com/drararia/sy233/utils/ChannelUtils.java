package com.drararia.sy233.utils;

import android.content.Context;

/**
 * The distribution channel that the APK was packed for, sent with every request.
 */
public class ChannelUtils {

    /** The channel id written into the APK, "100000" when it has none. */
    public static String getChannelId(Context context) {
        return AppInfoUtils.getMarketChannel(context);
    }

    /** The channel type written into the APK, the default kind when it has none. */
    public static String getChannelType(Context context) {
        return AppInfoUtils.getChannelType(context);
    }
}
