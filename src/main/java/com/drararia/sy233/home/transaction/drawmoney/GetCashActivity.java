/*
 * Drives a withdrawal from loading to submission. onCreate fetches the balance; the success
 * callback caches UserInfo and then loads the withdrawal config, and the input listeners are
 * attached only once that config arrives, since they read both userInfo and cashConfig. Each edit
 * of the amount rechecks it against the balance and the minimum, shows the fee, and enables the
 * submit button only with a valid amount and a named account. Submitting goes through a
 * payment-password check when the user has one, then sends the request; on success the result goes
 * into PublicCache for GetCashSuccessActivity and this screen closes.
 */
package com.drararia.sy233.home.transaction.drawmoney;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import util.PasswordEncoder;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.home.usercenter.accountmanager.ForgetPwdActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.NumberFormatter;

import popup.PayPasswordDialog;

import java.text.MessageFormat;

/**
 * 提现界面
 */
@ContentView(R.layout.activity_get_cash)
public class GetCashActivity extends BaseActivity {
    /**
     * Request code for GetCashAccountListActivity; its RESULT_OK carries the chosen account.
     */
    private static final int REQUEST_SELECT_ACCOUNT = 2439;
    @ViewInject(R.id.tv_true_cash)
    private TextView tv_true_cash;// 提现按钮
    @ViewInject(R.id.tv_all_get_cash)
    private TextView tv_all_get_cash;// 全部提现按钮
    @ViewInject(R.id.tv_cash_count)
    private TextView tv_cash_count;// 余额及手续费提示
    @ViewInject(R.id.tv_get_cash_desc)
    private TextView tv_get_cash_desc;
    @ViewInject(R.id.et_input_cash)
    private EditText et_input_cash;// 输入金额
    @ViewInject(R.id.iv_clean)
    private ImageView iv_clean;// 清除输入
    /**
     * Kept in the units typed and multiplied by 100 wherever it is compared with the balance or
     * the minimum.
     */
    private float inputAmount; // 输入金额
    private UserInfo userInfo;// 用户信息配置模型.
    /**
     * Set by onWithdrawConfigLoaded; its account fields are overwritten when a different account
     * is chosen.
     */
    private GetCashAccountModel cashConfig;// 提现配置及账户信息模型
    private Intent accountIntent;// 账户管理界面跳转意图
    private PayPasswordDialog payPwdDialog; // 支付密码输入框
    /**
     * Set true only in afterTextChanged when the amount passes both checks; read by
     * updateSubmitState.
     */
    private boolean amountValid;// 提现数额是否有效

    /**
     * Created on the first wrong-password error and reused after that.
     */
    private Dialog wrongPwdDialog;
    @ViewInject(R.id.rl_add_ali_account)
    private RelativeLayout addAccountLayout;// 添加账户
    @ViewInject(R.id.rl_account)
    private RelativeLayout accountLayout;// 已设置的账户

    @ViewInject(R.id.user_name)
    private TextView userNameText;
    @ViewInject(R.id.pay_ali)
    private ImageView payIcon;
    @ViewInject(R.id.pay_style)
    private TextView payStyleText;
    @ViewInject(R.id.user_name_ali)
    private TextView accountText;

    /**
     * 0 before any failure, 1 after the balance load fails, 2 after the config load fails;
     * onRetryClick resumes from the matching step.
     */
    private int retryStep = 0;

    @Override
    public String getPageTitle() {
        return "提现页面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("提现", "", 1);
        initStateHelper();
        setSpinnerVisible(true);
        // First step of the chain; the config load waits for the balance result.
        onDragStart();
    }

    /**
     * 在界面显示的时候加载数据
     */
    private void onDragStart() {
        AccountManager.getInstance(this).getBalance(this, "getBalanceSuccess", "getBalanceError");
    }

    /**
     * 获取用户余额成功回调
     *
     * @param objs 参数
     */
    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceLoaded(Object... objs) {
        // userInfo must be set before the config arrives, because onWithdrawConfigLoaded reads its
        // balance.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        loadWithdrawConfig();
    }

