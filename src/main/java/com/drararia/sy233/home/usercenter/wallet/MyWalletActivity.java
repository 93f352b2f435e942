/*
 * Shows a summary of the user's wallet and links to a page for each entry: balance, proxy
 * currency, coupons, platform currency and points. One AccountManager.getMyPurse request feeds it.
 * The "success" callback gets a PersonalWalletModel and fills the four text views, and "error"
 * gets a code and a message. The same request runs again on swipe refresh, on retry, and when
 * "updateBalance", "getCashSuccessCallBack" or "getMake300SuccessCallBack" is invoked. For that
 * reason the activity stays registered with CallbackManager until onDestroy.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.mypoints.MyPointsValueActivity;
import com.drararia.sy233.home.usercenter.MyCouponActivity;
import com.drararia.sy233.home.usercenter.model.PersonalWalletModel;
import com.drararia.sy233.utils.NumberFormatter;

import app.account.AccountManager;

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipelayout)
    private SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.tv_balance_num)
    private TextView balanceNumText;

    @ViewInject(R.id.tv_platform_currency_num)
    private TextView platformCurrencyNumText;

    @ViewInject(R.id.tv_coupon_num)
    private TextView couponNumText;

    @ViewInject(R.id.tv_points_num)
    private TextView pointsNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        // The third text is the toolbar action handled in onViewClickListener, which opens the
        // transaction record.
        showStatusFull("我的钱包","","交易记录",65);
        initStateHelper();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        // Only the first load shows the full spinner. A swipe refresh uses the layout's own
        // indicator, and the success and error callbacks clear both.
        setSpinnerVisible(true);
        loadWallet();
    }

    private void loadWallet(){
        AccountManager.getInstance(this).getMyPurse(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onWalletLoaded(PersonalWalletModel walletModel) {
        setSpinnerVisible(false);
        // Cleared here and in onWalletError, so a pull-to-refresh indicator stops whichever way
        // the request ends.
        swipeLayout.setRefreshing(false);
        showWallet(walletModel);
    }

    private void showWallet(PersonalWalletModel walletModel){
        // Each figure is wrapped in a font tag and parsed with Html.fromHtml, so only the number
        // is colored and the unit after it keeps the default text color.
        balanceNumText.setText(Html.fromHtml("<font color='#21c3cc'>" +
                NumberFormatter.formatPriceWithComma(walletModel.balance) + "</font>元"));
        // Platform currency appears twice: as a formatted amount followed by 元, then as the raw
        // count in brackets. For a value of 300, the text is the formatted 300, then 元（300个）.
        platformCurrencyNumText.setText(Html.fromHtml("<font color='#21c3cc'>" +
                NumberFormatter.formatPriceWithComma(walletModel.platformCurrency) + "</font>元（"+walletModel.platformCurrency + "个）"));
        couponNumText.setText(Html.fromHtml("<font color='#21c3cc'>" +
                walletModel.couponCount + "</font>张"));
        // Points are shown raw, with no formatting or color.
        pointsNumText.setText(""+walletModel.pointsValue);
    }

    /**
     * 平台币领取回调
     */
    @CallbackMethad(id = "getMake300SuccessCallBack")
    private void onPlatformCurrencyReceived(Object... args) {
        // the coin page's claim: the wallet counts the coins again
        loadWallet();
    }

    /**
     * Invoked with the same "updateBalance" id that BalanceActivity also listens to, so a recharge
     * refreshes both pages.
     */
    @CallbackMethad(id = "updateBalance")
    private void onBalanceRecharged(Object... args) {
        loadWallet();
    }

    @CallbackMethad(id = "getCashSuccessCallBack")
    private void onCashWithdrawn(Object... args) {
        loadWallet();
    }

    @CallbackMethad(id = "error")
    private void onWalletError(int code, String errorMsg) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        showErrorState();
        // The error message from the request is shown as a toast in addition to the error state.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The entry rows are bound by annotation, not by setOnClickListener. Each id listed here needs
     * a matching case in the switch below, or tapping it does nothing.
     */
    @ViewClick(values = {R.id.cl_balance, R.id.cl_coupon, R.id.cl_proxy_currency, R.id.cl_platform_currency, R.id.cl_points})
    private void onEntryClick(View v){
        switch (v.getId()){
            case R.id.cl_balance:
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.cl_proxy_currency:
                startActivity(new Intent(this, ProxyCurrencyActivity.class));
                break;
            case R.id.cl_coupon:
                startActivity(new Intent(this, MyCouponActivity.class));
                break;
            case R.id.cl_platform_currency:
                startActivity(new Intent(this, PlatformCurrencyActivity.class));
                break;
            case R.id.cl_points:
                startActivity(new Intent(this, MyPointsValueActivity.class));
                break;
        }
    }
    @Override
    public void onRefresh() {
        loadWallet();
    }

    /**
     * 出错后点击事件
     */
    @Override
    protected void onRetryClick() {
        // The base retry handling runs first, then the spinner is shown for the new request.
        super.onRetryClick();
        setSpinnerVisible(true);
        loadWallet();
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()){
            case R.id.toolbar_commit:
                startActivity(new Intent(this, TransactionRecordActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "我的钱包页面";
    }
}
