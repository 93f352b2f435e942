package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer, and tells whether a package is installed.
 */
public class ApkInstaller {

    public static final String AUTHORITY = "com.drararia.sy233.FileProvider";
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Starts the installer for the APK at the path. From API 24 the file is shared through the
     * app's FileProvider with read permission; before that as a file:// Uri.
     */
    public static void install(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
