/*
 * Lets the user pick one of the card goods cached by BuyVipActivity, choose one of two payment
 * types and submit the order through PayHelper. The goods list arrives through PublicCache under
 * EXTRA_DATA and fills the rows through GoodsAdapter, which reports taps back through
 * onGoodsSelected. PayHelper is given TAG and the ids successPay and errorPay, which match the
 * @CallbackMethad methods this screen registers on CallbackBus.
 */
package com.drararia.sy233.home.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.vip.model.VipGoods;

import pay.PayHelper;

import dialog.TextDialog;

import vipadapter.GoodsAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(valueStr = "R.layout.activity_pay_vip")
public class PayVipActivity extends BaseActivity implements GoodsAdapter.OnGoodsSelectListener {
    public static final String TAG = "PayVipActivity";
    /**
     * Key in PublicCache shared with BuyVipActivity, not an Intent extra.
     */
    public static final String EXTRA_DATA = "DATA";

    @ViewInject(valueStr = "R.id.cb_wx")
    private CheckBox wxCheckBox;
    @ViewInject(valueStr = "R.id.cb_ali")
    private CheckBox aliCheckBox;
    @ViewInject(valueStr = "R.id.tv_pay_days")
    private TextView payDaysText;
    @ViewInject(valueStr = "R.id.tv_pay")
    private TextView payButtonText;
    /**
     * Starts as the last entry flagged isSelect in the cached list, then follows onGoodsSelected;
     * submitPay and onPaySuccess read it.
     */
    private VipGoods selectedGoods;
    private GoodsAdapter goodsAdapter;

    @ViewInject(valueStr = "R.id.rl_vip7")
    private RelativeLayout rl7Day;
    @ViewInject(valueStr = "R.id.rl_vip30")
    private RelativeLayout rl30Day;
    @ViewInject(valueStr = "R.id.rl_vip90")
    private RelativeLayout rl90Day;

    private List<VipGoods> goodsList;
    private List<View> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showStatus("示例游戏月卡", 65);
        // The rows must be in viewList before initData builds the GoodsAdapter from it.
        viewList.add(rl7Day);
        viewList.add(rl30Day);
        viewList.add(rl90Day);
        // Registration must come before submitPay, since the payment result is delivered to the
        // methods registered under TAG.
        CallbackBus.getInstance().register(TAG, this);

        initData();

        // The screen opens with wxCheckBox checked.
        setPayType(true);
    }

    @Override
    public String getPageTitle() {
        return "购买VIP";
    }

    private void initData() {
        goodsAdapter = new GoodsAdapter(viewList, PayVipActivity.this);
        // Written by BuyVipActivity just before this screen starts; removed when it finishes.
        goodsList = (List<VipGoods>) PublicCache.getInstance().get(EXTRA_DATA);
        // Null covers opening this screen without BuyVipActivity having cached a loaded list
        // first.
        if (null == goodsList || goodsList.size() == 0) {
            showToast("参数错误");
            finish();
            return;
        }

        // There is no break, so if several entries are flagged, the last one wins.
        for (VipGoods goods : goodsList) {
            if (goods.isSelect) {
                selectedGoods = goods;
            }
        }

        goodsAdapter.setGoodsList(goodsList);
    }

    @Override
    public void onViewClickListener(View clickView) {
        super.onViewClickListener(clickView);
        switch (clickView.getId()) {
            case R.id.toolbar_commit:
                new TextDialog(PayVipActivity.this, "月卡规则", null).showDialog();
                break;
        }
    }

    @ViewClick(valuesStr = {
            "R.id.tv_pay",
            "R.id.ll_wxpay",
            "R.id.ll_alipay"
    })
    private void onPayClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wxpay:
                setPayType(true);
                break;
            case R.id.ll_alipay:
                setPayType(false);
                break;
            case R.id.tv_pay:
                submitPay();
                break;
        }
    }

    private void setPayType(boolean isWxPay) {
        wxCheckBox.setChecked(isWxPay);
        // Keeps exactly one box checked; submitPay picks type 2 whenever wxCheckBox is not
        // checked.
        aliCheckBox.setChecked(!isWxPay);
    }

    @Override
    public void onGoodsSelected(VipGoods goods) {
        // Example: goods with dayCount 30 and curPrice "19.9" show 月卡有效期+30天 and 支付¥19.9.
        payDaysText.setText(String.format("月卡有效期+%d天", goods.dayCount));
        payButtonText.setText(String.format("支付¥%s", goods.curPrice));
        selectedGoods = goods;
    }

    private void submitPay() {
        showLoadingDialog("正在下单");
        // Not cancelable; onPaySuccess and onPayError dismiss it when the result arrives.
        loadingDialog.setCancelable(false);
        PayHelper.getInstance(PayVipActivity.this).setProgressDialog(loadingDialog);
        // 1 微信支付，2 支付宝
        int type = wxCheckBox.isChecked() ? 1 : 2;
        // Converts the price string to an integer in hundredths: "19.9" parses to about 19.9,
        // times 100 gives about 1989.9999, which rounds to 1990. curPrice must parse as a number.
        PayHelper.getInstance(PayVipActivity.this).pay(
                type,
                Math.round(Float.parseFloat(selectedGoods.curPrice) * 100),
                PayVipActivity.this,
                TAG,
                "successPay",
                "errorPay"
        );
    }

    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... data) {
        dismissLoadingDialog();
        Intent intent = new Intent(PayVipActivity.this, VipPaySuccessActivity.class);
        // Passes the chosen goods' day count to the success screen, then finishes so that back
        // navigation skips this order screen.
        intent.putExtra(VipPaySuccessActivity.EXTRA_DAYS, selectedGoods.dayCount);
        startActivity(intent);
        finish();
    }

    @CallbackMethad(id = "errorPay")
    private void onPayError(int errorCode, String errorMsg) {
        // Closes the ordering dialog and shows the error text, leaving the screen open for another
        // attempt.
        dismissLoadingDialog();
        showToast(errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister(TAG);
        // Drops the cached list once the screen finishes; BuyVipActivity stores it again on each buy tap.
        if (isFinishing()) PublicCache.getInstance().remove(EXTRA_DATA);
    }
}
