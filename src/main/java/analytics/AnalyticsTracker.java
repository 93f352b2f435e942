/*
 * Static entry points that turn page openings, page stays and custom events into ReportEvent
 * records and pass log text and exceptions through, handing everything to the ReportManager
 * instance for the context. Page stay time depends on shared static state: trackPageStart records
 * a start time, and the next trackPageStop measures against it.
 */
package analytics;

import android.content.Context;

import app.util.Logger;

import com.drararia.sy233.analytics.model.ReportEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计收集器
 */
public class AnalyticsTracker {

    /**
     * Zero means no start has been recorded. One value is shared by all pages and is not reset
     * after a stop, so a second stop without a new start measures from the same start.
     */
    private static long pageStartTime = 0;

    /**
     * 跟踪记录页面的停留时间
     */
    public static void trackPageStop(Context context, String pageName) {
        final long pageEndTime = System.currentTimeMillis();
        final long pageDuration = pageEndTime - pageStartTime;

        // 未记录开始时间或停留超过10天的不统计
        if (pageStartTime == 0 || pageDuration >= 10 * 24 * 60 * 60 * 1000) {
            return;
        }

        ReportEvent event = new ReportEvent();
        event.type = 1; // 页面停留
        event.activityName = pageName;
        event.duration = pageDuration;
        // The clock is read again here, so time marks the moment of reporting rather than
        // pageEndTime.
        event.time = System.currentTimeMillis();
        Logger.c("页面停留统计：" + pageName + ",时长："+pageDuration);

        ReportManager.getInstance(context).addEvent(event);
    }

    /**
     * 记录页面开始时间
     */
    public static void trackPageStart(Context context) {
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * 跟踪记录日志
     */
    public static void trackLog(Context context, String message) {
        ReportManager.getInstance(context).addError(message);
    }
    /**
     * 跟踪记录异常
     */
    public static void trackException(Context context, Throwable th) {
        ReportManager.getInstance(context).reportThrowable(th);
    }

    /**
     * 跟踪记录页面打开数据
     */
    public static void trackPageOpen(Context context, String pageName) {
        ReportEvent event = new ReportEvent();
        event.type = 0; // 页面打开
        event.activityName = pageName;
        event.time = System.currentTimeMillis();
        Logger.c("页面打开统计："+pageName);
        ReportManager.getInstance(context).addEvent(event);
    }

    /**
     * 直接把当前的类名作为 Activity 名称
     */
    public static void trackCurrentPageOpen(Context context) {
        // The simple class name of the context is used, so it names the page only when the context
        // is the page itself, such as an Activity.
        trackPageOpen(context, context.getClass().getSimpleName());
    }

    /**
     * 跟踪记录事件的发生
     */
    public static void trackEvent(Context context, String eventId) {
        // trackEvent passes an empty map and trackEventWithParams passes a duration of 0, so every
        // custom event ends up in trackEventWithDuration.
        trackEventWithParams(context, eventId, new HashMap<String, Object>());
    }

    /**
     * 跟踪记录事件的发生
     */
    public static void trackEventWithParams(Context context, String eventId, Map<String, Object> eventParams) {
        trackEventWithDuration(context, eventId, eventParams, 0);
    }

    /**
     * 跟踪记录事件的发生，并自定义事件持续时间
     */
    public static void trackEventWithDuration(Context context, String eventId, Map<String, Object> eventParams, int eventDuration) {
        ReportEvent event = new ReportEvent();
        event.type = 3; // 自定义事件
        event.time = System.currentTimeMillis();
        event.eventId = eventId;
        event.eventParams = eventParams;
        event.eventDuration = eventDuration;

        ReportManager.getInstance(context).addEvent(event);
    }

    /**
     * 手动请求立即上传数据
     */
    public static void flushReports(Context context) {
        ReportManager.getInstance(context).flushNow();
    }
}
