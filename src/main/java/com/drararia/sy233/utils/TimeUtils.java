package com.drararia.sy233.utils;

/**
 * Timestamps (epoch milliseconds) shown as text.
 */
public class TimeUtils {

    /** Date and minute, "yyyy-MM-dd HH:mm", as the coupon screens show it. */
    public static String formatDate(long time) {
        return DateUtils.formatDateMinute(time);
    }

    /** Time relative to now: "刚刚", "5分钟前", "3小时前", "昨天HH:mm", then the date. */
    public static String formatTime(long time) {
        return DateUtils.formatSmartTime(time);
    }
}
