package com.drararia.sy233.utils;

/**
 * File sizes for display, on the scale of {@link FileUtils#formatSize(double)}: bytes as
 * "300.0 K", "1.5 M", ..., and 0 as "".
 */
public class FileSizeUtils {

    public static String format(long bytes) {
        return FileUtils.formatSize(bytes);
    }

    public static String formatSize(double bytes) {
        return FileUtils.formatSize(bytes);
    }
}
