/*
 * Runs the in-game payment flow: balance and coupon lookups, order placement, then one of three
 * payment channels, and finally status polling that reports the outcome. placeOrder sends an
 * encrypted, signed order request. The response selects the channel: Alipay's PayTask, a cashier
 * app reached through WxPayHelper and a Messenger, or an H5 page in WebviewActivity. Each step is
 * chained by invoking "PayController" callback ids through CallbackManager, so each channel's
 * success or error arrives at onWhileQuery polling or at the caller's error event. The singleton
 * keeps successEvent, errorEvent, callbackId, tradeNo and wxPayModel from the latest placeOrder,
 * so later steps and payBalance depend on that call having run first.
 */
package cn.sy233.sdk.usercenter.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiMonitor;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.HttpResponse;

import app.util.Logger;
import util.PasswordEncoder;
import util.PayAppChecker;
import util.ResourceUtil;

import wxpay.MessengerClient;
import wxpay.MessengerClientFactory;
import wxpay.WxPayHelper;
import wxpay.WxPayHelperFactory;
import wxpay.WxPayListener;

import cn.sy233.sdk.WebviewActivity;
import cn.sy233.sdk.usercenter.model.AlipayModel;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.ParseStatu;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.usercenter.model.WxPayModel;

import com.alipay.sdk.app.PayTask;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements WxPayListener so the helper created in onStartWxpay can report back through
 * onPayResult, onMessengerReady and onMessengerDisconnected.
 */
public class PayController implements WxPayListener {
    public final static String TAG = "PayController";
    /**
     * The result code the H5 page is expected to pass to wxh5Result; only this value starts status
     * polling there.
     */
    public final static int H5_SUCCESS_CODE = -5;
    /**
     * These four codes, plus the literal -4, are the cases onPayResult maps to messages; only 0
     * counts as success.
     */
    public final static int SUCCESS_CODE = 0;
    public final static int FAILURE_CODE = -1;
    public final static int CANCEL_CODE = -2;
    public final static int NOT_INSTALLED_CODE = -3;
    private static PayController instance;
    private Context context;
    /**
     * Caller-supplied event names and id for the current payment. placeOrder stores them and
     * resetState clears them, and every final success or error report is sent to them, including
     * the one from payBalance.
     */
    private String successEvent;
    private String errorEvent;
    private String callbackId;
    private MessengerClient messengerClient;
    private WxPayHelper wxPayHelper;
    private WxPayModel wxPayModel;
    private Dialog progressDialog;
    /**
     * Order number from the latest order response; every status request sends it, and it is null
     * until an order succeeds.
     */
    private String tradeNo;

    private PayController(final Context context) {
        this.context = context;
        CallbackManager.getInstance().register("PayController", this);
    }

