package wxpay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The connection to the cashier app's pay service (package cn.sy233.pay): start binds it and hands
 * its messenger to the listener; the service answers with a message whose arg1 is the result
 * code. reset unbinds.
 */
public class WxPayHelper {

    public static final String PAY_PACKAGE = "cn.sy233.pay";
    public static final String PAY_SERVICE = "cn.sy233.pay.PayService";
    public static final int MSG_RESULT = 3;

    private final WxPayListener listener;
    private final Messenger replyTo;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            listener.onMessengerReady(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            listener.onMessengerDisconnected(null);
        }
    };

    WxPayHelper(final WxPayListener listener) {
        this.listener = listener;
        this.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RESULT) {
                    listener.onPayResult(msg.arg1);
                }
            }
        });
    }

    public void start(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PAY_PACKAGE, PAY_SERVICE));
        bound = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onPayResult(-3);
        }
    }

    public void reset(Context context) {
        if (bound) {
            bound = false;
            context.getApplicationContext().unbindService(connection);
        }
    }

    /** Who asks to pay: this app's package, and where the answer goes. */
    public Bundle getClientInfo() {
        Bundle info = new Bundle();
        info.putParcelable("replyTo", replyTo);
        return info;
    }

    Messenger getReplyTo() {
        return replyTo;
    }
}
