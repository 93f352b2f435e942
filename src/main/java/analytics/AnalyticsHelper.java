package analytics;

import android.content.Context;

import java.util.Map;

/**
 * Records a custom event with its parameters in the app's own report store (event type 3).
 */
public class AnalyticsHelper {

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        AnalyticsTracker.trackEventWithParams(context, eventId, params);
    }

    public static void report(Context context, String eventId, Map<String, Object> params) {
        AnalyticsTracker.trackEventWithParams(context, eventId, params);
    }
}
