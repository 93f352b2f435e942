package pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import app.account.PayController;

/**
 * Pays for mystery boxes through PayController: the order (type TYPE_BOX, the price of 1, 5 or 10
 * draws) is made on the server and paid by WeChat (1) or Alipay (2). The result is handed on, on
 * the handler given, to the success callback (with the order number, also kept for
 * getOrderNumber, and the number of draws) or the error callback (code, message) of the object
 * registered under the caller's key.
 */
public class PayManager {

    /** placeorder's order type of mystery boxes; the server finds the draws by the price. */
    public static final int TYPE_BOX = 10;

    private static PayManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String orderNumber = "";
    private int drawCount;
    private String callbackKey;
    private String successId;
    private String errorId;

    private PayManager() {
        CallbackManager.getInstance().register(this);
    }

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The order number of the last box payment that succeeded. */
    public String getOrderNumber() {
        return orderNumber;
    }

    public void pay(int payType, int txAmount, int drawCount, Activity activity, String callbackKey,
                    String successId, String errorId) {
        this.drawCount = drawCount;
        this.callbackKey = callbackKey;
        this.successId = successId;
        this.errorId = errorId;
        PayController.PayParams params = new PayController.PayParams();
        params.type = TYPE_BOX;
        params.payType = payType;
        params.txAmount = txAmount;
        params.activity = activity;
        params.callbackData = this;
        params.successCallbackId = "boxPaySuccess";
        params.errorCallbackId = "boxPayError";
        // the box screen shows its own loading dialog: none of an earlier payment's screen is kept
        PayController.getInstance(activity).setLoadingDialog(null);
        PayController.getInstance(activity).placeOrder(params);
    }

    @CallbackMethad(id = "boxPaySuccess")
    private void onPaySuccess(final String tradeNo) {
        orderNumber = tradeNo;
        final String key = callbackKey;
        final String id = successId;
        final int count = drawCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().invoke(id, key, true, tradeNo, count);
            }
        });
    }

    @CallbackMethad(id = "boxPayError")
    private void onPayError(final Object... args) {
        final String key = callbackKey;
        final String id = errorId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().invoke(id, key, true, args);
            }
        });
    }
}
