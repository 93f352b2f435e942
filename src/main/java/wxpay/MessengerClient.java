/*
 * Sends pay requests to a bound service over an Android Messenger. init must come first: it takes
 * the reply messenger out of the client info bundle and sends the bundle as MSG_INIT. send then
 * packs the order's prepay fields into a MSG_PAY bundle. Both messages carry that reply messenger
 * in replyTo, so the service's answer goes back to the caller's handler.
 */
package wxpay;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.sdk.usercenter.model.WxPayModel;

/**
 * Talks to the cashier app's pay service over its messenger: first who the client is, then the
 * order to pay (the WeChat prepay fields of the placed order).
 */
public class MessengerClient {

    public static final int MSG_INIT = 1;
    public static final int MSG_PAY = 2;

    private final Messenger service;
    private Messenger replyTo;

    MessengerClient(Messenger service) {
        this.service = service;
    }

    public void init(Bundle clientInfo) {
        // The reply messenger is kept for every later message; until init runs it is null, and a
        // message sent then carries no replyTo.
        replyTo = clientInfo.getParcelable("replyTo");
        sendMessage(MSG_INIT, clientInfo);
    }

    public void send(WxPayModel model) {
        Bundle order = new Bundle();
        order.putString("tradeNo", model.tradeNo);
        order.putString("appId", model.appId);
        order.putString("partnerId", model.partnerId);
        order.putString("prepayId", model.prepayId);
        order.putString("nonceStr", model.nonceStr);
        order.putString("timeStamp", model.timeStamp);
        order.putString("packageValue", model.packageValue);
        order.putString("sign", model.sign);
        sendMessage(MSG_PAY, order);
    }

    private void sendMessage(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        try {
            service.send(message);
        } catch (RemoteException e) {
            // A failed send is only printed, and neither init nor send tells its caller about it.
            e.printStackTrace();
        }
    }
}
