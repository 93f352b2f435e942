/*
 * Shows the wallet balance and links to recharge and cash withdrawal. The activity registers with
 * CallbackManager for two reasons: AccountManager.getBalance answers through the "success" and
 * "error" methods, and the "updateBalance" and "getCashSuccessCallBack" broadcasts trigger a
 * reload. It unregisters in onDestroy. The balance is requested in onStart rather than in
 * onCreate, so it is fetched again each time the page becomes visible. The amount shown is read
 * from the cached UserInfo, not from the callback parameters.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.NumberFormatter;

import app.account.AccountManager;

@ContentView(R.layout.activity_balance)
public class BalanceActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_balance_money)
    private TextView balanceMoneyText;

    @ViewInject(R.id.tv_recharge)
    private TextView rechargeText;

    @ViewInject(R.id.get_cash)
    private TextView getCashText;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any request, because results arrive only through the
        // annotated callback methods.
        CallbackManager.getInstance().register(this);
        showStatus("余额",1);
        // initialize view
        initStateHelper();
        initClickListeners();
        // The spinner stays up until the request made in onStart answers through onLoadSuccess or
        // onLoadError.
        setSpinnerVisible(true);
    }

    private void loadBalance(){
        // The two strings must match the @CallbackMethad ids of onLoadSuccess and onLoadError
        // below.
        AccountManager.getInstance(this).getBalance(this,"success","error");
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(Object... params) {
        setSpinnerVisible(false);
        showBalance();
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... params) {
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the user returns from another screen,
        // such as RechargeActivity or GetCashActivity.
        loadBalance();
    }

    /**
     * 出错后点击事件
     */
    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadBalance();
    }

    /**
     * 更新充值余额
     */
    @CallbackMethad(id = "updateBalance")
    private void onBalanceUpdated(Object... params){
        setSpinnerVisible(true);
        loadBalance();
    }

    /**
     * 更新金额
     */
    @CallbackMethad(id = "getCashSuccessCallBack")
    private void onCashSuccess(Object... params){
        // Unlike onBalanceUpdated, this reload shows no spinner.
        loadBalance();
    }

    @Override
    public String getPageTitle() {
        return "钱包页面";
    }

    private void initClickListeners(){
        rechargeText.setOnClickListener(this);
        getCashText.setOnClickListener(this);
    }

    private void showBalance(){
        // The shown balance comes from the shared "UserInfo" cache entry, so this needs that entry
        // to be present when the success callback runs.
        userInfo = (UserInfo)PublicCache.getInstance().get("UserInfo");
        balanceMoneyText.setText(NumberFormatter.formatPriceWithComma(userInfo.getBalance()));
    }

    @Override
    public void onClick(View v) {
        // Each case sends the user to another screen; when they come back, onStart loads the
        // balance again.
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_recharge:
                intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("curPager",1);
                startActivity(intent);
                break;
            case R.id.get_cash:
                startActivity(new Intent(this, GetCashActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
}
