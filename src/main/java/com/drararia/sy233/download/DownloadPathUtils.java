package com.drararia.sy233.download;

import android.content.Context;
import android.os.Environment;

import com.drararia.sy233.utils.FileUtils;

import app.imageload.AppStorage;

import java.io.File;
import java.util.Locale;

/**
 * Where downloaded packages are kept, the free space there, and the texts the download views show
 * (speed, time left, bytes so far of the total).
 */
public class DownloadPathUtils {

    /**
     * The download folder (AppStorage's "downApk").
     */
    public static String getDownloadDir(Context context) {
        return AppStorage.getDownloadDir(context).getAbsolutePath();
    }

    /**
     * The full path of a package file of the download folder, e.g. "233游戏233sy.apk".
     */
    public static String getFilePath(Context context, String fileName) {
        return new File(AppStorage.getDownloadDir(context), fileName).getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder holding the file at this path.
     */
    public static String getParentDir(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? path : parent.getAbsolutePath();
    }

    /**
     * Bytes that can still be written in the folder.
     */
    public static long getAvailableSpace(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getUsableSpace();
    }

    /**
     * Speed in bytes a second, e.g. 2560 gives "2.5 K/s".
     */
    public static String formatSpeed(float bytesPerSecond) {
        return FileUtils.formatSpeed(bytesPerSecond);
    }

    /**
     * Time left in milliseconds as minutes and seconds, e.g. 75000 gives "01:15" (hours first when
     * there are any).
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Bytes so far of the total, e.g. "1.5 M/3.0 M".
     */
    public static String formatProgress(long current, long total) {
        String done = current == 0 ? "0 B" : FileUtils.formatSize(current);
        return done + "/" + FileUtils.formatSize(total);
    }
}
