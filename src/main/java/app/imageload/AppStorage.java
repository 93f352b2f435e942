/*
 * Picks the app's folders on shared external storage when it is mounted, and otherwise under a
 * private app directory. It also opens a local xUtils database and a private preferences file for
 * string settings. Each getter checks the storage state only the first time it builds a path, so a
 * folder chosen while storage was unmounted stays in the private area for as long as the static
 * field holds it. Directory getters create missing folders before returning them.
 */
package app.imageload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Resolves the app's storage folders and config preferences. Each directory getter stores its File
 * in a static field on the first call and returns that same File afterwards; the text directory
 * getter resolves it again whenever the subdirectory name differs from the last call.
 */
public class AppStorage {

    /**
     * Top folder name, used either as a child of external storage or as the name given to
     * context.getDir; the other directory names go below it.
     */
    public static final String ROOT_DIR_NAME = "com.drararia.sy233";
    public static final String DOWNLOAD_DIR_NAME = "downApk";
    public static final String ICON_DIR_NAME = "icon";
    public static final String TEXT_DIR_NAME = "text";
    public static final String TEMP_DIR_NAME = "temp";

    public static final String DEVICE_TOKEN_KEY = "deviceToken";
    public static final String CONFIG_PREFS_NAME = "drararia_config";
    public static final String PRE_PACKAGES_KEY = "pre_packages";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, and TIMEOUT_MS is 3 * 1000 = 3,000 ms; both are
     * non-final, so any code can change them at run time.
     */
    public static long CACHE_EXPIRE_MS = 60 * 60 * 1000;
    public static long TIMEOUT_MS = 3 * 1000;

    private static org.xutils.DbManager diskCache;
    private static File downloadDir;
    private static File tempDir;
    private static File rootDir;
    private static File textDir;
    private static String textSubDir;
    private static File iconDir;

    /**
     * Opened on the first call and then reused: database drararia_sy233 at schema version 6, in
     * the private directory sy233, with transactions turned off.
     */
    public static org.xutils.DbManager getDiskCache(Context context) {
        if (diskCache == null) {
            diskCache = org.xutils.x.getDb(new
                    org.xutils.DbManager.DaoConfig()
                    .setDbDir(context.getDir("sy233", Context.MODE_PRIVATE))
                    .setAllowTransaction(false)
                    .setDbName("drararia_sy233")
                    .setDbVersion(6)
            );
        }
        return diskCache;
    }

    /**
     * External path is storage/ROOT_DIR_NAME/downApk and the private path is downApk inside the
     * getDir folder; synchronized stops two threads from building the field at once.
     */
    public synchronized static File getDownloadDir(Context context) {
        if (downloadDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downloadDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME + "/" + DOWNLOAD_DIR_NAME);
            } else {
                downloadDir = new File(context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE), DOWNLOAD_DIR_NAME);
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        }
        return downloadDir;
    }

    public synchronized static File getTempDir(Context context) {
        if (tempDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                tempDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME + "/" + TEMP_DIR_NAME);
            } else {
                tempDir = new File(context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE), TEMP_DIR_NAME);
            }
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        return tempDir;
    }

    public synchronized static File getRootDir(Context context) {
        if (rootDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
            } else {
                rootDir = context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE);
            }
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
        }
        return rootDir;
    }

    /**
     * String.valueOf turns a null subDir into "null", so null and the literal "null" count as the
     * same folder. Only the last folder is kept: calls with "a", "a", "b", "a" build the path on
     * the first, third and fourth call.
     */
    public synchronized static File getTextDir(Context context, String subDir) {
        if (textDir == null || !String.valueOf(subDir).equals(textSubDir)) {
            textSubDir = String.valueOf(subDir);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                textDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME + "/" + TEXT_DIR_NAME + "/" + subDir);
            } else {
                // File(parent, child) joins the child to the parent even with its leading slash,
                // so this path stays inside the private folder.
                textDir = new File(context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE), "/" + TEXT_DIR_NAME + "/" + subDir);
            }
            if (!textDir.exists()) {
                textDir.mkdirs();
            }
        }
        return textDir;
    }

    /**
     * ExternalCacheDiskFactory uses this folder as Glide's disk cache.
     */
    public static File getIconDir(Context context) {
        if (iconDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                iconDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME + "/" + ICON_DIR_NAME);
            } else {
                iconDir = new File(context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE), ICON_DIR_NAME);
            }
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }
        }
        return iconDir;
    }

    /**
     * An absent key yields the empty default given here rather than null.
     */
    public static String getConfigString(Context context, String key) {
        return context.getSharedPreferences(CONFIG_PREFS_NAME, Context
                .MODE_PRIVATE).getString(key, "");
    }

    public static boolean putConfigString(Context context, String key, String
            value) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                (CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean tells the caller whether the write
        // succeeded.
        return editor.commit();
    }
}
