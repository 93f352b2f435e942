/*
 * Shows the confirm-order page for the GoodsInfo cached under SURE_ORDER_KEY and lets the buyer
 * pay for it by WeChat, Alipay or wallet balance. Loading runs as a chain. onCreate asks for the
 * balance; on success, UserInfo is read from PublicCache and the order detail is fetched. That
 * detail decides between the paid-result popup and refreshViews, which needs both goodsInfo and
 * userInfo. While the order waits for payment, a one-second countdown runs and fetches the detail
 * again when it ends. WeChat and Alipay go through PayController and a pay-status check, and the
 * wallet goes through GoodsApi; each outcome arrives at a CallbackManager id.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.accountmanager.ForgetPwdActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.customview.DialogUtils;

import util.PasswordEncoder;

import app.imageload.RequestBuilder;

import app.account.AccountManager;
import app.account.GoodsApi;
import app.account.PayController;

import popup.PayPasswordDialog;
import popup.PayResultPopup;

/**
 * 确认订单
 */
@ContentView(R.layout.activity_trans_sure_order)
public class TransSureOrderActivity extends BaseActivity {
    /**
     * The PublicCache entry under this key must hold a GoodsInfo before onCreate runs; onDestroy
     * removes it once the activity is finishing.
     */
    public static final String SURE_ORDER_KEY = "sureOrder";
    @ViewInject(R.id.tv_wallet_balance)
    private TextView bottomWalletBalance;
    @ViewInject(R.id.cb_wallet_pay)
    private CheckBox cb_walletPay;
    @ViewInject(R.id.cb_ali_pay)
    private CheckBox cb_aliPay;
    @ViewInject(R.id.cb_wx_pay)
    private CheckBox cb_wxPay;
    @ViewInject(R.id.tv_prompt)
    private TextView promptView;
    /**
     * tv_goods_price_2 is bound to goodsPrice1 and tv_goods_price_1 to goodsPrice; refreshViews
     * puts the same amount in both.
     */
    @ViewInject(R.id.tv_goods_price_2)
    private TextView goodsPrice1;

    @ViewInject(R.id.tv_goods_price_1)
    private TextView goodsPrice;
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rl_bottom;
    @ViewInject(R.id.ll_pay_layout)
    private LinearLayout ll_pay;

    @ViewInject(R.id.tv_order_desc)
    private TextView orderDesc;
    @ViewInject(R.id.tv_order_timer)
    private TextView timerView;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIcon;
    @ViewInject(R.id.tv_game_name)
    private TextView gameName;
    @ViewInject(R.id.tv_game_service)
    private TextView buyAreaText;

    @ViewInject(R.id.tv_goods_title)
    private TextView goodsName;

    /**
     * Built once in onCreate and reused each time refreshViews loads the game icon.
     */
    private RequestBuilder<Drawable> gameIconLoader;

    private GoodsInfo goodsInfo;
    private UserInfo userInfo;

    // 支付方式 1.微信 2.支付宝 3.钱包 默认微信
    private int payType = 1;
    private Dialog payLoadingDialog;
    private Dialog backConfirmDialog;
    private OrderCountDownTimer orderTimer;
    private Dialog payConfirmDialog;
    private PayPasswordDialog payPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("确认订单", 1);
        initStateHelper();

        // The cached GoodsInfo only supplies the orderId for the detail request; the detail
        // response then replaces it.
        goodsInfo = (GoodsInfo) PublicCache.getInstance().get(SURE_ORDER_KEY);
        gameIconLoader = ImageLoader.getDefaultRequest(this);

