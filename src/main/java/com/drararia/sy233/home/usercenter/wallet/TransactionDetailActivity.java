/*
 * Shows the details of one wallet transaction passed in through the starting Intent, filling a
 * fixed layout according to the record's type code. onCreate reads the record and then calls
 * onDragStart. onDragStart always fills the time and order number. It then branches on
 * getTxTypes(): it sets the type label, the incoming/outgoing amount label and the main amount,
 * and makes visible only the optional rows that type uses. Nothing in the code hides a row again,
 * so every row's starting visibility and any text left unset come from the layout.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.TransactionRecordModel;
import com.drararia.sy233.utils.NumberFormatter;

@ContentView(R.layout.activity_transaction_detail)
public class TransactionDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_balance_money)
    private TextView balanceMoneyText;

    /**
     * Each ll_* field is an optional row that onDragStart switches to VISIBLE for certain
     * transaction types; the tv_* fields hold the texts inside them.
     */
    @ViewInject(R.id.ll_discount_deduction)
    private LinearLayout discountDeductionLayout;

    @ViewInject(R.id.tv_discount_money)
    private TextView discountMoneyText;

    @ViewInject(R.id.ll_platform_deduction)
    private LinearLayout platformDeductionLayout;

    @ViewInject(R.id.tv_platform_money)
    private TextView platformMoneyText;

    @ViewInject(R.id.ll_agency_deduction)
    private LinearLayout agencyDeductionLayout;

    @ViewInject(R.id.tv_agency_money)
    private TextView agencyMoneyText;

    @ViewInject(R.id.tv_transaction_type)
    private TextView transactionTypeText;

    @ViewInject(R.id.ll_pay_type)
    private LinearLayout payTypeLayout;

    @ViewInject(R.id.tv_pay_type)
    private TextView payTypeText;

    @ViewInject(R.id.tv_transaction_time)
    private TextView transactionTimeText;

    @ViewInject(R.id.tv_transaction_order_number)
    private TextView transactionOrderNumberText;

    @ViewInject(R.id.ll_game_order)
    private LinearLayout gameOrderLayout;

    @ViewInject(R.id.tv_game_order_number)
    private TextView gameOrderNumberText;

    @ViewInject(R.id.ll_transaction_desc)
    private LinearLayout transactionDescLayout;

    @ViewInject(R.id.tv_transaction_desc_content)
    private TextView transactionDescText;

    @ViewInject(R.id.ll_transacion_content_detail)
    private LinearLayout transactionContentDetailLayout;

    @ViewInject(R.id.tv_game_name)
    private TextView gameNameText;

    @ViewInject(R.id.tv_prop_name)
    private TextView propNameText;

    @ViewInject(R.id.tv_prop_number)
    private TextView propNumberText;

    @ViewInject(R.id.tv_original_price)
    private TextView originalPriceText;

    @ViewInject(R.id.tv_prop_discount)
    private TextView propDiscountText;

    /**
     * Label beside the main amount, set to "入账金额" for money in or "出账金额" for money out; for type
     * "8" it is never set.
     */
    @ViewInject(R.id.tv_order_price_desc)
    private TextView orderPriceDescText;

    @ViewInject(R.id.ll_trans_status)
    private LinearLayout transStatusLayout;

    @ViewInject(R.id.tv_trans_status)
    private TextView transStatusText;

    @ViewInject(R.id.ll_goods_price)
    private LinearLayout goodsPriceLayout;

    @ViewInject(R.id.tv_goods_price_desc)
    private TextView goodsPriceDescText;

    @ViewInject(R.id.tv_goods_price)
    private TextView goodsPriceText;

    @ViewInject(R.id.ll_fees_price)
    private LinearLayout feesPriceLayout;

    @ViewInject(R.id.tv_fees_price)
    private TextView feesPriceText;

    @ViewInject(R.id.ll_into_price)
    private LinearLayout intoPriceLayout;

    @ViewInject(R.id.tv_into_price)
    private TextView intoPriceText;

    @ViewInject(R.id.tv_transaction_time_desc)
    private TextView transactionTimeDescText;

    @ViewInject(R.id.ll_into_time)
    private LinearLayout intoTimeLayout;

    @ViewInject(R.id.tv_into_time)
    private TextView intoTimeText;

    @ViewInject(R.id.ll_into_account)
    private LinearLayout intoAccountLayout;

    @ViewInject(R.id.tv_into_account)
    private TextView intoAccountText;

    @ViewInject(R.id.ll_goods_desc)
    private LinearLayout goodsDescLayout;

    @ViewInject(R.id.tv_goods_desc_content)
    private TextView goodsDescText;


    /**
     * Main amount; most branches show the absolute value, so direction is carried only by the
     * label in orderPriceDescText.
     */
    @ViewInject(R.id.tv_order_money)
    private TextView orderMoneyText;

    @ViewInject(R.id.ll_order_detail)
    private LinearLayout orderDetailLayout;

    @ViewInject(R.id.ll_external_pay)
    private LinearLayout externalPayLayout;

    @ViewInject(R.id.iv_external_pay_Image)
    private ImageView externalPayImage;

    @ViewInject(R.id.tv_external_pay_type)
    private TextView externalPayTypeText;

    @ViewInject(R.id.tv_external_money)
    private TextView externalMoneyText;

    @ViewInject(R.id.ll_balance_pay)
    private LinearLayout balancePayLayout;

    /**
     * Record to display, read once in onCreate; while it is null, onDragStart leaves every view as
     * the layout defines it.
     */
    private TransactionRecordModel transactionRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starter must put a Serializable TransactionRecordModel under key "data"; a missing
        // extra gives null and an extra of another type fails this cast.
        transactionRecord = (TransactionRecordModel) getIntent().getSerializableExtra("data");
        showStatusWithSubtitle("交易详情", "", 1);
        // Runs after the record is read on the line above, because onDragStart does nothing when
        // transactionRecord is null.
        onDragStart();
    }

    @Override
    public String getPageTitle() {
        return "交易记录详情页面";
    }

    /**
     * Fills the views from transactionRecord. Type codes "1", "2", "3", "5", "6", "7" and "8" each
     * have a branch; any other code shows only the time and order number.
     */
    private void onDragStart(){
        if (transactionRecord != null) {
            transactionTimeText.setText(transactionRecord.getTime());
            transactionOrderNumberText.setText(transactionRecord.getTxNumber());
            // Type "2", game consumption: outgoing amount, the game and item details, then one
            // payment-breakdown row for each funding source whose amount is above zero.
            if (transactionRecord.getTxTypes().equals("2")) {
                transactionTypeText.setText("游戏消费");
                orderPriceDescText.setText("出账金额");
                orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                transactionContentDetailLayout.setVisibility(View.VISIBLE);
                gameOrderLayout.setVisibility(View.VISIBLE);
                gameOrderNumberText.setText(transactionRecord.getGameOrderId());
                gameNameText.setText(transactionRecord.getGameName());
                propNameText.setText(transactionRecord.getItemName());
                propNumberText.setText(transactionRecord.getItemId());
                originalPriceText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getTxPrice())) + "元");
                // An empty or null discount shows "不打折" (no discount); otherwise the discount
                // string is shown as given.
                propDiscountText.setText(TextUtils.isEmpty(transactionRecord.getTxDiscount()) ? "不打折" : transactionRecord.getTxDiscount());
                orderDetailLayout.setVisibility(View.VISIBLE);
                // mMoney is the externally paid part. Its row appears only when it is positive,
                // and the pay type picks the text and icon: "1" gives WeChat Pay, "2" gives
                // Alipay, and any other value leaves the layout's text and image.
                if (transactionRecord.getmMoney() > 0) {
                    externalPayLayout.setVisibility(View.VISIBLE);
                    externalMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getmMoney())) + "元");
                    if (transactionRecord.getTxPayType().equals("1")) {
                        externalPayTypeText.setText("微信支付");
                        externalPayImage.setImageResource(R.mipmap.wx_pay);
                    } else if (transactionRecord.getTxPayType().equals("2")) {
                        externalPayTypeText.setText("支付宝支付");
                        externalPayImage.setImageResource(R.mipmap.ali_pay);
                    }
                }
                // Each breakdown row below is shown only for an amount above zero. For example,
                // with mMoney 0 and vMoney 30, only the balance row appears, reading "-" +
                // formatPrice(30) + "元".
                if (transactionRecord.getvMoney() > 0) {
                    balancePayLayout.setVisibility(View.VISIBLE);
                    balanceMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getvMoney())) + "元");
                }
                if (transactionRecord.getpMoney() > 0) {
                    platformDeductionLayout.setVisibility(View.VISIBLE);
                    // The platform-coin row shows the formatted money value followed by the raw
                    // count in parentheses. For pMoney 12 the text is "-" + formatPrice(12) +
                    // "元(12个)".
                    platformMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getpMoney())) + "元(" + Math.abs(transactionRecord.getpMoney()) + "个)");
                }
                if (transactionRecord.getyMoney() > 0) {
                    discountDeductionLayout.setVisibility(View.VISIBLE);
                    discountMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getyMoney())) + "元");
                }
                if (transactionRecord.getpGameMoney() > 0) {
                    agencyDeductionLayout.setVisibility(View.VISIBLE);
                    agencyMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getpGameMoney())) + "元");
                }
            } else if (transactionRecord.getTxTypes().equals("1")) {
                transactionTypeText.setText("余额充值");
                orderPriceDescText.setText("入账金额");
                orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                payTypeLayout.setVisibility(View.VISIBLE);
                switch (transactionRecord.getTxPayType()) {
                    case "1":
                        payTypeText.setText("微信支付");
                        break;
                    case "2":
                        payTypeText.setText("支付宝支付");
                        break;
                }
            } else if (transactionRecord.getTxTypes().equals("3")) {
                transactionTypeText.setText("平台币赠送");
                orderPriceDescText.setText("入账金额");
                // Type "3", platform-coin gift: the amount is a coin count, so it is shown as a
                // plain number with the unit "个" and not passed through formatPrice.
                orderMoneyText.setText(Math.abs(transactionRecord.getAmount()) + "个");
                transactionDescLayout.setVisibility(View.VISIBLE);
                transactionDescText.setText(transactionRecord.getTxDesc());
            } else if (transactionRecord.getTxTypes().equals("5")) {
                // Type "5" uses the sign of amount to split the two cases: zero or positive is a
                // sale of a sub-account, negative is a purchase. An amount of 0 is therefore shown
                // as a sale.
                if(transactionRecord.getAmount() >= 0){
                    transactionTypeText.setText("出售小号");
                    orderPriceDescText.setText("入账金额");
                    orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                    goodsPriceLayout.setVisibility(View.VISIBLE);
                    goodsPriceDescText.setText("售价");
                    // Sale price and fee are shown as stored, without Math.abs, unlike most other
                    // amounts here.
                    goodsPriceText.setText(NumberFormatter.formatPrice(transactionRecord.getTxPrice()) + "元");
                    feesPriceLayout.setVisibility(View.VISIBLE);
                    feesPriceText.setText(NumberFormatter.formatPrice(transactionRecord.getFeesMoney()) + "元");
                    goodsDescLayout.setVisibility(View.VISIBLE);
                    goodsDescText.setText(transactionRecord.getGoodsDesc());
                }else {
                    transactionTypeText.setText("购买小号");
                    orderPriceDescText.setText("出账金额");
                    orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                    orderDetailLayout.setVisibility(View.VISIBLE);
                    if (transactionRecord.getmMoney() > 0) {
                        externalPayLayout.setVisibility(View.VISIBLE);
                        externalMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getmMoney())) + "元");
                        if (transactionRecord.getTxPayType().equals("1")) {
                            externalPayTypeText.setText("微信支付");
                            externalPayImage.setImageResource(R.mipmap.wx_pay);
                        } else if (transactionRecord.getTxPayType().equals("2")) {
                            externalPayTypeText.setText("支付宝支付");
                            externalPayImage.setImageResource(R.mipmap.ali_pay);
                        }
                    }
                    if (transactionRecord.getvMoney() > 0) {
                        balancePayLayout.setVisibility(View.VISIBLE);
                        balanceMoneyText.setText("-" + NumberFormatter.formatPrice(Math.abs(transactionRecord.getvMoney())) + "元");
                    }
                    goodsDescLayout.setVisibility(View.VISIBLE);
                    goodsDescText.setText(transactionRecord.getGoodsDesc());
                }
            } else if (transactionRecord.getTxTypes().equals("6")) {
                transactionTypeText.setText("余额提现");
                orderPriceDescText.setText("出账金额");
                orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                transStatusLayout.setVisibility(View.VISIBLE);
                // Withdrawal status: 0 shows "等待处理" (pending) and any other value shows "提现已到账"
                // (arrived).
                transStatusText.setText(transactionRecord.getTransStatus() == 0 ? "等待处理" : "提现已到账");
                goodsPriceLayout.setVisibility(View.VISIBLE);
                goodsPriceText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getDrawMoney())) + "元");
                goodsPriceDescText.setText("提现金额");
                feesPriceLayout.setVisibility(View.VISIBLE);
                feesPriceText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getFeesMoney())) + "元");
                intoPriceLayout.setVisibility(View.VISIBLE);
                intoPriceText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getIncomeMoney())) + "元");
                // The time row is relabelled as the withdrawal application time, and its text set
                // at the start of onDragStart is overwritten with the draw start time.
                transactionTimeDescText.setText("提现申请时间");
                transactionTimeText.setText(transactionRecord.getDrawStartTime());
                // The arrival-time row appears only when status is exactly 1. A status such as 2
                // shows the "arrived" text but keeps this row hidden.
                intoTimeLayout.setVisibility(transactionRecord.getTransStatus() == 1 ? View.VISIBLE : View.GONE);
                intoTimeText.setText(transactionRecord.getDrawEndTime());
                intoAccountLayout.setVisibility(View.VISIBLE);
                intoAccountText.setText(transactionRecord.getDrawAccount());
            } else if (transactionRecord.getTxTypes().equals("7")) {
                // Type "7", top-up for someone else: pay-type and description rows are shown, and
                // the sign of amount chooses the label. Zero or more is incoming, negative is
                // outgoing.
                orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元");
                payTypeLayout.setVisibility(View.VISIBLE);
                switch (transactionRecord.getTxPayType()) {
                    case "1":
                        payTypeText.setText("微信支付");
                        break;
                    case "2":
                        payTypeText.setText("支付宝支付");
                        break;
                }
                transactionDescLayout.setVisibility(View.VISIBLE);
                transactionDescText.setText(transactionRecord.getTxDesc());
                transactionTypeText.setText("为他人充值");
                if(transactionRecord.getAmount() >= 0){
                    orderPriceDescText.setText("入账金额");
                }else {
                    orderPriceDescText.setText("出账金额");
                }
            } else if(transactionRecord.getTxTypes().equals("8")){
                payTypeLayout.setVisibility(View.VISIBLE);
                switch (transactionRecord.getTxPayType()) {
                    case "1":
                        payTypeText.setText("微信支付");
                        break;
                    case "2":
                        payTypeText.setText("支付宝支付");
                        break;
                }
                // Shows the formatted money value followed by the platform-coin count. For amount
                // -6 and pMoney 60, the text is formatPrice(6) + "元(60个)".
                orderMoneyText.setText(NumberFormatter.formatPrice(Math.abs(transactionRecord.getAmount())) + "元(" + Math.abs(transactionRecord.getpMoney()) + "个)");
                transactionTypeText.setText(transactionRecord.getItemName());
            }
        }
    }

}
