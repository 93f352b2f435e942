/*
 * Formats epoch-millisecond timestamps as numeric or Chinese date strings, relative labels such as
 * 刚刚, N分钟前, 今日 or 明日, and elapsed durations. Each formatter creates a new SimpleDateFormat or
 * Calendar per call, using the default locale and time zone. The relative-day labels all come from
 * dayOffset, which compares the midnight of the given time with the midnight of today.
 * formatSmartTime combines that day offset with elapsed-millisecond buckets. The only shared state
 * is the three millisecond constants.
 */
package com.drararia.sy233.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {
    public final static long MILLIS_PER_MINUTE = 60 * 1000L;
    public final static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    /**
     * Each constant is built from the one above it, so one day is 24 × 60 × 60 × 1000 = 86,400,000
     * ms; the relative formatters and formatDuration divide by these.
     */
    public final static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    public static String formatChineseDateTime(long time) {
        // Zero is treated as "no value" and shown as "-" rather than as the 1970 epoch date.
        if (time == 0)
            return "-";
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(date);
    }

    /**
     * Each unit is truncated down, so 90 minutes gives 1小时前 and 59 s gives 刚刚 because 59,000 /
     * 60,000 = 0. A future time gives a negative age, which is below one hour, so it lands in the
     * minute branch, e.g. 5 minutes ahead gives "-5分钟前".
     */
    public static String formatRelativeTime(long time) {
        long age = System.currentTimeMillis() - time;
        if (age < MILLIS_PER_HOUR)
            return (age / MILLIS_PER_MINUTE == 0) ? "刚刚" : age / MILLIS_PER_MINUTE + "分钟前";
        if (age < MILLIS_PER_DAY)
            return age / MILLIS_PER_HOUR + "小时前";
        return age / MILLIS_PER_DAY + "天前";
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    public static String formatMonth(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("MM月");
        return sdf.format(new Date(time));
    }

    public static String formatDay(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(new Date(time));
    }

    public static String formatMonthDayTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(new Date(time));
    }
    public static String formatMonthDashDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(time));
    }

    public static String formatChineseDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(time));
    }

    public static String formatSlashDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        return sdf.format(new Date(time));
    }
    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String formatDateMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatDateTimeSeconds(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }
    /**
     * The branch order matters. Up to and including 60 s gives 刚刚, and under an hour gives
     * minutes. After that the calendar day decides: the same day gives hours, the previous day
     * gives 昨天HH:mm, the same year gives MM-dd HH:mm, and anything else includes the year. For
     * example, at 10:00 a timestamp from 23:30 the night before is 10.5 h old but has dayDiff -1,
     * so it shows 昨天23:30.
     */
    public static String formatSmartTime(long timestamp) {
        Date dt = new Date(timestamp);
        final Date now = new Date();
        long ago = now.getTime() - dt.getTime();
        int dayDiff = dayOffset(timestamp);
        String retval = null;
        if (ago <= 60 * 1000L)
            retval = "刚刚";
        else if (ago < 60 * 60 * 1000L)
            retval = ago / (1000 * 60) + "分钟前";
        else if (dayDiff == 0)
            retval = ago / (60 * 60 * 1000) + "小时前";
        else if (dayDiff == -1)
            retval = "昨天" + DateFormat.format("HH:mm", dt);
        else if (isSameYear(dt, now))
            retval = DateFormat.format("MM-dd HH:mm", dt).toString();
        else
            retval = DateFormat.format("yyyy-MM-dd HH:mm", dt).toString();
        return retval;
    }

    /**
     * DAY_OF_YEAR1 and DAY_OF_YEAR2 hold the years, while DAY_OF_YEAR and DAY_OF_YEAR3 hold the
     * days of year. The result is date1 minus date2 in calendar days. Example: date1 is 2 January
     * of year Y+1 and date2 is 31 December of a 365-day year Y; that gives (2 − 365) + 1 × 365 =
     * 2.
     */
    public static int dayDifference(Date date1, Date date2) { //返回类型是int
        Calendar gca = Calendar.getInstance();
        gca.setTime(date1);

        int DAY_OF_YEAR1 = gca.get(Calendar.YEAR);
        int DAY_OF_YEAR = gca.get(Calendar.DAY_OF_YEAR);

        gca.setTime(date2);

        int DAY_OF_YEAR2 = gca.get(Calendar.YEAR);
        int DAY_OF_YEAR3 = gca.get(Calendar.DAY_OF_YEAR);
        int yearDays = 0;
        // Adds the actual length of each year from the earlier year up to, but not including, the
        // later one, so leap years count 366; when both years are equal the loop does not run.
        for (int y = Math.min(DAY_OF_YEAR1, DAY_OF_YEAR2); y < Math.max(DAY_OF_YEAR1, DAY_OF_YEAR2); y++) {
            gca.set(Calendar.YEAR, y);
            yearDays += gca.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return (DAY_OF_YEAR - DAY_OF_YEAR3) + Integer.signum(DAY_OF_YEAR1 - DAY_OF_YEAR2) * yearDays;
    }

    public static boolean isSameYear(Date date1, Date date2) {
        Calendar gca = Calendar.getInstance();
        gca.setTime(date1);
        int y1 = gca.get(Calendar.YEAR);
        gca = Calendar.getInstance();
        gca.setTime(date2);
        int y2 = gca.get(Calendar.YEAR);
        return (y1 == y2);
    }

    /**
     * Example: 90,061,000 ms is 1 day (86,400,000), then 3,661,000 gives 1 h, 61,000 gives 1 min
     * and 1,000 gives 1 s, producing "1天01时01分01秒". Leading zero units are dropped and
     * milliseconds are truncated, so 500 ms gives "00秒".
     */
    public static String formatDuration(long millis) {
        int day = (int) (millis / MILLIS_PER_DAY);
        int hour = (int) (millis % MILLIS_PER_DAY / MILLIS_PER_HOUR);
        int minute = (int) (millis % MILLIS_PER_DAY % MILLIS_PER_HOUR / MILLIS_PER_MINUTE);
        int second = (int) (millis % MILLIS_PER_DAY % MILLIS_PER_HOUR % MILLIS_PER_MINUTE / 1000);
        String strDay = "" + day;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        return day != 0 ? strDay + "天" + strHour + "时" + strMinute + "分" + strSecond + "秒" :
                hour != 0 ? strHour + "时" + strMinute + "分" + strSecond + "秒" :
                        minute != 0 ? strMinute + "分" + strSecond + "秒" :
                                strSecond + "秒";
    }

    /**
     * 解析日期字符串
     */
    public static String formatParsedDateTime(String dateTime) {
        String date = "";
        // 24小时日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Parses the 24-hour "yyyy-MM-dd HH:mm" text and hands the result to
            // formatTodayTomorrow; on a ParseException the stack trace is printed and "" is
            // returned.
            date = formatTodayTomorrow(sdf.parse(dateTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 数字时间格式化
     */
    public static String formatDateMinuteTimestamp(long dateTime) {
        // 24小时日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // SimpleDateFormat.format accepts a Number as epoch milliseconds, so boxing the long gives
        // the same text as formatting the Date.
        String date = sdf.format(Long.valueOf(new Date(dateTime).getTime()));
        return date;
    }

    public static String formatSlashDateTimestamp(long dateTime) {
        // 24小时日期
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        String date = sdf.format(Long.valueOf(new Date(dateTime).getTime()));
        return date;
    }

    /**
     * 格式化小时分钟天数
     */
    public static String formatTimeLeft(long endTime) {
        // Only the largest unit is shown, truncated: 25 h gives "1天", 90 min gives "1小时" and 59 s
        // gives "0分钟". An end time already in the past gives an empty string because no branch
        // matches.
        StringBuilder sb = new StringBuilder();
        // 毫秒ms  
        long diff = endTime - System.currentTimeMillis();
        if (diff >= DateUtils.MILLIS_PER_DAY){
            int day = (int) (diff / DateUtils.MILLIS_PER_DAY);
           sb.append(day).append("天");
        }else if(diff < DateUtils.MILLIS_PER_DAY && diff >= DateUtils.MILLIS_PER_HOUR){
            int hour = (int) (diff / DateUtils.MILLIS_PER_HOUR);
            sb.append(hour).append("小时");
        }else if(diff < DateUtils.MILLIS_PER_HOUR && diff >= 0){
            int minute = (int) (diff / DateUtils.MILLIS_PER_MINUTE);
            sb.append(minute).append("分钟");
        }

        return sb.toString();
    }
    public static String formatDayRelative(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date(time);

        // 当天差指定
        int differDays = dayOffset(time);

        // dayOffset 0, 1 and 2 get 今天, 明天 and 后天 with the time; any other offset, past days
        // included, shows only yyyy-MM-dd.
        if (differDays == 0)
            return "今天" + sdf.format(date);
        else if (differDays == 1) //第二天
            return "明天" + sdf.format(date);
        else if (differDays == 2) //第三天
            return "后天" + sdf.format(date);
        else
            return sdfDay.format(date);
    }

    /**
     * 今日 明日
     */
    public static String formatTodayTomorrow(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM月dd日HH:mm");

        Date date = new Date(time);

        // 当天差指定
        int differDays = dayOffset(time);

        // Only today and the next day get a label, followed by a space; all other days show month,
        // day and time with no year.
        if (differDays == 0)
            return "今日 " + sdf.format(date);
        else if (differDays == 1) //第二天
            return "明日 " + sdf.format(date);
        else
            return sdfDay.format(date);
    }

    public static String formatMonthDayRelative(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        Date date = new Date(time);

        // 当天差指定
        int differDays = dayOffset(time);

        // Unlike formatTodayTomorrow, the label follows the MM-dd HH:mm text instead of replacing
        // the date.
        if(differDays == 0)
            return sdf.format(date) + "   今日 ";
        else if(differDays == 1)
            return sdf.format(date) + "   明日";
        else
            return sdf.format(date);
    }

    public static String formatOnlineDate(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        // 当天差指定
        int differDays = dayOffset(time);

        // Today and the next day become fixed phrases without a time; all other days show MM月dd日
        // followed by 上线.
        if (differDays == 0)
            return "今日上线";
        else if (differDays == 1) //第二天
            return "明日上线";
        else
            return sdf.format(new Date(time)) + "上线";
    }

    /**
     * 当天差多少天
     * @param time
     * @return 0当天  1 第二天 2 第三天
     */
    public static int dayOffset(long time) {

        // Both calendars are truncated to midnight in the default zone, so only the calendar date
        // counts. Example: tomorrow at 08:00 and today at 23:59 differ by one midnight and give 1,
        // while yesterday gives -1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(new Date());
        calCurrent.set(Calendar.HOUR_OF_DAY, 0);
        calCurrent.set(Calendar.MINUTE, 0);
        calCurrent.set(Calendar.SECOND, 0);
        calCurrent.set(Calendar.MILLISECOND, 0);
        long times = cal.getTimeInMillis() - calCurrent.getTimeInMillis();
        // Integer division of the midnight difference by a whole day yields the signed number of
        // days.
        int differDays = (int) (times / DateUtils.MILLIS_PER_DAY);
        return differDays;
    }

    public static String formatTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }
}
