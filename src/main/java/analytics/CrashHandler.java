/*
 * Installs a process-wide uncaught-exception handler that, on a crash, builds a text report, hands
 * it to AnalyticsTracker, writes it to a timestamped file under the app storage root, waits three
 * seconds and then passes the crash to the handler that was installed before. The report holds the
 * app version, Android release and model, package info as JSON, every readable Build field as
 * JSON, the exception message and a stack trace. The static report builders are also called
 * directly, as ReportManager.reportThrowable does, and saveErrorFile writes a report without any
 * crash. getInstance creates one instance per process, so the handler is installed once.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.imageload.AppStorage;
import app.util.Logger;

import com.drararia.sy233.utils.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 异常捕获类
 */
public class CrashHandler {
    /**
     * Application context from getInstance, kept so the handler can still build reports and find
     * the storage root when a crash happens later.
     */
    private Context context;

    private CrashHandler(Context context) {
        this.context = context;
        // Read before the set below; if it were read afterwards it would hold this new handler,
        // and the final delegation would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Built once and reused for the tracker and for the file, so both carry the same
                // text.
                String errorInfo = buildErrorReport(CrashHandler.this.context, ex);
                AnalyticsTracker.trackLog(CrashHandler.this.context, errorInfo);
                AnalyticsTracker.flushReports(CrashHandler.this.context);

                // The name is "error", the formatted current time and ".txt"; two crashes that
                // format to the same time string write to the same file.
                File file = new File(AppStorage.getRootDir(CrashHandler.this.context), "error" + DateUtils.formatDateTime(System.currentTimeMillis()) + ".txt");
                // save report log
                FileWriter fw = null;
                // Any failure while opening or writing is printed and ignored, so the handler
                // still reaches the sleep and the delegation below.
                try {
                    fw = new FileWriter(file);
                    // write
                    fw.write(errorInfo, 0, errorInfo.length());
                    // flush
                    fw.flush();

                    try {
                        fw.close();
                    } catch (IOException e) {
                    }
                } catch (Exception exfw) {
                    exfw.printStackTrace();
                }
                AnalyticsTracker.flushReports(CrashHandler.this.context);
                // give the pending reports time to be sent before the process dies
                try {
                    // An interrupt only shortens the wait; delegation still follows.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Hands the crash to the handler saved at construction so its usual handling still
                // runs after the report is stored.
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * Appends in a fixed order: version, Android release and model, package JSON, Build JSON,
     * message and stack. If the package lookup throws, only the version line is left out and the
     * rest is still built. The whole text is logged at debug level before it is returned.
     */
    public static String buildErrorReport(Context ctx, Throwable ex) {
        StringBuffer errorReporter = new StringBuffer();
        PackageInfo pi = null;
        try {
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            errorReporter.append("Version: " + pi.versionName + "(" + pi.versionCode + ")\n");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        errorReporter.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");

        errorReporter.append("System package Info:" + buildPackageInfo(ctx) + "\n");

        errorReporter.append("System os Info:" + buildSystemInfo() + "\n");

        errorReporter.append("Exception: " + ex.getMessage() + "\n");

        errorReporter.append("Exception stack：" + buildStackTrace(ctx, ex) + "\n");

        Logger.debug("ERROR_HANDLER" + errorReporter.toString());

        return errorReporter.toString();
    }

    /**
     * Returns "[active Package]" followed by a JSON object whose versionName and versionCode are
     * both strings. A null versionName becomes the text "null". If the lookup fails, the object
     * stays empty, giving "[active Package]{}".
     */
    public static String buildPackageInfo(Context ctx) {
        StringBuilder packageInfoBuilder = new StringBuilder();

        JSONObject packageJSON = new JSONObject();
        try {
            PackageInfo pkInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pkInfo != null) {
                String packageName = pkInfo.versionName == null ? "null" : pkInfo.versionName;
                String versionCode = pkInfo.versionCode + "";
                packageJSON.put("versionName", packageName);
                packageJSON.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {

        }
        packageInfoBuilder.append("[active Package]").append(packageJSON.toString());
        return packageInfoBuilder.toString();
    }

    public static StringBuffer buildStackTrace(Context ctx, Throwable ex) {
        StringBuffer errorInfo = new StringBuffer();
        // Only one level is followed: for a RuntimeException wrapping an IOException, the frames
        // and the text on every line come from the IOException, and the wrapper's own frames are
        // not shown.
        Throwable throwable = (ex.getCause() != null) ? ex.getCause() : ex;
        StackTraceElement[] stackArray = throwable.getStackTrace();
        // One line per frame with class, method and line number, each ending with the chosen
        // throwable's toString.
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            errorInfo.append("class: ").append(element.getClassName()).append("; method: ").append(element.getMethodName())
                    .append("; line: ").append(element.getLineNumber()).append(";  Exception: ").append(throwable.toString() + "\n");
        }
        return errorInfo;
    }

    /**
     * Reflects over every field declared on Build and stores each name with its value's toString.
     * Any field whose read throws is skipped silently, including a null value, because toString on
     * null throws.
     */
    public static String buildSystemInfo() {
        JSONObject in = new JSONObject();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                in.put(field.getName(), field.get(null).toString());
            } catch (Exception ex) {
            }
        }
        return in.toString();
    }

    /**
     * Same report and file naming as the crash handler, but the writer is closed in finally, so it
     * is closed even when writing fails; errors are printed, never thrown.
     */
    public static void saveErrorFile(Context context, Throwable ex) {
        String errorInfo = buildErrorReport(context, ex);
        File file = new File(AppStorage.getRootDir(context), "error" + DateUtils.formatDateTime(System.currentTimeMillis()) + ".txt");
        // save report log
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            // write
            fw.write(errorInfo, 0, errorInfo.length());
            // flush
            fw.flush();
        } catch (Exception exfw) {
            exfw.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 获得CrashHandler实例 ,CrashHandler采用单例模式
     */
    public static synchronized CrashHandler getInstance(Context context) {
        // Only the first call's context is used; later calls return the same instance and do not
        // install the handler again.
        if (instance == null) {
            // The application context is stored, so the instance does not keep an activity alive.
            instance = new CrashHandler(context.getApplicationContext());
        }
        return instance;
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance; // CrashHandler实例
}
