// Stand-in for Baidu's BaiduAction conversion tracking (not served by any registry). Nothing is
// reported.
package com.baidu.mobads.action;

import android.content.Context;

public class BaiduAction {

    private BaiduAction() {
    }

    public static void setPrintLog(boolean print) {
    }

    public static void enableClip(boolean enable) {
    }

    public static void init(Context context, long userId, String secretKey) {
    }

    public static void setActivateInterval(Context context, int days) {
    }
}
