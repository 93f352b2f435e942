package init;

import android.content.Context;

import com.drararia.custom_library.callback.CallbackManager;

import app.net.ApiMonitor;

/**
 * Sets up what the game SDK runs on, once: its HTTP client and the main-thread handler its
 * results arrive on (ApiMonitor), made on the thread that starts the SDK, and the callback bus.
 */
public class SdkInitializer {

    private static SdkInitializer instance;
    private final Context context;
    private boolean started;

    private SdkInitializer(Context context) {
        this.context = context;
    }

    public static synchronized SdkInitializer get(Context context) {
        if (instance == null) {
            instance = new SdkInitializer(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        ApiMonitor.getInstance();
        CallbackManager.getInstance();
    }

    public Context getContext() {
        return context;
    }
}
