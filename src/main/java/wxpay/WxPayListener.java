package wxpay;

import android.os.Messenger;

/**
 * Hears the cashier app that makes WeChat payments for the game SDK: its messenger when the
 * connection is made or lost, and the payment's result code (PayController's codes).
 */
public interface WxPayListener {

    void onPayResult(int code);

    void onMessengerDisconnected(Messenger messenger);

    void onMessengerReady(Messenger messenger);
}
