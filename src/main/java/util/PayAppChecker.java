package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What the game SDK's payments need on the device: WeChat (asked through the WeChat open SDK) and
 * the platform's cashier app (package cn.sy233.pay), which the SDK can install from the
 * cashierpay.apk it carries in its assets.
 */
public class PayAppChecker {

    public static final String PAY_APP_PACKAGE = "cn.sy233.pay";
    public static final String PAY_APK_NAME = "cashierpay.apk";

    public static boolean isWeChatInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, null, false).isWXAppInstalled();
    }

    /** Whether the cashier app is installed. */
    public static boolean isPayAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PAY_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context) {
        return isPayAppInstalled(context);
    }

    /**
     * Whether the cashier app's apk lies in the external cache, ready to install; it is copied
     * there from the assets first when they hold it.
     */
    public static boolean isApkPresent(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return false;
        }
        File file = new File(dir, PAY_APK_NAME);
        if (file.isFile()) {
            return true;
        }
        try {
            InputStream in = context.getAssets().open(PAY_APK_NAME);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
