// Stand-in for UMeng's UMConfigure (the UMeng SDK is not served by any registry). Analytics and
// push are not available here; init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
