package analytics;

import android.content.Context;

/**
 * Start of the app's own analytics: installs the crash handler and sends the reports that earlier
 * runs left in the store (a crash saved just before the process died goes out here).
 */
public class Analytics {

    public static void init(Context context) {
        CrashHandler.getInstance(context);
        ReportManager.getInstance(context).flushNow();
    }
}