    /**
     * The first call builds the instance around the application context. Each later call replaces
     * the stored context with whatever the caller passes, so the context always follows the most
     * recent caller.
     */
    public static synchronized PayController getInstance(final Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null) {
                    instance = new PayController(context.getApplicationContext());
                }
            }
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void queryBalance(
            final String callbackId,
            final String serverId,
            final String serverName,
            final int txPrice,
            final String successEvent,
            final String errorEvent) {
        // Cancels any pending request to this endpoint through ApiMonitor before issuing a new
        // one.
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/balance");
        HttpRequest.Builder whBuilder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/balance")
                .setBody("https://api.gamesdk.example/sdk/user/balance");
        // serverId and serverName are sent only when non-empty, but txPrice is always sent, even
        // when it is 0.
        if (!TextUtils.isEmpty(serverId)) {
            whBuilder.addParam("serverId", "" + serverId);
        }
        if (!TextUtils.isEmpty(serverName)) {
            whBuilder.addParam("serverName", "" + serverName);
        }
        whBuilder.addParam("txPrice", txPrice);
        whBuilder
                .build()
                .enqueue(
                        new Callback() {
                            @Override
                            public void onError(final int code, final String message) {
                                // Both outcomes are routed to the caller's own events rather than
                                // the stored ones, so this call does not depend on placeOrder.
                                CallbackManager.getInstance().invoke(errorEvent, callbackId, true, code, message);
                            }

                            @Override
                            public void onSuccess(final int code, final HttpResponse data) {
                                // data.data holds the body parsed as UserBalance, the class passed
                                // to enqueue below.
                                CallbackManager.getInstance().invoke(successEvent, callbackId, true, data.data);
                            }
                        },
                        UserBalance.class);
    }

    /** Builds the upper-case signature over the non-empty parameters followed by the app key. */
    public static String sign(final SortedMap<String, Object> packageParams, final String AppKey) {
        // The map is sorted, so pairs are appended in key order. Null values, empty strings and
        // the paysign and appKey keys are skipped, and the key goes last. Example: {a=1, b="",
        // c=2} with key K gives "a=1&c=2&appKey=K".
        StringBuffer sb = new StringBuffer();
        Set es = packageParams.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // The empty check compares against the string "", so numeric values such as 0 are
            // kept.
            if (null != v && !"".equals(v) && !"paysign".equals(k) && !"appKey".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("appKey=" + AppKey);
        // The encoded string is upper-cased, so the server must compare the signature in upper
        // case.
        String sign = PasswordEncoder.encode(sb.toString()).toUpperCase();
        return sign;
    }

    public void placeOrder(final PayParams params) {
        // Clears state from any earlier payment before the new event names are stored.
        resetState();
        if (wxPayHelper != null) {
            // Resets the helper left from an earlier cashier-app payment.
            wxPayHelper.reset(context);
        }
        // These must be stored before the install check below, because that error goes through
        // wxpayError to errorEvent.
        successEvent = params.successEvent;
        errorEvent = params.errorEvent;
        callbackId = params.callbackId;
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/placeorder");
        // payType 1 fails here with code -4 when isWeChatInstalled reports false, before any
        // request is sent.
        if (params.payType == 1 && !PayAppChecker.isWeChatInstalled(context)) {
            CallbackManager.getInstance()
                    .invoke("wxpayError", "PayController", true, -4, "没有安装微信");
            return;
        }
        final HttpRequest.Builder whBuilder =
                new HttpRequest.Builder()
                        .useEncryptedBody()
                        .setUrl("https://api.gamesdk.example/sdk/user3rd/placeorder")
                        .setBody("https://api.gamesdk.example/sdk/user3rd/placeorder");
        whBuilder.addParam("type", params.type);
        // Role and zone fields are sent only for type 2, so subAccount must be non-null in that
        // case.
        if (params.type == 2) {
            whBuilder.addParam("zoneName", "" + params.subAccount.zoneName);
            whBuilder.addParam("zoneId", "" + params.subAccount.zoneId);
            whBuilder.addParam("roleId", "" + params.subAccount.roleId);
            whBuilder.addParam("roleName", "" + params.subAccount.roleName);
            whBuilder.addParam("roleLevel", "" + params.subAccount.roleLevel);
        }
        whBuilder.addParam("itemName", params.itemName);
        whBuilder.addParam("itemCode", params.itemCode);
        whBuilder.addParam("gameOrderId", params.gameOrderId);
        whBuilder.addParam("couponId", params.couponId);
        whBuilder.addParam("yMoney", params.yMoney);
        whBuilder.addParam("pGameMoney", params.pGameMoney);
        whBuilder.addParam("id", params.id);
        whBuilder.addParam("payType", params.payType);
        whBuilder.addParam("txAmount", params.txAmount);
        whBuilder.addParam("mMoney", params.mMoney);
        whBuilder.addParam("vMoney", params.vMoney);
        whBuilder.addParam("pMoney", params.pMoney);
        whBuilder.addParam("amountPay", params.amountPay);
        whBuilder.addParam("payPwd", params.payPwd);
        // gameInfo must already be in PublicCache; if it is missing, gi.appKey fails here.
        String token = (String) PublicCache.getInstance().get("token");
        GameInfo gi = (GameInfo) PublicCache.getInstance().get("gameInfo");

        whBuilder.addParam("token", token);
        whBuilder.addParam("appKey", gi.appKey);
        // The signature is computed after every other parameter has been added, over a sorted
        // copy. paysign is added last, and sign skips it anyway, so the signature never covers
        // itself.
        whBuilder.addParam("paysign", sign(new TreeMap<String, Object>(whBuilder.getParams()), gi.appKey));
        whBuilder
                .build()
                .enqueue(
                        new Callback() {
                            @Override
                            public void onError(final int code, final String message) {
                                // Relayed to onGetOrderNoError, which reports code 9009 with this
                                // message to errorEvent.
                                CallbackManager.getInstance().invoke("getOrderNoError", "PayController", true, message);
                            }

                            @Override
                            public void onSuccess(final int code, final HttpResponse data) {
                                // Hides the progress dialog, if one has been set, before the
                                // chosen channel starts.
                                showQueryDialog(false);
                                // payType 2 hands the calling activity and the order to
                                // onStartAlipay, then sends one status request.
                                if (params.payType == 2) {
                                    AlipayModel model = (AlipayModel) data.data;
                                    tradeNo = model.tradeNo;
                                    CallbackManager.getInstance().invoke("startAlipay", "PayController", false, params.activity, model);
                                    queryPayStatus();
                                } else if (params.payType == 1) {
                                    wxPayModel = (WxPayModel) data.data;
                                    // tradeType "wx" goes to the cashier app and "wxh5" to the web
                                    // view. Any other value starts no channel and leaves tradeNo
                                    // null, but the status request below is still sent.
                                    if (wxPayModel.tradeType.equals("wx")) {
                                        tradeNo = wxPayModel.tradeNo;
                                        CallbackManager.getInstance().invoke("startWxpay", "PayController", true);
                                    } else if (wxPayModel.tradeType.equals("wxh5")) {
                                        tradeNo = wxPayModel.tradeNo;
                                        CallbackManager.getInstance().invoke("startWxh5pay", "PayController", true);
                                    }
                                    queryPayStatus();
                                } else if (params.payType == 0) {
                                    CallbackManager.getInstance().invoke(successEvent, callbackId, true);
                                }
                            }
                        },
                        (params.payType == 1 ? WxPayModel.class : AlipayModel.class));
    }

    /**
     * limitMoney is not sent to the server; it only filters the returned page on the client.
     */
    public void queryCoupons(
            final String callbackId,
            final int couponUsedType,
            final int limitMoney,
            final int pageSize,
            final int pageNumber,
            final String successEvent,
            final String errorEvent) {
        new HttpRequest.Builder()
                .addParam("pageSize", pageSize)
                .addParam("couponUsedType", couponUsedType)
                .addParam("pageNumber", pageNumber)
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/couponlist")
                .setBody("https://api.gamesdk.example/sdk/user3rd/couponlist")
                .build()
                .enqueue(
                        new Callback() {
                            @Override
                            public void onError(final int code, final String message) {
                                CallbackManager.getInstance().invoke(errorEvent, callbackId, true, code, message);
                            }

                            @Override
                            public void onSuccess(final int code, final HttpResponse data) {
                                CouponParser res = (CouponParser) data.data;
                                List<CouponModel> couponModels = new ArrayList<CouponModel>();
                                if (null != res.couponList && res.couponList.size() > 0) {
                                    // A limitMoney of 0 keeps every coupon. Otherwise a coupon is
                                    // kept when its own limit is at most limitMoney, or is 0.
                                    // Example: with limit 50, coupons limited at 30, 80 and 0 keep
                                    // 30 and 0.
                                    if (0 != limitMoney) {
                                        for (CouponModel model : res.couponList) {
                                            if (model.limitMoney <= limitMoney || 0 == model.limitMoney) {
                                                couponModels.add(model);
                                            }
                                        }
                                    } else {
                                        couponModels = res.couponList;
                                    }
                                }
                                // Assigned even when the server list was null, so the caller
                                // always gets a non-null list, empty if nothing matched.
                                res.couponList = couponModels;
                                CallbackManager.getInstance().invoke(successEvent, callbackId, true, res);
                            }
                        },
                        CouponParser.class);
    }

    /**
     * Reports through the successEvent, errorEvent and callbackId stored by the latest placeOrder,
     * so that call must come first.
     */
    public void payBalance(final String tradeNo, final String payPwd) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/paybalance");
        HttpRequest.Builder whBuilder =
                new HttpRequest.Builder()
                        .useEncryptedBody()
                        .setUrl("https://api.gamesdk.example/sdk/user/paybalance")
                        .setBody("https://api.gamesdk.example/sdk/user/paybalance");
        whBuilder.addParam("tradeNo", tradeNo);
        // payPwd is sent only when non-empty.
        if (!TextUtils.isEmpty(payPwd)) {
            whBuilder.addParam("payPwd", payPwd);
        }
        whBuilder.build().enqueue(new Callback() {
            @Override
            public void onError(final int code, final String message) {
                CallbackManager.getInstance().invoke(errorEvent, callbackId, true, code, message);
            }

            @Override
            public void onSuccess(final int code, final HttpResponse data) {
                CallbackManager.getInstance().invoke(successEvent, callbackId, true);
            }
        });
    }

    @CallbackMethad(id = "getOrderNoError")
    private void onGetOrderNoError(final Object... args) {
        // args[0] is the message passed on by the placeorder error callback.
        CallbackManager.getInstance().invoke(errorEvent, callbackId, true, 9009, args[0]);
    }

    @CallbackMethad(id = "startAlipay")
    private void onStartAlipay(final Object... args) {
        // The arguments arrive in the order the startAlipay invoke passes them: activity, then
        // model.
        final Activity activity = (Activity) args[0];
        final AlipayModel model = (AlipayModel) args[1];
        PayTask alipay = new PayTask(activity);
        // An order with an empty responseBody fails with 9009 without opening Alipay.
        if (TextUtils.isEmpty(model.responseBody)) {
            CallbackManager.getInstance().invoke("alipayError", "PayController", true, 9009, "下单失败");
        } else {
            // payV2 blocks until the Alipay flow returns. resultStatus 9000 is success, and any
            // other status is reported along with the SDK's memo.
            Map<String, String> result = alipay.payV2(model.responseBody, true);
            int resultStatus = Integer.parseInt(result.get("resultStatus"));
            if (resultStatus == 9000) {
                CallbackManager.getInstance().invoke("alipaySuccess", "PayController", true, resultStatus, "支付成功");
            } else {
                CallbackManager.getInstance().invoke("alipayError", "PayController", true, resultStatus, result.get("memo"));
            }
        }
    }

    @CallbackMethad(id = "startWxpay")
    private void onStartWxpay(final Object... args) {
        // When the cashier app is missing, the bundled APK install is attempted and an error with
        // -4 is reported.
        if (!PayAppChecker.isPayAppInstalled(context)) {
            CallbackManager.getInstance().invoke("copyApk", "PayController", true);
            CallbackManager.getInstance().invoke("wxpayError", "PayController", true, -4, "没有安装收银台");
        } else {
            // The helper is created once and reused across payments; placeOrder and onPayResult
            // reset it.
            if (wxPayHelper == null) {
                wxPayHelper = WxPayHelperFactory.create(this);
            }
            wxPayHelper.start(context);
        }
    }

    @CallbackMethad(id = "startWxh5pay")
    private void onStartWxh5pay(final Object... args) {
        // The web view reads the order from PublicCache under "payUrl". NEW_TASK is needed because
        // the stored context may be the application context.
        PublicCache.getInstance().put("payUrl", wxPayModel);
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @CallbackMethad(id = "copyApk")
    private void onCopyApk(final Object... args) {
        // The installer is started only when the APK is present; onStartInstall reads
        // cashierpay.apk from the external cache dir.
        if (PayAppChecker.isApkPresent(context)) {
            CallbackManager.getInstance().invoke("startInstall", "PayController", true);
        }
    }

    @CallbackMethad(id = "startInstall")
    private void onStartInstall(final Object... args) {
        File file = new File(context.getExternalCacheDir(), "cashierpay.apk");
        PayAppChecker.installApk(context, file.getAbsolutePath());
    }

    @CallbackMethad(id = "alipaySuccess")
    private void onAlipaySuccess(final Object... args) {
        // A successful Alipay payment still waits for the server: the dialog is shown and polling
        // begins.
        showQueryDialog(true);
        CallbackManager.getInstance().invoke("whileQuery", "PayController", false);
    }

    @CallbackMethad(id = "alipayError")
    private void onAlipayError(final Object... args) {
        CallbackManager.getInstance().invoke(errorEvent, callbackId, true, args);
    }

    @CallbackMethad(id = "wxh5Result")
    private void onWxh5Result(final Object... args) {
        Logger.log("PayController  支付反回" + args[0]);
        // args[0] must be an Integer. Example: -5 starts polling, while -2 is reported as
        // wxpayError with code -2.
        int result = (int) args[0];
        if (result == H5_SUCCESS_CODE) {
            showQueryDialog(true);
            CallbackManager.getInstance().invoke("whileQuery", "PayController", false);
        } else {
            CallbackManager.getInstance().invoke("wxpayError", "PayController", true, result, "支付失败");
        }
        if (wxPayModel == null) {
            Toast.makeText(context, "已被回收？？？？", Toast.LENGTH_SHORT).show();
        }
    }

    @CallbackMethad(id = "wxpaySuccess")
    private void onWxpaySuccess(final Object... args) {
        showQueryDialog(true);
        CallbackManager.getInstance().invoke("whileQuery", "PayController", false);
    }

    @CallbackMethad(id = "wxpayError")
    private void onWxpayError(final Object... args) {
        CallbackManager.getInstance().invoke(errorEvent, callbackId, true, args);
    }

    /**
     * Sends a single status request for the stored tradeNo right after the order is created.
     */
    private void queryPayStatus() {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/paystatus");
        HttpRequest.Builder paystatusb =
                new HttpRequest.Builder()
                        .useEncryptedBody()
                        .setUrl("https://api.gamesdk.example/sdk/user/paystatus")
                        .setBody("https://api.gamesdk.example/sdk/user/paystatus");
        paystatusb.addParam("tradeNo", tradeNo);
        paystatusb
                .build()
                .enqueue(
                        new Callback() {
                            @Override
                            public void onError(final int code, final String message) {
                            }

                            @Override
                            public void onSuccess(final int code, final HttpResponse data) {
                            }
                        });
    }

    /**
     * Counts status requests made by the current onWhileQuery run; it is reset at the start of
     * each run.
     */
    private int pollCount = 0;
    private final int MAX_POLL_COUNT = 20;

    /** Polls the payment status every two seconds until it is settled or MAX_POLL_COUNT is exceeded. */
    @CallbackMethad(id = "whileQuery")
    private void onWhileQuery(final Object... args) {
        queryFinished = false;
        queryInFlight = false;
        pollCount = 0;
        while (!queryFinished) {
            // Spins without counting or sleeping while a request is pending, so a slow response
            // never starts a second request.
            if (queryInFlight) continue;
            pollCount++;

            // With MAX_POLL_COUNT at 20, at most 20 requests are sent; the 21st pass reports -1
            // and leaves the loop.
            if (pollCount > MAX_POLL_COUNT) {
                CallbackManager.getInstance().invoke(errorEvent, callbackId, true, -1, "交易失败");
                break;
            }
            queryInFlight = true;
            ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/paystatus");
            HttpRequest.Builder paystatusb =
                    new HttpRequest.Builder()
                            .useEncryptedBody()
                            .setUrl("https://api.gamesdk.example/sdk/user/paystatus")
                            .setBody("https://api.gamesdk.example/sdk/user/paystatus");
            paystatusb.addParam("tradeNo", tradeNo);
            paystatusb
                    .build()
                    .enqueue(
                            new Callback() {
                                @Override
                                public void onError(final int code, final String message) {
                                    // A failed request only clears the in-flight flag, so the next
                                    // pass retries; the attempt still counts toward the limit.
                                    queryInFlight=false;

                                }

                                @Override
                                public void onSuccess(final int code, final HttpResponse data) {
                                    ParseStatu parseStatu = (ParseStatu) data.data;
                                    if (parseStatu.status == 2) {
                                        queryFinished = true;
                                        CallbackManager.getInstance().invoke(successEvent, callbackId, true);
                                    } else if (parseStatu.status == 1) {
                                        //未支付继续检测
                                    } else if (parseStatu.status == 3) {
                                        queryFinished = true;
                                        CallbackManager.getInstance()
                                                .invoke(errorEvent, callbackId, true, parseStatu.status, "交易失败");
                                    } else {
                                        queryFinished = true;
                                        CallbackManager.getInstance().invoke(errorEvent, callbackId, true, parseStatu.status, "交易失败");
                                    }
                                    // Cleared last, after queryFinished is set on a final status,
                                    // so the loop never sends another request once a result is in.
                                    queryInFlight=false;
                                }
                            },
                            ParseStatu.class);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is supplied by the caller; without one, showQueryDialog does nothing.
     */
    public void setDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    private void showQueryDialog(boolean show) {
        if (progressDialog != null) {
            if (show) {
                ((TextView) progressDialog.findViewById(ResourceUtil.getIdentifier(context, "tipTextView")))
                        .setText("查询支付结果");
                progressDialog.show();
            } else {
                progressDialog.hide();
            }
        }
    }

    @Override
    public void onPayResult(final int code) {
        // The helper is reset before the result is reported, so each cashier payment starts fresh;
        // wxPayHelper must exist by this point.
        wxPayHelper.reset(context);
        String codemsg;
        switch (code) {
            case SUCCESS_CODE:
                codemsg = "支付成功";
                break;
            case FAILURE_CODE:
                codemsg = "支付失败";
                break;
            case CANCEL_CODE:
                codemsg = "取消支付";
                break;
            case NOT_INSTALLED_CODE:
                codemsg = "未安装微信或未打开";
                break;
            // -4 has no named constant, but it is the same code placeOrder and onStartWxpay use
            // for a missing app.
            case -4:
                codemsg = "请打开微信";
                break;
            default:
                codemsg = "未知错误";
        }
        // Only code 0 leads to status polling; every other code, including unknown ones, is
        // forwarded to errorEvent with its message.
        if (code == 0) {
            CallbackManager.getInstance().invoke("wxpaySuccess", "PayController", true, code, codemsg);
        } else {
            CallbackManager.getInstance().invoke("wxpayError", "PayController", true, code, codemsg);
        }
    }

    @Override
    public void onMessengerDisconnected(final Messenger msnger) {
    }

    @Override
    public void onMessengerReady(final Messenger msnger) {
        // The client is initialised with the helper's client info before anything is sent.
        // wxPayModel must already be set by placeOrder.
        messengerClient = MessengerClientFactory.create(msnger);
        messengerClient.init(wxPayHelper.getClientInfo());
        // An order without a tradeNo is not sent; the helper is reset and a failure is reported
        // instead.
        if (TextUtils.isEmpty(wxPayModel.tradeNo)) {
            wxPayHelper.reset(context);
            CallbackManager.getInstance().invoke("wxpayError", "PayController", true, FAILURE_CODE, "下单失败");
        } else {
            messengerClient.send(wxPayModel);
        }
    }

    /**
     * Clears only per-payment data; wxPayHelper, progressDialog and the poll flags survive between
     * payments.
     */
    private void resetState() {
        messengerClient = null;
        successEvent = null;
        errorEvent = null;
        callbackId = null;
        wxPayModel = null;
        tradeNo = null;
    }

    /**
     * Input for placeOrder. The string fields default to "", so they are sent as empty values,
     * which sign then leaves out.
     */
    public static class PayParams {
        public int type;
        public Activity activity;
        /**
         * Read only when type is 2.
         */
        public UserInfo.SubAccount subAccount;
        public String itemCode = "";
        public String itemName = "";
        public String gameOrderId = "";
        /**
         * Selects the channel: 1 for the cashier or H5 flow, 2 for Alipay, 0 for completing
         * without a payment channel.
         */
        public int payType;
        public int txAmount;
        public int pGameMoney;
        public int mMoney;
        public int vMoney;
        public int pMoney;
        public int amountPay;
        public String couponId = "";
        public int yMoney;
        public String id = "";
        public String payPwd = "";
        /**
         * These three values have no default; placeOrder copies them into the controller for every
         * later report.
         */
        public String successEvent;
        public String errorEvent;
        public String callbackId;
    }

    /**
     * The status callbacks write these and onWhileQuery reads them; volatile lets the loop see
     * those writes.
     */
    volatile boolean queryFinished = false;
    volatile boolean queryInFlight = false;
}
