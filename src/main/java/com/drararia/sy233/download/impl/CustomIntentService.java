/*
 * Runs onHandleIntent for each start request in turn on one background thread, so intents never
 * overlap. The service keeps running until shouldStop agrees after an intent.
 */
package com.drararia.sy233.download.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * A service that hands each start intent, one at a time, to onHandleIntent on its own worker
 * thread, and stops itself after an intent when shouldStop() says so.
 */
public abstract class CustomIntentService extends Service {
    private final String name;
    private volatile Looper serviceLooper;
    private volatile Handler serviceHandler;

    public CustomIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new Handler(serviceLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
                if (shouldStop()) {
                    // stopSelf with a start id does nothing if a newer start has arrived, so
                    // queued intents still run.
                    stopSelf(msg.arg1);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
        // If the process dies before stopSelf, the system restarts the service and delivers the
        // intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Ends the worker thread; any messages still queued are dropped unhandled.
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);

    protected abstract boolean shouldStop();
}
