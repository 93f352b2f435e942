// Stand-in for UMeng's MobclickAgent page statistics (the UMeng SDK is not served by any
// registry). Nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
