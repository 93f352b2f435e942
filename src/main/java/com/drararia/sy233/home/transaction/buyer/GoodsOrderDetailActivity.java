/*
 * Shows one goods order's details and lets the user delete it, open the goods page, copy the order
 * number or go on to pay. onCreate takes the order from PublicCache and reads role from the
 * intent, then onDragStart asks the server for full details by orderId. onDetailSuccess replaces
 * goodsInfo and calls showOrderDetail, which binds every view from orderStatus and role. For role
 * 0 with status 0, showOrderDetail also starts an OrderCountdownTimer, and when the timer finishes
 * the details are fetched again. The activity stays registered with CallbackManager from onCreate
 * until onDestroy, and onDestroy also cancels the timer.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.seller.GoodsDetailSellerActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.imageload.RequestBuilder;

import app.account.GoodsApi;

/**
 * 订单详情页面
 */
@ContentView(R.layout.activity_goods_order_detail)
public class GoodsOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIconView;
    @ViewInject(R.id.tv_game_name)
    private TextView gameNameView;
    @ViewInject(R.id.tv_game_service)
    private TextView gameServiceView;
    @ViewInject(R.id.tv_goods_title)
    private TextView goodsTitleView;
    @ViewInject(R.id.tv_order_number)
    private TextView orderNumberView;
    @ViewInject(R.id.tv_order_time)
    private TextView orderTimeView;
    @ViewInject(R.id.ll_pay_time)
    private LinearLayout payTimeLayout;
    @ViewInject(R.id.tv_pay_time_desc)
    private TextView payTimeDescView;
    @ViewInject(R.id.tv_pay_time)
    private TextView payTimeView;
    @ViewInject(R.id.ll_buyer_layout)
    private LinearLayout buyerLayout;
    @ViewInject(R.id.tv_buyer_nickname)
    private TextView buyerNicknameView;
    @ViewInject(R.id.tv_goods_price)
    private TextView goodsPriceView;
    @ViewInject(R.id.tv_goods_price_1)
    private TextView goodsPriceValueView;
    @ViewInject(R.id.tv_order_status)
    private TextView orderStatusView;
    @ViewInject(R.id.ll_goods_pwd)
    private LinearLayout passwordLayout;
    @ViewInject(R.id.tv_goods_pwd)
    private TextView passwordView;
    @ViewInject(R.id.tv_order_timer)
    private TextView orderTimerView;
    @ViewInject(R.id.tv_pay)
    private TextView payView;
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.ll_fees_layout)
    private LinearLayout feesLayout;
    @ViewInject(R.id.tv_fees_price)
    private TextView feesPriceView;
    @ViewInject(R.id.ll_income_layout)
    private LinearLayout incomeLayout;
    @ViewInject(R.id.tv_income_price)
    private TextView incomePriceView;

    /**
     * The caller must put a GoodsInfo under this key before starting the activity. Only its
     * orderId is used until the server's copy arrives.
     */
    public static final String ORDER_INFO_KEY = "goodsOrderInfo";
    private GoodsInfo goodsInfo;
    private RequestBuilder<Drawable> iconLoader;
    /**
     * The dialog is built on the first delete click and reused after that.
     */
    private Dialog confirmDialog;
    /**
     * Defaults to 0 when the extra is missing. Role 1 adds the sub-account name, fees and income;
     * role 0 gets the delete, pay and countdown behaviour.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        goodsInfo = (GoodsInfo) PublicCache.getInstance().get(ORDER_INFO_KEY);
        iconLoader = ImageLoader.getDefaultRequest(this);

        showStatus("订单详情", 65);
        role = getIntent().getIntExtra("role", 0);

        // The state helper must exist before the spinner, the error state and the toolbar commit
        // text are used.
        initStateHelper();
        setSpinnerVisible(true);
        onDragStart();
    }

    /**
     * 获取订单详情
     */
    private void onDragStart() {
        // This is called on create, on retry and when the countdown finishes. Each success
        // re-renders the whole page through onDetailSuccess.
        GoodsApi.getInstance(this).getOrderDetail(this, goodsInfo.orderId,
                "successDetail", "errorDetail");
    }

    @CallbackMethad(id = "successDetail")
    private void onDetailSuccess(GoodsInfo result) {
        setSpinnerVisible(false);
        // The server result replaces the cached object entirely, so fields from the cached copy
        // are not kept.
        goodsInfo = result;
        showOrderDetail();
    }

    @CallbackMethad(id = "errorDetail")
    private void onDetailError(Object... callback) {
        setSpinnerVisible(false);
        showErrorState();
        showToast(callback[1].toString());
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        onDragStart();
    }

    private void showOrderDetail() {
        iconLoader.load(goodsInfo.gameIcon).into(gameIconView);
        gameNameView.setText(goodsInfo.gameName);
        // Role 1 shows, for example, "小号：name | 区服：server"; other roles show only the "区服：server"
        // part.
        gameServiceView.setText((role == 1 ? "小号：" + goodsInfo.sonNickname + " | " : "")
                + "区服：" + goodsInfo.txService);
        goodsTitleView.setText(goodsInfo.goodsTitle);
        orderNumberView.setText(goodsInfo.orderNumber);
        orderTimeView.setText(DateUtils.formatSlashDateTime(goodsInfo.orderTime));
        // The status codes, as labelled below, are 0 awaiting payment, 1 success and 3 closed; any
        // other value counts as failed. Status 3 shows the close time in place of the pay time,
        // and status 0 hides this row.
        payTimeDescView.setText(goodsInfo.orderStatus == 3 ? "关闭时间：" : "付款时间：");
        payTimeView.setText(goodsInfo.orderStatus == 3
                ? DateUtils.formatSlashDateTime(goodsInfo.orderOffTime)
                : DateUtils.formatSlashDateTime(goodsInfo.payTime));
        payTimeLayout.setVisibility(goodsInfo.orderStatus == 0 ? View.GONE : View.VISIBLE);
        buyerNicknameView.setText(goodsInfo.buyerNickname);
        goodsPriceView.setText("¥" + NumberFormatter.formatAmount(goodsInfo.goodsPrice));
        goodsPriceValueView.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));
        orderStatusView.setText(goodsInfo.orderStatus == 0
                ? "待买家支付" : (goodsInfo.orderStatus == 1
                ? "交易成功" : (goodsInfo.orderStatus == 3 ? "交易关闭" : "交易失败")));
        passwordView.setText(goodsInfo.password);
        // The password is shown only for successful orders that have a non-empty password.
        passwordLayout.setVisibility(goodsInfo.orderStatus == 1 && !TextUtils.isEmpty(goodsInfo.password)
                ? View.VISIBLE : View.GONE);
        // Fees and income appear only when role is 1 and the order succeeded.
        feesLayout.setVisibility(goodsInfo.orderStatus == 1 && role == 1 ? View.VISIBLE : View.GONE);
        feesPriceView.setText("¥" + NumberFormatter.formatPrice(goodsInfo.serviceCharge));
        incomeLayout.setVisibility(goodsInfo.orderStatus == 1 && role == 1 ? View.VISIBLE : View.GONE);
        incomePriceView.setText("¥" + NumberFormatter.formatPrice(goodsInfo.income));

        // 显示底部视图
        bottomLayout.setVisibility(View.GONE);
        // Because showOrderDetail can run several times, the bottom bar is hidden first and only
        // the role 0 unpaid case turns it back on. For role 0, statuses 1 and 2 clear the commit
        // text, while status 3 and any other non-zero value keep the delete label.
        if (role == 0) {
            getStateHelper().commitText.setText("删除订单");

            if (goodsInfo.orderStatus == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                startCountdown(goodsInfo.orderDuration);
            } else if (goodsInfo.orderStatus == 1 || goodsInfo.orderStatus == 2) {
                getStateHelper().commitText.setText("");
            }
        } else {
            buyerLayout.setVisibility(TextUtils.isEmpty(goodsInfo.buyerNickname) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            // The toolbar commit button asks for confirmation first, and the order is deleted only
            // when the answer is index 0.
            case R.id.toolbar_commit:
                if (confirmDialog == null) {
                    confirmDialog = DialogUtils.showConfirmDialog(this, "订单删除后不可恢复，确定要删除嘛？", true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        deleteOrder();
                                    }
                                }
                            });
                }
                confirmDialog.show();
                break;
        }
    }

    private void deleteOrder() {
        showLoadingDialog("正在删除订单");

        GoodsApi.getInstance(this).deleteOrder(this, goodsInfo.orderId,
                "successDelete", "errorDelete");
    }

    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess() {
        dismissLoadingDialog();
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

        // Other registered receivers are told to refresh with "refreshTransaction" before this
        // page closes.
        CallbackManager.getInstance().send("refreshTransaction", true, this);
        onBackPressed();
    }

    @CallbackMethad(id = "errorDelete")
    private void onDeleteError(Object... callback) {
        dismissLoadingDialog();
        Toast.makeText(this, callback[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @ViewClick(values = {R.id.rl_game_layout, R.id.tv_copy, R.id.tv_pay})
    private void onActionClick(final View view) {
        switch (view.getId()) {
            case R.id.rl_game_layout:
                if (role == 0) {
                    Intent intent = new Intent(GoodsOrderDetailActivity.this, GoodsDetailActivity.class);
                    // The goods page for role 0 gets the whole order through PublicCache under
                    // "goodsInfo"; the other goods page gets only the goodsId extra.
                    PublicCache.getInstance().put("goodsInfo", goodsInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GoodsOrderDetailActivity.this, GoodsDetailSellerActivity.class);
                    intent.putExtra("goodsId", goodsInfo.goodsId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_copy:
                // 复制
                if (ClickUtils.isFastClick()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("交易单号", goodsInfo.orderNumber);
                    clipboard.setPrimaryClip(clip);

                    showToast("复制成功");
                }
                break;
            case R.id.tv_pay:
                Intent sureIntent = new Intent(GoodsOrderDetailActivity.this, TransSureOrderActivity.class);
                // The payment page receives the order through PublicCache under "sureOrder".
                PublicCache.getInstance().put("sureOrder", goodsInfo);
                startActivity(sureIntent);
                break;
        }
    }

    private OrderCountdownTimer orderTimer;

    /**
     * 开始倒计时
     *
     * @param milli 毫秒数
     */
    private void startCountdown(long milli) {
        // Any running timer is cancelled first so that only one countdown updates the view. A
        // duration of zero or less marks the order closed (3) on the device and re-renders. Status
        // 3 does not start a countdown, so the re-render does not come back here.
        if (milli > 0) {
            if (orderTimer != null)
                orderTimer.cancel();
            // The timer ticks once per second, so the remaining time shown is updated every 1000
            // ms.
            orderTimer = new OrderCountdownTimer(milli, 1000);
            orderTimer.start();
        } else {
            goodsInfo.orderStatus = 3;
            showOrderDetail();
        }
    }

    /**
     * 倒计时
     */
    public class OrderCountdownTimer extends CountDownTimer {

        public OrderCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is formatted by DateUtils, and the text is followed by the note
            // that the order will then be cancelled.
            String time = DateUtils.formatDuration(millisUntilFinished);
            orderTimerView.setText(time + "后订单取消");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the order is fetched again instead of being closed on the
            // device. If the server still reports status 0 with time left, showOrderDetail starts
            // a new countdown.
            onDragStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);

        // Cancelling here stops ticks and the reload in onFinish from running after the activity
        // is destroyed.
        if (orderTimer != null)
            orderTimer.cancel();
    }

    @Override
    public String getPageTitle() {
        return "商品订单详情页面";
    }
}
