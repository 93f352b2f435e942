// Stand-in for UMeng's PushAgent (the UMeng SDK is not served by any registry). There is no push
// service here: registration fails with "not available"; enable and disable keep the switch.
// deliver() plays the push channel: a message reaches the app as UMeng hands it over.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled = true;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "not available");
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A push message (its JSON: {"msg_id", "body": {...}}) arriving while push is on: the service
     * set with setPushIntentServiceClass is started with the message under "body", as UMeng does.
     */
    public void deliver(Context context, String message) {
        if (enabled && pushIntentServiceClass != null) {
            context.startService(new Intent(context, pushIntentServiceClass).putExtra("body", message));
        }
    }
}
