/*
 * Queues analytics events and error reports in ReportStore and uploads them in the background with
 * signed POST requests. addEvent and addError save first, then raise a pending count. Once that
 * count passes 5 and the network is up, the single-thread executor runs uploadTask. uploadTask
 * reads every row with state 0, sends all errors in one request and sorts events by type into
 * launch, stay and event batches. After each request a row is deleted on HTTP 200 or after too
 * many failures; otherwise it is saved back with a higher error count. registerDevice sends device
 * details separately and retries every ten seconds.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.http.ApiResponse;
import app.http.HttpRequest;
import app.http.Response;
import app.http.ResultListener;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.NetworkUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.analytics.model.ReportError;
import com.drararia.sy233.analytics.model.ReportEvent;
import com.drararia.sy233.utils.AppInfoUtils;
import com.drararia.sy233.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    private static final String TAG = "ReportManager";

    /**
     * tryUpload needs pendingCount strictly greater than this, so the sixth added entry starts an
     * upload and five do not.
     */
    private final int batchThreshold = 5;
    private Context context;
    private ScheduledThreadPoolExecutor executor;
    private ReportStore store;
    private static ReportManager instance;
    private Runnable uploadTask;
    /**
     * Guarded by this object's monitor; it counts entries added since the last upload began, not
     * rows in the store.
     */
    private int pendingCount = 0;
    /**
     * Volatile because the executor thread writes it and isUploading reads it from other threads.
     */
    private volatile boolean uploading = false;
    private volatile boolean exitAfterUpload = false;
    /**
     * Counts device-registration retries; reset to 0 when registration succeeds.
     */
    private int retryCount = 0;
    /**
     * A row is dropped once its errorCount exceeds this; a count starting at 0 reaches 4, and is
     * dropped, on the fourth failed attempt.
     */
    private final int maxRetry = 3;

    private ReportManager(Context context) {
        this.context = context;
        store = ReportStore.getInstance(context);
        CallbackManager.getInstance().register(this);
        // With one worker thread, uploads and registration retries run one at a time in submission
        // order, so a retry's ten-second sleep holds back any upload queued behind it.
        executor = new ScheduledThreadPoolExecutor(1);
        uploadTask = new Runnable() {
            @Override
            public void run() {
                // Set before the queries, so isUploading reports true for the whole run.
                uploading = true;
                synchronized (ReportManager.this) {
                    // Reset at the start, so entries added during this run count toward the next
                    // trigger.
                    pendingCount = 0;
                }
                // Nothing here changes a row's state, so rows leave state 0 only by being deleted.
                List<ReportEvent> events = store.queryByState(0, ReportEvent.class);
                List<ReportError> errors = store.queryByState(0, ReportError.class);
                if (errors != null && errors.size() > 0) {
                    uploadErrors(errors);
                }
                if (events != null && events.size() > 0) {
                    Batch opens = new Batch("opens");
                    Batch activities = new Batch("activitys");
                    Batch events1 = new Batch("events");
                    distributeEvents(events, opens, activities, events1);
                    // Each Batch creates its array, so only the length decides whether a request
                    // is sent.
                    if (opens.array != null && opens.array.length() > 0) {
                        uploadBatch("https://app.reports.example/app/rpt/launch", opens);
                    }
                    if (activities.array != null && activities.array.length() > 0) {
                        uploadBatch("https://app.reports.example/app/rpt/stays", activities);
                    }
                    if (events1.array != null && events1.array.length() > 0) {
                        uploadBatch("https://app.reports.example/app/rpt/events", events1);
                    }
                }
                uploading = false;
                if (exitAfterUpload) {
                    Logger.debug("finish exit");
                    // The exit check comes after every request of the run, so queued rows have had
                    // one attempt first.
                    System.exit(0);
                }
            }

            // Sends one batch under its key, together with the device id and, when the cached
            // token is non-empty, the token. The response body is read and logged before the
            // status code is taken.
            private void uploadBatch(String url, Batch batch) {
                Map<String, Object> params = new HashMap<>();
                params.put(batch.key, batch.array);
                params.put("uuid", DeviceIdUtils.getDeviceId(context));
                String token = (String) PublicCache.getInstance().get("token");
                if (!TextUtils.isEmpty(token)) {
                    params.put("token", token);
                }
                HttpRequest.ParamRequestBuilder request = new HttpRequest.ParamRequestBuilder()
                        .setUrl(url).postSigned();
                request.setParams(params);

                // Stays 0 if the request throws, so an exception counts as a failure for every
                // entry in the batch.
                int responseCode = 0;
                try {
                    Response response = request.build().execute();
                    Logger.info("Response" + new String(response.body().bytes(), "utf-8"));
                    responseCode = response.code();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // sent entries are removed; failed ones are kept until they failed too often
                    for (ReportEvent e : batch.events) {
                        // Any code other than 200, including other 2xx codes, is handled as a
                        // failure.
                        if (responseCode == 200) {
                            store.deleteById(e.id, ReportEvent.class);
                        } else {
                            e.errorCount++;
                            if (e.errorCount > maxRetry) {
                                store.deleteById(e.id, ReportEvent.class);
                            } else {
                                store.updateEvent(e);
                            }
                        }
                    }
                }
            }

            // All pending errors go in one request, whatever their number. Unlike uploadBatch, the
            // count is raised before the status check, so it also rises on success, where the row
            // is deleted anyway.
            private void uploadErrors(List<ReportError> errors) {
                JSONArray array = new JSONArray();
                for (ReportError e : errors) {
                    array.put(buildErrorJson(e));
                }
                Map<String, Object> params = new HashMap<>();
                params.put("uuid", DeviceIdUtils.getDeviceId(context));
                params.put("errors", array);
                HttpRequest.ParamRequestBuilder request = new HttpRequest.ParamRequestBuilder()
                        .setUrl("https://app.reports.example/app/rpt/errors").postSigned();
                request.setParams(params);

                int responseCode = 0;
                try {
                    Response response = request.build().execute();
                    Logger.info("Response" + new String(response.body().bytes(), "utf-8"));
                    responseCode = response.code();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    for (ReportError e : errors) {
                        e.errorCount++;
                        if (responseCode == 200) {
                            store.deleteById(e.id, ReportError.class);
                        } else {
                            if (e.errorCount > maxRetry) {
                                store.deleteById(e.id, ReportError.class);
                            } else {
                                store.updateError(e);
                            }
                        }
                    }
                }
            }
        };
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Type 0 goes to opens, 1 to activities and 3 to events. Any other type matches no case, so
     * that row is in no batch, stays in the store with state 0 and is read again on each run.
     */
    private void distributeEvents(List<ReportEvent> events, Batch opens, Batch activities, Batch events1) {
        for (ReportEvent e : events) {
            switch (e.type) {
                case 0:
                    opens.array.put(buildOpenJson(e));
                    opens.events.add(e);
                    break;
                case 1:
                    activities.array.put(buildActivityJson(e));
                    activities.events.add(e);
                    break;
                case 3:
                    events1.array.put(buildEventJson(e));
                    events1.events.add(e);
                    break;
            }
        }
    }

    private JSONObject buildActivityJson(ReportEvent event) {
        JSONObject activityJson = new JSONObject();
        try {
            activityJson.put("activityName", event.activityName);
            activityJson.put("duration", event.duration);
            activityJson.put("packageName", context.getPackageName());
            activityJson.put("time", event.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activityJson;
    }

    private JSONObject buildEventJson(ReportEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // eventParams is turned into a nested JSON object by HttpRequest.toJsonObject.
            eventJson.put("eventParams", HttpRequest.toJsonObject(event.eventParams));
            eventJson.put("time", event.time);
            eventJson.put("eventId", event.eventId);
            eventJson.put("eventDuration", event.eventDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventJson;
    }

    private Map<String, Object> buildEmptyMap(ReportEvent event) {
        Map<String, Object> map = new HashMap<>();
        map.put("", "");
        return map;
    }

    private JSONObject buildOpenJson(ReportEvent event) {
        JSONObject open = new JSONObject();
        try {
            open.put("packageName", context.getPackageName());
            // Every launch entry carries action 1.
            open.put("action", 1);
            open.put("time", event.time);
            open.put("activityName", event.activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return open;
    }

    /**
     * Keeps the JSON to send and the source entries in the same order, so after the request each
     * entry can be deleted or updated.
     */
    class Batch {
        public JSONArray array;
        public List<ReportEvent> events;
        public String key;

        public Batch(String key) {
            array = new JSONArray();
            events = new ArrayList<>();
            this.key = key;
        }
    }

    /**
     * Used as the request parameters in registerDevice; releTime holds the same release string as
     * systemVer.
     */
    private Map<String, Object> buildDeviceInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", DeviceIdUtils.getDeviceId(context));
        map.put("channelId", AppInfoUtils.getMarketChannel(context));
        map.put("packageName", context.getPackageName());
        map.put("imei", DeviceInfo.getImei(context));
        map.put("imsi", DeviceInfo.getImsi(context));
        map.put("model", Build.MODEL);
        map.put("mac", DeviceInfo.getMac(context));
        map.put("systemVer", Build.VERSION.RELEASE);
        map.put("resolution", DeviceInfo.getResolution(context));
        map.put("devInfo", Build.DEVICE);
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("releId", Build.ID);
        map.put("product", Build.PRODUCT);
        map.put("serial", Build.SERIAL);
        map.put("radioVer", Build.getRadioVersion());
        map.put("releTime", Build.VERSION.RELEASE);
        return map;
    }

    private JSONObject buildErrorJson(ReportError error) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("time", error.time);
            errorJson.put("errorMsg", error.errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }

    /**
     * The entry is saved before counting, so it is kept even if no upload follows.
     */
    public void addEvent(ReportEvent event) {
        store.saveEvent(event);
        synchronized (this) {
            pendingCount++;
        }
        tryUpload();
    }

    public void addError(String errorMsg) {
        ReportError error = new ReportError();
        error.errorMsg = errorMsg;
        error.time = System.currentTimeMillis();
        store.saveError(error);
        synchronized (this) {
            pendingCount++;
        }
        tryUpload();
    }

    public void reportThrowable(Throwable throwable) {
        // Makes sure the crash handler is installed; the instance itself is not needed to build
        // the report.
        CrashHandler.getInstance(context);
        String errorMsg = CrashHandler.buildErrorReport(context, throwable);
        addError(errorMsg);
    }

    /**
     * Forces the count over the threshold so tryUpload submits at once. When offline, the count
     * stays at 6, so the next add (7) tries again.
     */
    public void flushNow() {
        synchronized (this) {
            pendingCount = batchThreshold + 1;
        }
        tryUpload();
    }

    /**
     * Synchronized together with the counter updates. While offline nothing is queued and the
     * count keeps rising. Several submissions can queue during a run; the single thread runs them
     * in turn, and later runs find only the rows that remain.
     */
    private synchronized void tryUpload() {
        if (pendingCount > batchThreshold) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                executor.execute(uploadTask);
            }
        }
    }

    /**
     * Sends only when forced, when no UUID is cached, or when the current channel differs from the
     * one last registered. On success both values are cached, so later unforced calls skip the
     * request until the channel changes.
     */
    public void registerDevice(final boolean force) {
        String uuid = (String) PublicCache.getInstance().get("UUID");
        String preChannelId = (String) PublicCache.getInstance().get("preChannelId");
        String channelId = AppInfoUtils.getMarketChannel(context);
        if (force || TextUtils.isEmpty(uuid) || !channelId.equals(preChannelId)) {
            HttpRequest.ParamRequestBuilder request = new HttpRequest.ParamRequestBuilder()
                    .setUrl("https://app.reports.example/app/rpt/device").postSigned();
            request.setParams(buildDeviceInfo());
            request.build().enqueue(new ResultListener() {
                @Override
                public void onResult(int i, String s) {
                    // This overload always schedules a retry.
                    retry();
                }

                // Runs on the upload thread: waits ten seconds, then calls registerDevice again
                // with the same force flag while fewer than 100 retries have been made. The count
                // is raised after the check and is reset only by a success.
                private void retry() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (retryCount < 100) {
                                registerDevice(force);
                            }
                            retryCount++;
                        }
                    });

                }

                @Override
                public void onResult(int statusCode, ApiResponse response) {
                    try {
                        JSONObject object = new JSONObject(response.rawBody);
                        // Success is decided by reCode in the JSON body, not by the HTTP status; a
                        // body that is not JSON also leads to a retry.
                        if (object.optInt("reCode") == 200) {
                            PublicCache.getInstance().put("UUID", DeviceIdUtils.getDeviceId(context));
                            PublicCache.getInstance().put("preChannelId", AppInfoUtils.getMarketChannel(context));
                            retryCount = 0;
                        } else {
                            retry();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        retry();
                    }

                }
            });
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Read only at the end of an upload run; setting it when no run follows does not end the
     * process.
     */
    public void setExitAfterUpload(boolean exitAfterUpload) {
        this.exitAfterUpload = exitAfterUpload;
    }
}