    /**
     * 获取用户余额失败回调
     *
     * @param objs 参数
     */
    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object... objs) {
        setSpinnerVisible(false);
        showErrorState();
        // A retry restarts from the balance load.
        retryStep = 1;
    }

    /**
     * 配置数据加载完成,等待用户操作阶段初始化监听器
     */
    private void onDragEnd() {
        // 清除输入按钮
        iv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher, which hides this button and restores the
                // balance hint.
                et_input_cash.setText("");
            }
        });
        et_input_cash.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: for "1.234" the dot is at index 1 and 5-1-1=3 > 2,
                // so the text is cut to "1.23" and the caret goes to the end; setText re-enters
                // the watcher with the corrected text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_input_cash.setText(s);
                        et_input_cash.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the caret after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_input_cash.setText(s);
                    et_input_cash.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" collapses back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_input_cash.setText(s.subSequence(0, 1));
                        et_input_cash.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reset first, so every path except the passing one leaves the button disabled.
                amountValid = false;
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clean.setVisibility(View.GONE);
                    tv_cash_count.setTextColor(getResources().getColor(R.color.moreColor));
                    tv_cash_count.setText("可提现余额 " + NumberFormatter.formatPrice(userInfo.getBalance()) + "元");
                } else {
                    try {
                        inputAmount = Float.parseFloat(s.toString());
                    } catch (Exception e) {
                    }
                    iv_clean.setVisibility(View.VISIBLE);
                    // Both checks scale the amount by 100 before comparing: typing 12.5 tests 1250
                    // against the balance and then against minDrawMoney.
                    if (inputAmount * 100 > userInfo.getBalance()) {
                        tv_cash_count.setTextColor(getResources().getColor(R.color.red));
                        tv_cash_count.setText("余额不足");
                    } else if (inputAmount * 100 < cashConfig.minDrawMoney) {
                        tv_cash_count.setTextColor(getResources().getColor(R.color.red));
                        tv_cash_count.setText("提现金额不能小于" + NumberFormatter.formatDecimal((double) cashConfig.minDrawMoney) + "元");
                    } else {
                        amountValid = true;
                        // The fee is the amount times drawFees, raised to minDrawFees when it is
                        // at or below that floor: with drawFees 0.01, an amount of 50 gives 0.5,
                        // and a floor of 2 turns that into 2.
                        double cost = inputAmount * cashConfig.drawFees;
                        if (cost <= cashConfig.minDrawFees) {
                            cost = cashConfig.minDrawFees;
                        }
                        tv_cash_count.setTextColor(getResources().getColor(R.color.moreColor));
                        tv_cash_count.setText("扣除￥" + NumberFormatter.formatPrice(cost) + "元手续费");
                    }
                }
                // Runs after every edit so the submit button follows the current amount.
                updateSubmitState();
            }
        });
    }

    /**
     * 判断提现金额是否合法
     *
     * @param money 输入的金额
     * @return 输入的金额格式是否合法
     */
    public static boolean isValidAmount(String money) {
        // Digits with an optional fraction of at least one digit: "3.14" and "12" pass, while
        // "12." and ".5" fail.
        return money.matches("^[0-9]+(\\.[0-9]+)?$");
    }

    /**
     * 加载用户提现配置
     */
    private void loadWithdrawConfig() {
        // The callback ids "success" and "error" route the result to onWithdrawConfigLoaded and
        // onWithdrawConfigError.
        AccountManager.getInstance(this).withdraw(this, "", "", "", 1, 0, "success", "error");
    }

    /**
     * 更新账户信息
     *
     * @param objs 回调参数
     */
    @CallbackMethad(id = "upDataAccount")
    private void onAccountUpdated(Object... objs) {
        // Reloads the config so a changed account shows up on this screen.
        loadWithdrawConfig();
    }

    /**
     * 提现配置加载成功
     *
     * @param cashConfig 用户提现参数集合
     */
    @CallbackMethad(id = "success")
    private void onWithdrawConfigLoaded(GetCashAccountModel cashConfig) {
        setSpinnerVisible(false);
        // Assigned before anything reads it, because refreshAccountView, updateSubmitState and the
        // watcher all dereference cashConfig.
        this.cashConfig = cashConfig;
        tv_cash_count.setTextColor(getResources().getColor(R.color.moreColor));
        tv_cash_count.setText("可提现余额 " + NumberFormatter.formatPrice(userInfo.getBalance()) + "元");
        // The "withdraw all" shortcut appears only when the balance is positive.
        if (userInfo.getBalance() <= 0) {
            tv_all_get_cash.setVisibility(View.GONE);
        } else {
            tv_all_get_cash.setVisibility(View.VISIBLE);
        }
        // 根据账户状态设置页面显示
        refreshAccountView();
        // Listeners are attached here, once both userInfo and cashConfig exist.
        onDragEnd();
        focusAndShowKeyboard(et_input_cash);
    }

    /**
     * 根据账户状态设置页面显示
     */
    private void refreshAccountView() {
        // 显示说明
        tv_get_cash_desc.setText(MessageFormat.format(cashConfig.desc, NumberFormatter.formatDecimal((double) cashConfig.minDrawMoney), cashConfig.drawFees, NumberFormatter.formatDecimal((double) cashConfig.minDrawFees)));
        // 已设置账户时显示账户信息
        if (!TextUtils.isEmpty(cashConfig.account)) {
            // With an account set, its row replaces the add prompt; accountType 1 and 2 choose the
            // label and icon, and other types keep the layout defaults.
            addAccountLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            userNameText.setText(cashConfig.realName);
            accountText.setText(" | " + cashConfig.account);
            switch (cashConfig.accountType) {
                case 1:
                    payStyleText.setText("支付宝");
                    payIcon.setImageResource(R.mipmap.ali_pay);
                    break;
                case 2:
                    payStyleText.setText("微信");
                    payIcon.setImageResource(R.mipmap.wx_pay);
                    break;
                default:
                    break;
            }
        } else {
            // Without an account only the add prompt shows, and updateSubmitState keeps submit
            // disabled.
            addAccountLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        }
        // Called here too, because picking an account can make an already valid amount
        // submittable.
        updateSubmitState();
    }

    /**
     * 用户提现配置加载失败回调
     *
     * @param objs 参数
     */
    @CallbackMethad(id = "error")
    private void onWithdrawConfigError(Object... objs) {
        setSpinnerVisible(false);
        showErrorState();
        // objs[1] is cast to String and shown as the message.
        showToast((String) objs[1]);
        // A retry reloads only the config, since the balance has already loaded.
        retryStep = 2;
    }

    /**
     * 更新提现按钮是否可以使用
     */
    private void updateSubmitState() {
        // All three must hold; a blank realName alone keeps the button off.
        if (amountValid && !TextUtils.isEmpty(cashConfig.realName) && !TextUtils.isEmpty(cashConfig.account)) {
            tv_true_cash.setEnabled(true);
        } else {
            tv_true_cash.setEnabled(false);
        }
    }

    @Override
    protected void onRetryClick() {
        // With retryStep 0 nothing is reloaded after the spinner is shown.
        setSpinnerVisible(true);
        switch (retryStep) {
            case 1:
                onDragStart();
                break;
            case 2:
                loadWithdrawConfig();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_ACCOUNT && resultCode == RESULT_OK) {
            // The list sets RESULT_OK only together with an "accountModel" extra; only account,
            // realName and accountType are copied, and the rest of the config stays as loaded.
            GetCashAccountModel accountModel = (GetCashAccountModel) data.getSerializableExtra("accountModel");
            cashConfig.account = accountModel.account;
            cashConfig.realName = accountModel.realName;
            cashConfig.accountType = accountModel.accountType;
            refreshAccountView();
        }
    }

    /**
     * 点击事件处理
     *
     * @param view 被点击的视图
     */
    @ViewClick(values = {R.id.rl_account, R.id.rl_add_ali_account,
            R.id.tv_all_get_cash, R.id.tv_true_cash})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_account:
                accountIntent = new Intent(GetCashActivity.this, GetCashAccountListActivity.class);
                // Passing the current account lets the list pre-check that row; the add path below
                // sends none.
                accountIntent.putExtra("account", cashConfig.account);
                startActivityForResult(accountIntent, REQUEST_SELECT_ACCOUNT);
                break;
            case R.id.rl_add_ali_account:
                accountIntent = new Intent(GetCashActivity.this, GetCashAccountListActivity.class);
                startActivityForResult(accountIntent, REQUEST_SELECT_ACCOUNT);
                break;
            case R.id.tv_all_get_cash:
                // Fills in the whole balance with grouping commas removed so the text parses as a
                // float; setText runs the watcher, which checks it like typed input.
                et_input_cash.setText(NumberFormatter.formatPriceWithComma(userInfo.getBalance()).replaceAll(",", ""));
                // Moves the caret to the end of the inserted text.
                et_input_cash.setSelection(et_input_cash.getText().toString().length());
                break;
            case R.id.tv_true_cash:
                hideKeyboard(et_input_cash);
                onSubmitClick();
                break;
            default:
                break;
        }
    }

    private void onSubmitClick() {
        // Users with a payment password must pass verifyPayPassword before submitWithdraw; others
        // submit directly.
        if (userInfo.isPayPwd()) {
            showPayPasswordDialog();
        } else {
            submitWithdraw();
        }
    }

    /**
     * 显示支付密码输入对话框，用于验证支付密码
     */
    private void showPayPasswordDialog() {
        // A new dialog is made each time, and every listener path dismisses it first.
        payPwdDialog = new PayPasswordDialog(this);
        payPwdDialog.setCallback(new PayPasswordDialog.PayPasswordListener() {

            @Override
            public void onPasswordComplete(String password) {
                payPwdDialog.dismiss();
                // Continues in onPwdVerified or onPwdError.
                verifyPayPassword(password);
            }

            @Override
            public void onForgetClicked() {
                payPwdDialog.dismiss();
                Intent intent = new Intent(GetCashActivity.this, ForgetPwdActivity.class);
                // Opens password reset with action 1; this activity stays open underneath.
                intent.putExtra("action", 1);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                payPwdDialog.dismiss();
            }
        });
        payPwdDialog.show();
    }

    /**
     * 验证支付密码
     *
     * @param password 输入的密码
     */
    private void verifyPayPassword(String password) {
        showLoadingDialog("正在处理中...");
        // The password is encoded with PasswordEncoder before it is sent along with the cached
        // phone.
        AccountManager.getInstance(this).checkPayPassword(GetCashActivity.this,
                userInfo.getPhone(), PasswordEncoder.encode(password), "checkPwdSuccess", "checkPwdError");
    }

    /**
     * 提交提现申请
     */
    private void submitWithdraw() {
        // The loading dialog stays until onWithdrawSuccess or onWithdrawError dismisses it.
        showLoadingDialog("正在处理中...");
        // The amount goes out in fen, rounded to the nearest fen, so 12.34 is sent as 1234.
        AccountManager.getInstance(this).cancelWithdraw(this, cashConfig.withdrawId, Math.round(inputAmount * 100),
                cashConfig.accountType, "getCashSuccess", "getCashError");
    }

    /**
     * 提现申请提交成功
     *
     * @param cashModel 提现结果
     */
    @CallbackMethad(id = "getCashSuccess")
    private void onWithdrawSuccess(GetCashAccountModel cashModel) {
        dismissLoadingDialog();
        // Stored before the success screen starts, since that screen reads it during its first
        // setup.
        PublicCache.getInstance().put("getCashSuccess_key", cashModel);
        Intent intent = new Intent(this, GetCashSuccessActivity.class);
        startActivity(intent);
        finish();
        // Broadcasts "getCashSuccessCallBack" with true through CallbackManager after the switch
        // to the success screen.
        CallbackManager.getInstance().invoke("getCashSuccessCallBack", true);
    }

    /**
     * 提现申请提交失败
     *
     * @param objs 回调参数对象
     */
    @CallbackMethad(id = "getCashError")
    private void onWithdrawError(Object... objs) {
        dismissLoadingDialog();
        // objs[1] is shown as the message; the entered amount stays for another try.
        showToast((String) objs[1]);
    }

    /**
     * 密码验证成功
     *
     * @param objs 回调参数
     */
    @CallbackMethad(id = "checkPwdSuccess")
    private void onPwdVerified(Object... objs) {
        dismissLoadingDialog();
        // The password is accepted, so the withdrawal is sent with the amount still held in
        // inputAmount.
        submitWithdraw();
    }

    /**
     * 密码验证失败回调
     *
     * @param objs 参数
     */
    @CallbackMethad(id = "checkPwdError")
    private void onPwdError(Object... objs) {
        dismissLoadingDialog();
        // objs[0] holds the error code as an Integer; 502 gets the choice dialog, and any other
        // code gets a toast of objs[1].
        int errorCode = (Integer) objs[0];
        if (errorCode == 502) {
            if (wrongPwdDialog == null) {
                wrongPwdDialog = DialogUtils.createChoiceDialog(GetCashActivity.this,
                        "支付密码不正确!", "", "重新输入", "忘记密码", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Button index 0 opens the password reset screen, and index 1
                                // shows a fresh password dialog.
                                if (which == 0) {
                                    Intent intent = new Intent(GetCashActivity.this,
                                            ForgetPwdActivity.class);
                                    intent.putExtra("action", 1);
                                    startActivity(intent);
                                } else if (which == 1) {
                                    showPayPasswordDialog();
                                }
                            }
                        });
            }
            wrongPwdDialog.show();
        } else {
            showToast((String) objs[1]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

}
