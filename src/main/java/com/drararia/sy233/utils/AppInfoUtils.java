/*
 * Reads install-time facts about the app. These are the channel values that the Walle library
 * writes into the APK, meta-data entries from the manifest, and the version name and code from the
 * package manager. Every lookup is static and needs a Context only to reach the package. Failures
 * are printed and turned into fallback values instead of being thrown.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meituan.android.walle.WalleChannelReader;

import app.config.ApiUrls;

public class AppInfoUtils {
    /**
     * 获取渠道号
     */
    public static String getMarketChannel(Context context) {
        // Falls back to "100000" when the APK carries no channel, and trim drops surrounding
        // whitespace from the stored value.
        return WalleChannelReader.getChannel(context, "100000").trim();
    }

    /**
     * 获取渠道代码
     */
    public static String getChannelType(Context context) {
        String type = WalleChannelReader.get(context, "channelType");
        // When the channel data has no "channelType" entry, the default kind from ApiUrls is
        // returned untrimmed.
        if (type == null) {
            return ApiUrls.defaultKind;
        }

        return type.trim();
    }

    public static String getMetaDataString(Context context, String key) {
        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key leaves result null. A failed lookup or an absent meta-data bundle
            // throws, is caught, and leaves the empty string.
            result = appInfo.metaData.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String getAppKey(Context context) {
        return getMetaDataString(context, "drararia_appkey");
    }

    public static String getVersionName(Context context) {
        String result = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            // Null and empty version names both come back as "".
            result = (versionName == null || versionName.length() <= 0) ? "" : versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static int getVersionCode(Context context) {
        // -1 is returned only when the package lookup fails.
        int result = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pi.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
