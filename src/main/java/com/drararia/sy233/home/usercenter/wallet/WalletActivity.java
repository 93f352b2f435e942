/*
 * Shows the account balance and links to recharge, cash withdrawal and transaction records. The
 * page registers with CallbackManager in onCreate, and the balance request reports back through
 * the methods tagged "success" and "error". On success the balance is read from the PublicCache
 * "UserInfo" entry and formatted into the text view. The balance is fetched again each time the
 * page starts, on retry, and when the "updateBalance" or "getCashSuccessCallBack" events arrive;
 * unregistering in onDestroy ends delivery.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.StringUtils;

import app.account.AccountManager;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

/**
 * Description: 钱包页面
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_recharge)
    private TextView rechargeText;
    /**
     * 账户余额
     */
    @ViewInject(R.id.tv_balance_money)
    private TextView balanceText;

    /**
     * 提现
     */
    @ViewInject(R.id.get_cash)
    private TextView getCashText;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any request so the tagged callback methods can receive
        // replies.
        CallbackManager.getInstance().register(this);
        showStatusFull("钱包", "", "交易记录", 65);
        initStateHelper();
        //绑定事件
        bindClickListeners();

        // The spinner is turned on here but the request is made in onStart, and onDataSuccess or
        // onDataError turns it off.
        setSpinnerVisible(true);
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // The two id strings name the @CallbackMethad methods below that receive the result.
        AccountManager.getInstance(this).getBalance(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onDataSuccess(Object... args) {
        setSpinnerVisible(false);
        // The success arguments are ignored; showBalance reads the balance from the cache instead.
        showBalance();
    }

    @CallbackMethad(id = "error")
    private void onDataError(Object... args) {
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refetches the balance whenever the page returns to
        // the foreground, such as after leaving GetCashActivity.
        loadData();
    }

    @Override
    protected void onRetryClick() {
        // Clears the error view shown by onDataError before showing the spinner and reloading.
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadData();
    }

    /**
     * 更新账户余额
     */
    @CallbackMethad(id = "updateBalance")
    private void onUpdateBalance(Object... args) {
        setSpinnerVisible(true);
        loadData();
    }

    /**
     * 提现回调
     */
    @CallbackMethad(id = "getCashSuccessCallBack")
    private void onGetCashSuccess(Object... args) {
        // Unlike onUpdateBalance, no spinner is shown, so the old balance stays visible until the
        // reload finishes.
        loadData();
    }

    @Override
    public String getPageTitle() {
        return "钱包页面";
    }


    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        rechargeText.setOnClickListener(this);
        getCashText.setOnClickListener(this);
    }

    /**
     * 展示账户余额
     */
    private void showBalance() {
        // Expects a UserInfo to be stored under "UserInfo" by the time the success callback fires.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        balanceText.setText(StringUtils.formatBalance(userInfo.getBalance()));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Clicks on any other view fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.get_cash://提现
                startActivity(new Intent(this, GetCashActivity.class));
                return;
            case R.id.tv_recharge://充值
                startActivity(new Intent(this, RechargeActivity.class));
                return;
            default:
                return;
        }
    }

    /**
     * 标题栏的点击事件
     */
    @Override
    public void onViewClickListener(View view) {
        // The base handling runs first, and only the toolbar commit button gets extra behaviour
        // here.
        super.onViewClickListener(view);
        switch (view.getId()) {
            case R.id.toolbar_commit:
                //交易记录
                startActivity(new Intent(this, TransactionRecordActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
}
