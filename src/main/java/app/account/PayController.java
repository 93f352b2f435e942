/*
 * Drives an in-app payment from order creation to a confirmed result. An entry method stores the
 * caller's callback ids and target in shared fields, requests an order, records its trade number
 * and status endpoint, then dispatches by id to the Alipay, WeChat app or WeChat H5 launcher. A
 * reported payment success starts pollPayStatus, which queries the status endpoint until a final
 * state, and each final outcome goes to the stored success or error id. All of this state lives in
 * one singleton, so only the most recent order's callbacks receive results.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.pay.R;

import com.alipay.sdk.app.PayTask;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.pay.WXH5PayActivity;
import com.drararia.sy233.pay.model.AliPayModel;
import com.drararia.sy233.pay.model.WxPayModel;
import com.drararia.sy233.utils.WxUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest.ParamRequestBuilder;
import app.http.ResultListener;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayController {

    private static PayController instance;
    private Context context;
    /**
     * Trade number of the current order. It is set from the order response and sent with every
     * status query.
     */
    private String tradeNo;
    private IWXAPI wxApi;
    private WxPayModel wxPayModel;
    /**
     * Endpoint the poller queries. placeOrder and payForOrder set one endpoint and
     * rechargeForOthers another, each only after its order response arrives.
     */
    private String statusUrl;
    /**
     * Optional; when it is null, showLoading does nothing.
     */
    private Dialog loadingDialog;

    /**
     * Callback id and target for the order in progress. Each entry method overwrites them, so a
     * later call redirects the results of an earlier order to the later caller's ids.
     */
    private String successCallback;
    private String errorCallback;
    private Object callbackTarget;
    /**
     * querying marks a status request in flight, and queryFinished marks a final status. Both are
     * written from response callbacks and read by the polling loop, and volatile makes those
     * writes visible to the loop.
     */
    private volatile boolean querying;
    private volatile boolean queryFinished;
    /**
     * Number of status requests before the poller gives up. With a 2000 ms pause after each one,
     * that is at least 40 seconds of waiting.
     */
    private static final int MAX_QUERY_COUNT = 20;

    /**
     * Result codes passed to the error callback along with a message. STATUS_H5_RETURN is the H5
     * status that starts polling instead of failing.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_WX_NOT_INSTALLED = -3;
    public static final int STATUS_H5_RETURN = -5;

    /**
     * Inputs for one payment. payType 1 selects WeChat and 2 selects Alipay. activity is used only
     * by the Alipay launcher, orderId only by payForOrder, and rechargeAccount only by
     * rechargeForOthers.
     */
    public static class PayParams {
        public int type;
        public String productName;
        public int payType;
        public String remark;
        public int txAmount;
        public String rechargeAccount;
        public String orderId;
        public String successCallbackId;
        public String errorCallbackId;
        public Object callbackData;
        public Activity activity;
    }

    private PayController(Context context) {
        this.context = context;
        CallbackManager.getInstance().register(this);
    }

    /**
     * The first context passed is kept as given and used later to build the WeChat API and start
     * activities. Contexts passed on later calls are ignored.
     */
    public static synchronized PayController getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null) {
                    instance = new PayController(context);
                }
            }
        }
        return instance;
    }

    public void placeOrder(PayParams params) {
        successCallback = params.successCallbackId;
        errorCallback = params.errorCallbackId;
        callbackTarget = params.callbackData;

        HttpClient2.getInstance().cancelByTag("https://api.pay.example/app/user/placeorder");

        // A WeChat payment is refused up front when WeChat is not installed. No request is sent,
        // and STATUS_WX_NOT_INSTALLED is reported through wxPayError.
        if (!WxUtils.isWxInstalled(context) && params.payType == 1) {
            CallbackManager.getInstance().invoke("wxPayError", instance, true, STATUS_WX_NOT_INSTALLED, "没有安装微信");
        } else {
            ParamRequestBuilder builder = new ParamRequestBuilder()
                    .postSigned().setUrl("https://api.pay.example/app/user/placeorder").setBody("https://api.pay.example/app/user/placeorder");
            builder.putParam("type", params.type);
            builder.putParam("payType", params.payType);
            builder.putParam("txAmount", params.txAmount);
            // The response type follows payType: 1 parses a WxPayModel, and any other value parses
            // an AliPayModel.
            builder.build().enqueueTyped(new ResultListener() {
                @Override
                public void onResult(int code, ApiResponse response) {
                    showLoading(false);
                    // Example: payType 2 casts the response to AliPayModel, keeps its tradeNo and
                    // hands the activity and model to launchAliPay. A payType other than 1 or 2
                    // launches nothing but still sets statusUrl.
                    if (params.payType == 2) {
                        AliPayModel alipayModel = (AliPayModel) response.parsedData;
                        tradeNo = alipayModel.tradeNo;
                        CallbackManager.getInstance().invoke("startAliPay", instance, false, params.activity, alipayModel);
                    } else if (params.payType == 1) {
                        wxPayModel = (WxPayModel) response.parsedData;
                        // The WeChat API object is rebuilt for each order and kept in wxApi for
                        // launchWxPay to use.
                        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
                        wxApi.registerApp("YOUR_WX_APP_ID");
                        // tradeType picks the launcher: wx starts the app payment and wxh5 the web
                        // payment. Any other value launches nothing.
                        if (wxPayModel.tradeType.equals("wx")) {   // 微信原生支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxPay", instance, true);

                        } else if (wxPayModel.tradeType.equals("wxh5")) {   // 微信H5支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxH5Pay", instance, true);
                        }
                    }
                    // Set after dispatch. It is first read when polling starts, which happens only
                    // after a payment result handler runs.
                    statusUrl = "https://api.pay.example/app/user/paystatus";
                }

                @Override
                public void onResult(int code, String msg) {
                    showLoading(false);
                    // Order failures go through getOrderNoError to the caller's error id, carrying
                    // the server's code and message.
                    CallbackManager.getInstance().invoke("getOrderNoError", instance, true, code, msg);
                }
            }, params.payType == 1 ? WxPayModel.class : AliPayModel.class);
        }
    }

    // Posts the trade number to the status URL without handling the response.
    private void reportTradeStatus() {
        HttpClient2.getInstance().cancelByTag(statusUrl);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(statusUrl).setBody(statusUrl);
        builder.putParam("tradeNo", tradeNo);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, ApiResponse response) {
            }

            @Override
            public void onResult(int code, String message) {
            }
        });
    }

    /**
     * Same flow as placeOrder, with rechargeAccount added to the request. Its poller uses a
     * different status endpoint.
     */
    public void rechargeForOthers(PayParams params) {
        successCallback = params.successCallbackId;
        errorCallback = params.errorCallbackId;
        callbackTarget = params.callbackData;

        HttpClient2.getInstance().cancelByTag("https://api.pay.example/app/user/rechargeForOthers");

        if (!WxUtils.isWxInstalled(context) && params.payType == 1) {
            CallbackManager.getInstance().invoke("wxPayError", instance, true, STATUS_WX_NOT_INSTALLED, "没有安装微信");
        } else {
            ParamRequestBuilder builder = new ParamRequestBuilder()
                    .postSigned().setUrl("https://api.pay.example/app/user/rechargeForOthers").setBody("https://api.pay.example/app/user/rechargeForOthers");
            builder.putParam("type", params.type);
            builder.putParam("payType", params.payType);
            builder.putParam("txAmount", params.txAmount);
            builder.putParam("rechargeAccount", params.rechargeAccount);
            builder.build().enqueueTyped(new ResultListener() {
                @Override
                public void onResult(int code, ApiResponse response) {
                    showLoading(false);
                    if (params.payType == 2) {
                        AliPayModel alipayModel = (AliPayModel) response.parsedData;
                        tradeNo = alipayModel.tradeNo;
                        CallbackManager.getInstance().invoke("startAliPay", instance, false, params.activity, alipayModel);
                    } else if (params.payType == 1) {
                        wxPayModel = (WxPayModel) response.parsedData;
                        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
                        wxApi.registerApp("YOUR_WX_APP_ID");
                        if (wxPayModel.tradeType.equals("wx")) {   // 微信原生支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxPay", instance, true);

                        } else if (wxPayModel.tradeType.equals("wxh5")) {   // 微信H5支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxH5Pay", instance, true);
                        }
                    }
                    statusUrl = "https://api.pay.example/app/user/changeTxnStatus";
                }

                @Override
                public void onResult(int code, String msg) {
                    showLoading(false);
                    CallbackManager.getInstance().invoke("getOrderNoError", instance, true, code, msg);
                }
            }, params.payType == 1 ? WxPayModel.class : AliPayModel.class);
        }
    }


    /**
     * Pays an existing order by orderId. Unlike the other two entry methods, it cancels the
     * earlier request only after the WeChat check passes.
     */
    public void payForOrder(PayParams params) {
        successCallback = params.successCallbackId;
        errorCallback = params.errorCallbackId;
        callbackTarget = params.callbackData;

        if (!WxUtils.isWxInstalled(context) && params.payType == 1) {
            CallbackManager.getInstance().invoke("wxPayError", instance, true, STATUS_WX_NOT_INSTALLED, "没有安装微信");
        } else {
            HttpClient2.getInstance().cancelByTag("https://api.pay.example/app/gameFour/payForOrder");
            ParamRequestBuilder builder = new ParamRequestBuilder()
                    .postSigned().setUrl("https://api.pay.example/app/gameFour/payForOrder").setBody("https://api.pay.example/app/gameFour/payForOrder");
            builder.putParam("orderId", params.orderId);
            builder.putParam("payType", params.payType);
            builder.putParam("txAmount", params.txAmount);
            builder.build().enqueueTyped(new ResultListener() {
                @Override
                public void onResult(int code, ApiResponse response) {
                    showLoading(false);
                    if (params.payType == 2) {
                        AliPayModel alipayModel = (AliPayModel) response.parsedData;
                        tradeNo = alipayModel.tradeNo;
                        CallbackManager.getInstance().invoke("startAliPay", instance, false, params.activity, alipayModel);
                    } else if (params.payType == 1) {
                        wxPayModel = (WxPayModel) response.parsedData;
                        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
                        wxApi.registerApp("YOUR_WX_APP_ID");
                        if (wxPayModel.tradeType.equals("wx")) {   // 微信原生支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxPay", instance, true);
                        } else if (wxPayModel.tradeType.equals("wxh5")) {   // 微信H5支付
                            tradeNo = wxPayModel.tradeNo;
                            CallbackManager.getInstance().invoke("startWxH5Pay", instance, true);
                        }
                    }
                    statusUrl = "https://api.pay.example/app/user/paystatus";
                }

                @Override
                public void onResult(int code, String msg) {
                    showLoading(false);
                    CallbackManager.getInstance().invoke("getOrderNoError", instance, true, code, msg);
                }
            }, params.payType == 1 ? WxPayModel.class : AliPayModel.class);
        }
    }

    @CallbackMethad(id = "getOrderNoError")
    private void handleOrderError(int code, String msg) {
        // Relays order-creation failures to the current caller's error id.
        CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, code, msg);
    }

    @CallbackMethad(id = "startAliPay")
    private void launchAliPay(Object... args) {
        // args holds the activity and then the model. payV2 blocks until the Alipay flow returns,
        // so this handler waits on the user.
        Activity activity = (Activity) args[0];
        AliPayModel alipayModel = (AliPayModel) args[1];

        PayTask alipay = new PayTask(activity);

        // An empty order string is reported as 9009 through aliPayError, and Alipay is never
        // opened.
        if (TextUtils.isEmpty(alipayModel.responseBody)) {
            CallbackManager.getInstance().invoke("aliPayError", instance, true, 9009, "下单失败");
        } else {
            Map<String, String> result = alipay.payV2(alipayModel.responseBody, true);
            // resultStatus arrives as text and is parsed as an int. Only 9000 counts as paid; any
            // other value goes to aliPayError with the memo.
            int status = Integer.parseInt(result.get("resultStatus"));
            switch (status) {
                case 9000://订单支付成功
                    CallbackManager.getInstance().invoke("aliPaySuccess", instance, true, status, "支付成功");
                    break;
                default:
                    CallbackManager.getInstance().invoke("aliPayError", instance, true, status, result.get("memo"));
                    break;
            }
        }
    }

    /**
     * Sends the prepared PayReq to the WeChat app and reports nothing itself. If the app is
     * missing or older than PAY_SUPPORTED_SDK_INT, no request is sent and no callback runs.
     */
    @CallbackMethad(id = "startWxPay")
    private void launchWxPay(Object... args) {
//        微信支付
        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
            PayReq request = new PayReq();
            request.appId = wxPayModel.appId;
            request.partnerId = wxPayModel.partnerid;
            request.prepayId = wxPayModel.prepayid;
            request.nonceStr = wxPayModel.nonceStr;
            request.timeStamp = wxPayModel.timeStamp;
            request.packageValue = wxPayModel.packageStr;
            request.sign = wxPayModel.sign;
            wxApi.sendReq(request);
        }
    }

    @CallbackMethad(id = "startWxH5Pay")
    private void launchWxH5Pay(Object... args) {
        //        微信H5支付
        PublicCache.getInstance().put("payUrl", wxPayModel);
        Intent intent = new Intent(context, WXH5PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @CallbackMethad(id = "aliPaySuccess")
    private void onAliPaySuccess(Object... args) {
        // Alipay success is treated as provisional: the loading dialog is shown and polling
        // decides the final result.
        showLoading(true);
        CallbackManager.getInstance().invoke("whileQuery", instance, false);
    }

    @CallbackMethad(id = "aliPayError")
    private void onAliPayError(Object... args) {
        // Forwards the status and memo from launchAliPay unchanged to the caller's error id.
        CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, args);
    }

    @CallbackMethad(id = "wxPaySuccess")
    private void onWxPaySuccess(Object... args) {
        // As with Alipay, a WeChat success only starts polling.
        showLoading(true);
        CallbackManager.getInstance().invoke("whileQuery", instance, false);
    }

    @CallbackMethad(id = "wxPayError")
    private void onWxPayError(int code, String msg) {
        // Receives both the not-installed check from the entry methods and the non-zero results
        // from onWxResult.
        CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, code, msg);
    }

    @CallbackMethad(id = "wxh5Result")
    private void onWxH5Result(Object... args) {
        Logger.debug("PayController  支付反回" + args[0]);
        // args[0] must be an Integer status. STATUS_H5_RETURN starts polling; any other value
        // becomes wxPayError with that status.
        int status = (Integer) args[0];
        if (status == STATUS_H5_RETURN) {
            showLoading(true);
            CallbackManager.getInstance().invoke("whileQuery", instance, false);
        } else {
            CallbackManager.getInstance().invoke("wxPayError", instance, true, status, "支付失败");
        }
        // Runs after dispatch and only shows a toast; it does not change which callback already
        // ran.
        if (wxPayModel == null) {
            Toast.makeText(context, "已被回收", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the payment status until a final state is reported or the retry limit is reached.
     */
    @CallbackMethad(id = "whileQuery")
    private void pollPayStatus(Object... args) {
        // Resets both flags so that state left over from an earlier poll cannot end or stall this
        // one.
        queryFinished = false;
        querying = false;
        int count = 0;
        // Blocks the calling thread until a final status arrives or the limit is reached. While a
        // request is in flight, the loop spins on querying without sleeping. The count rises only
        // when a new request is about to be sent.
        while (!queryFinished) {
            if (querying) {
                continue;
            }
            // Example: passes 1 to 20 each send a request, and the 21st pass reports STATUS_FAILED
            // without sending.
            if (++count > MAX_QUERY_COUNT) {
                CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, STATUS_FAILED, "交易失败");
                break;
            } else {
                querying = true;
                // Drops any earlier status request for this endpoint before sending the next one.
                HttpClient2.getInstance().cancelByTag(statusUrl);
                ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(statusUrl).setBody(statusUrl);
                builder.putParam("tradeNo", tradeNo);
                builder.build().enqueue(new ResultListener() {
                    @Override
                    public void onResult(int code, ApiResponse response) {
                        try {
                            // response.data is parsed as raw JSON. A missing status reads as 0
                            // through optInt, so it ends the poll as a failure.
                            JSONObject object = new JSONObject(response.data);
                            int status = object.optInt("status");
                            switch (status) {
                                // queryFinished stays false, so the loop sends another request
                                // once querying clears.
                                case 1: // pending, keep polling

                                    break;
                                case 2: { // succeed
                                    queryFinished = true;
                                    CallbackManager.getInstance().invoke(successCallback, callbackTarget, true, tradeNo);
                                    break;
                                }
                                // Status 3 and any unlisted value end the poll the same way,
                                // passing the status number as the code.
                                case 3: { // failed
                                    queryFinished = true;
                                    CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, status, "交易失败");
                                    break;
                                }
                                default: { // failed
                                    queryFinished = true;
                                    CallbackManager.getInstance().invoke(errorCallback, callbackTarget, true, status, "交易失败");
                                    break;
                                }
                            }
                            // Clearing querying lets the loop send the next request. A parse
                            // failure or request error also clears it, so that attempt is used up
                            // and polling continues.
                            querying = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            querying = false;
                        }
                    }

                    @Override
                    public void onResult(int code, String msg) {
                        querying = false;
                    }
                });

                try {
                    // The pause runs right after the request is sent, before the loop checks
                    // querying again.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Checks a given trade without using the shared order state; success carries no data.
     */
    public void checkPayStatus(final Object target, final String orderTradeNo, final String successId, final String errorId) {
        HttpClient2.getInstance().cancelByTag("https://api.pay.example/app/gameFour/checkTxnStatus");
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl("https://api.pay.example/app/gameFour/checkTxnStatus").setBody("https://api.pay.example/app/gameFour/checkTxnStatus");
        builder.putParam("tradeNo", orderTradeNo);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successId, target, true);
            }

            @Override
            public void onResult(int code, String msg) {
                CallbackManager.getInstance().invoke(errorId, target, true, code, msg);
            }
        });
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * hide, not dismiss, keeps the dialog reusable for later calls. Each show also resets the tip
     * text before displaying.
     */
    private void showLoading(boolean show) {
        if (loadingDialog != null) {
            if (show) {
                TextView tipView = (TextView) loadingDialog.findViewById(R.id.tipTextView);
                tipView.setText("正在查询支付结果");
                DialogUtils.updateLoadingDialog(loadingDialog, context);
                loadingDialog.show();
            } else {
                loadingDialog.hide();
            }
        }
    }

    /**
     * Maps a WeChat result code to a message. Example: -2 gets the cancel message and goes to
     * wxPayError, then to the caller's error id as (-2, message). Only 0 starts polling, through
     * wxPaySuccess.
     */
    public void onWxResult(int code) {
        String msg = null;
        switch (code) {
            case -4:
                msg = "请打开微信";
                break;
            case -3:
                msg = "未安装微信";
                break;
            case -2:
                msg = "取消支付";
                break;
            case -1:
                msg = "支付失败";
                break;
            case 0:
                msg = "支付成功";
                break;
            default:
                msg = "未知错误";
                break;
        }
        if (code == 0) {
            CallbackManager.getInstance().invoke("wxPaySuccess", instance, true, code, msg);
        } else {
            CallbackManager.getInstance().invoke("wxPayError", instance, true, code, msg);
        }
    }

}
