package app.net;

import android.os.Handler;
import android.os.Looper;

import app.http.Call;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The game SDK's HTTP client and the main-thread handler its results are posted on. Requests are
 * tagged (usually with their URL), so that a request can cancel an earlier one of its kind.
 */
public class ApiMonitor {

    private static volatile ApiMonitor instance;
    private final HttpClient httpClient;
    private final Handler handler;

    private ApiMonitor() {
        httpClient = new HttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        handler = new Handler(Looper.getMainLooper());
    }

    public static ApiMonitor getInstance() {
        if (instance == null) {
            synchronized (ApiMonitor.class) {
                if (instance == null) {
                    instance = new ApiMonitor();
                }
            }
        }
        return instance;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Cancels the running and waiting requests sent under this tag.
     */
    public void cancel(Object tag) {
        List<Call> calls = new ArrayList<>(httpClient.dispatcher().runningCalls());
        calls.addAll(httpClient.dispatcher().queuedCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
