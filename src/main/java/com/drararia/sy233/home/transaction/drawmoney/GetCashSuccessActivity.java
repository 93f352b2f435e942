/*
 * Shows the outcome of a submitted withdrawal from the GetCashAccountModel that GetCashActivity
 * leaves in PublicCache. onCreate sets the title, centres it in its RelativeLayout, then fills the
 * views once; the complete button only closes the screen.
 */
package com.drararia.sy233.home.transaction.drawmoney;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.NumberFormatter;

/**
 * 提现成功界面
 */
@ContentView(R.layout.activity_get_cash_success)
public class GetCashSuccessActivity extends BaseActivity {
    @ViewInject(R.id.tv_accountStyle)
    private TextView tv_accountStyle;// 账号类型
    @ViewInject(R.id.game_name)
    private TextView game_name;// 账号名
    @ViewInject(R.id.small_account)
    private TextView small_account;// 提现金额
    @ViewInject(R.id.tv_qufu)
    private TextView tv_qufu;// 手续费
    @ViewInject(R.id.tv_price)
    private TextView tv_price;// 实际到账
    @ViewInject(R.id.tv_self_price)
    private TextView tv_self_price;// 申请时间

    @Override
    public String getPageTitle() {
        return "提现成功界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("提现结果", 0);
        // Replacing the title's layout params with a centred WRAP_CONTENT pair drops any rules it
        // had from the layout, so the title sits in the middle of its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        getStateHelper().titleText.setLayoutParams(params);
        onDragStart();
    }

    /**
     * 开始加载数据
     */
    private void onDragStart() {
        // Reads the result GetCashActivity stored under "getCashSuccess_key". If it is missing,
        // the screen closes.
        GetCashAccountModel afterWithdraw = (GetCashAccountModel) PublicCache.getInstance().get("getCashSuccess_key");
        if (afterWithdraw == null) {
            finish();
            return;
        }
        // Only types 1 and 2 set a label; anything else keeps the layout's text.
        switch (afterWithdraw.accountType) {
            case 1:
                tv_accountStyle.setText("支付宝账号");
                break;
            case 2:
                tv_accountStyle.setText("微信");
                break;
            default:
                break;
        }
        // Joins the name and the account with the same " | " separator the account rows use.
        game_name.setText(afterWithdraw.realName + " | " + afterWithdraw.account);
        // The total, fee and actual amount are each cast to double, formatted with formatDecimal
        // and prefixed with a yuan sign.
        small_account.setText("¥" + NumberFormatter.formatDecimal((double) afterWithdraw.withdrawTotalAmount));
        tv_qufu.setText("¥" + NumberFormatter.formatDecimal((double) afterWithdraw.serviceCharge));
        tv_price.setText("¥" + NumberFormatter.formatDecimal((double) afterWithdraw.withdrawActualAmount));
        // WithdrawTime is shown through DateUtils.formatDateTime.
        tv_self_price.setText(DateUtils.formatDateTime(afterWithdraw.WithdrawTime));
    }

    /**
     * 点击事件处理
     *
     * @param view 被点击的视图
     */
    @ViewClick(values = {R.id.complete})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.complete:
                // Closes only this screen, because GetCashActivity finished when it launched it.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the CallbackManager registration made in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

}
