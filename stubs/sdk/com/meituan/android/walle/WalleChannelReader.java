// Stand-in for Walle's WalleChannelReader (com.meituan.android.walle, not served by any registry).
// Walle reads channel values written into the APK signing block; this build writes none, so
// every lookup finds nothing.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The channel, or defaultChannel when the APK has none. */
    public static String getChannel(Context context, String defaultChannel) {
        String channel = get(context, "channel");
        return channel == null ? defaultChannel : channel;
    }

    /** The value stored under key in the APK's channel block, or null. */
    public static String get(Context context, String key) {
        return null;
    }
}