        // The spinner stays up until the balance request fails or the detail request answers.
        setSpinnerVisible(true);
        onDragStart();
    }

    private void onDragStart() {
        // First step of the load chain. Retry and a 507 wallet-pay error also start here, so the
        // balance is always read before the detail.
        AccountManager.getInstance(this).getBalance(this, "successBalance", "errorBalance");
    }

    @CallbackMethad(id = "successBalance")
    private void onBalanceLoaded(Object... params) {
        // The callback arguments are not read; the refreshed UserInfo is taken from PublicCache,
        // and refreshViews and the wallet checks call getBalance on it.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        onDragEnd();
    }

    @CallbackMethad(id = "errorBalance")
    private void onBalanceError(Object... params) {
        setSpinnerVisible(false);
        showErrorState();
    }

    private void onDragEnd() {
        // Second step of the chain. The countdown's onFinish also calls it, so the server's
        // current status replaces the local one.
        GoodsApi.getInstance(this).getOrderDetail(this, goodsInfo.orderId, "successDetail", "errorDetail");
    }

    @CallbackMethad(id = "successDetail")
    private void onOrderDetailLoaded(GoodsInfo resP) {
        setSpinnerVisible(false);
        goodsInfo = resP;
        // Status 1 shows the paid popup. Status 0 with time left redraws, which restarts the
        // countdown. Anything else tells the lists to refresh and redraws. Example: status 0 with
        // orderDuration 0 takes the last branch, and refreshViews calls startCountdown(0), which
        // sets status 3 and redraws the page as closed.
        if (goodsInfo.orderStatus == 1) {
            // 已付款
            showResultPage(true);
        } else if (goodsInfo.orderStatus == 0 && goodsInfo.orderDuration > 0) {
            // 待付款
            refreshViews();
        } else {
            CallbackManager.getInstance().invoke("refreshTransaction", true);
            refreshViews();
        }
    }

    @CallbackMethad(id = "errorDetail")
    private void onOrderDetailError(Object... params) {
        setSpinnerVisible(false);
        showErrorState();
        showToast(params[1].toString());
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragStart();
    }

    private void refreshViews() {
        // Open pay dialogs are closed because after a reload the order may no longer be payable.
        if (payConfirmDialog != null) {
            payConfirmDialog.dismiss();
        }
        if (payPasswordDialog != null) {
            payPasswordDialog.dismiss();
        }

        gameIconLoader.load(goodsInfo.gameIcon).into(gameIcon);
        gameName.setText(goodsInfo.gameName);
        buyAreaText.setText("区服：" + goodsInfo.txService);
        goodsName.setText(goodsInfo.goodsTitle);
        goodsPrice.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));
        goodsPrice1.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));

        // Status 0 reads as waiting for payment, 2 as failed and 3 as closed; any other status
        // leaves the text empty.
        orderDesc.setText(goodsInfo.orderStatus == 0 ? "等待付款" : goodsInfo.orderStatus == 2 ? "交易失败" : goodsInfo.orderStatus == 3 ? "交易关闭" : "");
        timerView.setVisibility(goodsInfo.orderStatus == 0 ? View.VISIBLE : View.GONE);
        // Only status 0 starts the countdown, and only status 0 shows the timer, the bottom bar
        // and the pay options.
        if (goodsInfo.orderStatus == 0) {
            startCountdown(goodsInfo.orderDuration);
        }

        rl_bottom.setVisibility(goodsInfo.orderStatus == 0 ? View.VISIBLE : View.GONE);
        ll_pay.setVisibility(goodsInfo.orderStatus == 0 ? View.VISIBLE : View.GONE);
        bottomWalletBalance.setText("(￥" + NumberFormatter.formatPrice(userInfo.getBalance()) + ")");
        promptView.setText(goodsInfo.tips);

        // Re-applies the stored payType so the checkboxes match it after every redraw.
        selectPayType(payType);
    }

    /**
     * All three boxes are cleared first, so exactly one is checked for 1, 2 or 3; any other value
     * leaves all unchecked but is still stored.
     */
    private void selectPayType(int payType) {
        cb_wxPay.setChecked(false);
        cb_aliPay.setChecked(false);
        cb_walletPay.setChecked(false);
        switch (payType) {
            case 1:
                cb_wxPay.setChecked(true);
                break;
            case 2:
                cb_aliPay.setChecked(true);
                break;
            case 3:
                cb_walletPay.setChecked(true);
                break;
        }

        this.payType = payType;
    }

    @ViewClick(values = {R.id.ll_wx_pay, R.id.ll_ali_pay, R.id.ll_wallet_pay, R.id.tv_pay})
    private void onPayTypeClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wx_pay:
                selectPayType(1);
                break;
            case R.id.ll_ali_pay:
                selectPayType(2);
                break;
            case R.id.ll_wallet_pay:
                // Wallet can only be chosen when the balance covers the price. Example: a balance
                // of 5 and a price of 10 keeps the previous payType, and the toast appears only
                // when ClickUtils.canClick allows it.
                if (userInfo.getBalance() < goodsInfo.goodsPrice) {
                    if (ClickUtils.canClick()) {
                        showToast("余额不足，请选择其他支付方式");
                    }
                } else {
                    selectPayType(3);
                }
                break;
            case R.id.tv_pay:
                if (ClickUtils.canClick()) {
                    // Wallet payment asks for the pay password when isPayPwd is set. Otherwise a
                    // confirm dialog, built once, sends an empty password.
                    if (payType == 3) {
                        if (userInfo.isPayPwd) {
                            // A new password dialog is built on each tap, and each listener path
                            // dismisses it first.
                            payPasswordDialog = new PayPasswordDialog(this);
                            payPasswordDialog.setCallback(new PayPasswordDialog.PayPasswordListener() {
                                @Override
                                public void onPasswordComplete(String pwd) {
                                    payPasswordDialog.dismiss();
                                    payWithBalance(pwd);
                                }

                                @Override
                                public void onForgetClicked() {
                                    payPasswordDialog.dismiss();
                                    // Forgot-password opens ForgetPwdActivity with action 1 and
                                    // leaves this page underneath it.
                                    Intent intent = new Intent(TransSureOrderActivity.this, ForgetPwdActivity.class);
                                    intent.putExtra("action", 1);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    payPasswordDialog.dismiss();
                                }
                            });
                            payPasswordDialog.show();
                        } else {
                            if (payConfirmDialog == null) {
                                payConfirmDialog = DialogUtils.createConfirmDialog(this, "确认要支付吗？", true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            payWithBalance("");
                                        }
                                    }
                                });
                            }
                            payConfirmDialog.show();
                        }
                    } else {
                        // WeChat and Alipay go through PayController with amount 0. payLoadingDialog
                        // stays open until the error or result callback dismisses it.
                        payLoadingDialog = DialogUtils.createLoadingDialog(this, "正在下单");
                        payLoadingDialog.show();
                        submitOrder(goodsInfo.orderId, 0);
                    }
                }
                break;
        }
    }

    private void submitOrder(String orderId, int txAmount) {
        // callbackData points the successPay and errorPay callbacks at this activity. The loading
        // dialog is handed over before payForOrder so PayController has it during the request.
        PayController.PayParams params = new PayController.PayParams();
        params.payType = payType;
        params.orderId = orderId;
        params.txAmount = txAmount;
        params.successCallbackId = "successPay";
        params.errorCallbackId = "errorPay";
        params.callbackData = this;
        params.activity = this;
        PayController.getInstance(this).setLoadingDialog(payLoadingDialog);
        PayController.getInstance(this).payForOrder(params);
    }

    @CallbackMethad(id = "successPay")
    private void onOrderSubmitted(Object... params) {
        // Ordering succeeded. The first callback argument, as a string, goes to checkPayStatus,
        // whose result arrives at payResultSuccess or payResultError.
        PayController.getInstance(this).checkPayStatus(this, params[0].toString(), "payResultSuccess", "payResultError");
    }

    @CallbackMethad(id = "errorPay")
    private void onSubmitError(int statusCode, String msg) {
        // payLoadingDialog was created in the tv_pay branch just before submitOrder, so it is set
        // whenever this callback runs.
        payLoadingDialog.dismiss();
        showToast(msg);
    }

    private void showResultPage(boolean success) {
        // Cancelling the timer keeps its onFinish from fetching the detail again after the result
        // is shown.
        CallbackManager.getInstance().invoke("refreshTransaction", true, this);
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        PayResultPopup popup = new PayResultPopup(this, success);
        popup.show();
    }

    @CallbackMethad(id = "payResultSuccess")
    private void onPayResultSuccess() {
        payLoadingDialog.dismiss();
        showResultPage(true);
    }

    @CallbackMethad(id = "payResultError")
    private void onPayResultError(int statusCode, String msg) {
        payLoadingDialog.dismiss();
        // Only status code 514 leads to the failure popup; other codes just show the message and
        // leave the page open for payment.
        if (statusCode == 514) {
            // 已关闭
            showResultPage(false);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void payWithBalance(String pwd) {
        // Wallet payment uses the base loading dialog, not payLoadingDialog, and both balance
        // callbacks dismiss it.
        showLoadingDialog("正在支付");
        // An empty password is sent as "" without encryption. Any other password goes through
        // PasswordEncoder.
        GoodsApi.getInstance(this).payOrderByBalance(this, goodsInfo.orderId, TextUtils.isEmpty(pwd) ? "" : PasswordEncoder.encode(pwd), "successPayBalance", "errorPayBalance");
    }

    @CallbackMethad(id = "successPayBalance")
    private void onBalancePaySuccess() {
        dismissLoadingDialog();
        showResultPage(true);
    }

    @CallbackMethad(id = "errorPayBalance")
    private void onBalancePayError(int statusCode, String msg) {
        dismissLoadingDialog();
        // On 507 the load chain reruns from the balance request and ends in refreshViews with
        // fresh data; the message is shown in every case.
        if (statusCode == 507) {
            onDragStart();
        }

        showToast(msg);
    }

    @Override
    public void onBackPressed() {
        // 已下单则弹框提示
        if (goodsInfo.orderStatus == 0) {
            if (backConfirmDialog == null) {
                backConfirmDialog = DialogUtils.createConfirmDialog(this, "确认要离开当前页面吗？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The qualified super call skips this override, so confirming runs the
                            // normal back action without showing the dialog again.
                            TransSureOrderActivity.super.onBackPressed();
                        }
                    }
                });
            }
            backConfirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 启动倒计时
     *
     * @param time 毫秒
     */
    private void startCountdown(long time) {
        // Any earlier timer is cancelled, so each redraw of a waiting order leaves just one
        // countdown running.
        if (time > 0) {
            if (orderTimer != null) {
                orderTimer.cancel();
            }

            orderTimer = new OrderCountDownTimer(time, 1000);
            orderTimer.start();
        } else {
            // 时间为0, 刷新列表
            CallbackManager.getInstance().invoke("refreshTransaction", true);
            // Marking status 3 locally makes the next refreshViews show the closed state and skip
            // startCountdown, so the redraw does not recurse.
            goodsInfo.orderStatus = 3;
            refreshViews();
        }
    }

    /**
     * 订单支付倒计时
     */
    public class OrderCountDownTimer extends CountDownTimer {
        public OrderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Called about once per second with the remaining ms; the formatted time is followed
            // by the cancel notice.
            String time = DateUtils.formatDuration(millisUntilFinished);
            timerView.setText(time + "后订单取消");
        }

        @Override
        public void onFinish() {
            // Fetches the detail instead of closing the order locally, so the server's status
            // decides what happens next.
            onDragEnd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached order is dropped only when the activity is finishing; a destroy for
        // recreation keeps it for the new instance's onCreate.
        if (isFinishing()) PublicCache.getInstance().remove(SURE_ORDER_KEY);

        CallbackManager.getInstance().unregister(this);
        // Cancelling stops a running countdown from calling onDragEnd after the activity is
        // destroyed.
        if (orderTimer != null) {
            orderTimer.cancel();
        }
    }

    @Override
    public String getPageTitle() {
        return "确认订单页面";
    }
}
