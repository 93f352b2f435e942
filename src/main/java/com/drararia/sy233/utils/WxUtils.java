package com.drararia.sy233.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * WeChat on this device: its payments can only start when the WeChat app is installed.
 */
public class WxUtils {

    private static final String WX_PACKAGE = "com.tencent.mm";

    private WxUtils() {
    }

    public static boolean isWxInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
