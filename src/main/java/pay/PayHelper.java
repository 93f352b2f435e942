package pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.account.PayController;

/**
 * Pays for a month card through PayController: the order (type TYPE_MONTH_CARD, the card's price)
 * is made on the server and paid by WeChat (1) or Alipay (2); the result goes to the success or
 * error callback of the object registered under the caller's tag.
 */
public class PayHelper {

    /** placeorder's order type of a month card; the server finds the card by its price. */
    public static final int TYPE_MONTH_CARD = 9;

    private static PayHelper instance;
    private Dialog progressDialog;

    private PayHelper() {
    }

    public static synchronized PayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /**
     * The dialog that PayController shows while it asks for the payment's result.
     */
    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void pay(int payType, int txAmount, Activity activity, String tag, String successId, String errorId) {
        PayController.PayParams params = new PayController.PayParams();
        params.type = TYPE_MONTH_CARD;
        params.payType = payType;
        params.txAmount = txAmount;
        params.activity = activity;
        params.callbackData = tag;
        params.successCallbackId = successId;
        params.errorCallbackId = errorId;
        PayController controller = PayController.getInstance(activity);
        controller.setLoadingDialog(progressDialog);
        controller.placeOrder(params);
    }
}
