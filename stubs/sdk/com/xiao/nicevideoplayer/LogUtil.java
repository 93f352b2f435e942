// Stand-in for NiceVideoPlayer's LogUtil (com.xiao.nicevideoplayer, not served by any registry).
package com.xiao.nicevideoplayer;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "NiceVideoPlayer";

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
