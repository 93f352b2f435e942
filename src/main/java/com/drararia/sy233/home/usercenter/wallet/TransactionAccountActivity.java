/*
 * Takes a phone number, an amount and a payment method, validates the first two, and places an
 * order through PayController. The callbacks then show a detail popup or an error toast. Views and
 * the click handler are bound through the ViewInject and ViewClick annotations. The
 * CallbackManager registration in onCreate lets successPay and errorPay receive results until
 * onDestroy unregisters it. Submitting saves amountText and submittedPayType, so the success popup
 * reflects the order placed rather than any later edits.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.account.PayController;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import popup.RechargeDetailPopup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_transaction_account)
public class TransactionAccountActivity extends BaseActivity {
    @ViewInject(R.id.et_input_phone)
    private EditText phoneInput;
    @ViewInject(R.id.et_input_money)
    private EditText amountInput;
    @ViewInject(R.id.cb_ali_pay)
    private CheckBox aliPayCheck;
    @ViewInject(R.id.cb_wx_pay)
    private CheckBox wxPayCheck;
    @ViewInject(R.id.tv_pay)
    private TextView payButton;

    /**
     * A new dialog is created on each submit before startPay, so PayController receives the
     * current one; both callbacks dismiss it.
     */
    private Dialog payLoadingDialog;
    // 充值金额
    private String amountText;
    private String phoneNumber;
    // 付款方式
    private int payType = 1;
    // 已经提交付款 0：默认 1：微信 2：支付宝
    private int submittedPayType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before any order is placed, or the result callbacks have no registered
        // target.
        CallbackManager.getInstance().register(this);
        onDragStart();

    }

    /**
     * Only the amount field needs a watcher; the method rows and the pay button are bound through
     * ViewClick.
     */
    private void onDragStart() {

        // EditText自动过滤0开头的数字
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drops one leading zero when more text follows. Since setText re-enters the
                // watcher, "007" ends up as "7", while a lone "0" stays.
                if(s.toString().startsWith("0") && s.toString().trim().length() > 1){
                    String text = s.toString().substring(1);
                    amountInput.setText(text);
                    amountInput.setSelection(text.length());
                }
            }
        });

    }

    /**
     * Bound by ViewClick to the two method rows and the pay button. Pay checks the phone first and
     * then the amount, and stops at the first failure with a toast.
     */
    @ViewClick(values = {R.id.ll_ali_pay,R.id.ll_wx_pay,R.id.tv_pay})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.ll_ali_pay:
                wxPayCheck.setChecked(false);
                aliPayCheck.setChecked(true);
                payType = 2;
                break;
            case R.id.ll_wx_pay:
                wxPayCheck.setChecked(true);
                aliPayCheck.setChecked(false);
                payType = 1;
                break;
            case R.id.tv_pay:
                phoneNumber = phoneInput.getText().toString().trim();
                // The phone must be exactly 11 characters after trimming and must also pass
                // isValidPhone. On failure, the field gets focus so the user can correct it.
                if(phoneNumber.length() != 11 || !isValidPhone(phoneNumber)){
                    phoneInput.requestFocus();
                    Toast.makeText(this,R.string.alert_phone,Toast.LENGTH_SHORT).show();
                    return;
                }
                amountText = amountInput.getText().toString().trim();
                if(TextUtils.isEmpty(amountText)){
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A bare "0" is the only zero form left, because the watcher strips leading zeros
                // from longer input.
                if("0".equals(amountText)){
                    Toast.makeText(this, "充值金额最低为1元", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(amountInput);
                // A snapshot of the submitted method, read by onPaySuccess.
                submittedPayType = payType;
                payLoadingDialog = DialogUtils.createLoadingDialog(this,"");
                // Sends order type 1 with the amount scaled by 100, so "30" becomes 3000. The
                // dialog is shown after startPay here, but it has already been handed to
                // PayController before placeOrder runs.
                startPay(1,
                        Integer.valueOf(amountText)*100);
                payLoadingDialog.show();
                break;
        }
    }

    // 验证手机号
    public boolean isValidPhone(String phone) {
        // matches() requires the whole phone text to fit the pattern, not just a part of it.
        String regex = "";
        Pattern p = Pattern.compile(regex); // 编译
        Matcher matcher = p.matcher(phone);
        return matcher.matches();
    }

    /**
     * Fills the order from the current payType and the scaled amount, and names the callbacks by
     * ids that must match the CallbackMethad annotations below.
     */
    private void startPay(int type,int amount){
        PayController.PayParams params = new PayController.PayParams();
        params.type = type;
        params.payType = payType; // 付款方式：1：微信 2：支付宝
        params.txAmount = amount;
        params.successCallbackId = "successPay";
        params.errorCallbackId = "errorPay";
        params.activity = this;
        params.callbackData = this;

        PayController.getInstance(this).setLoadingDialog(payLoadingDialog);
        PayController.getInstance(this).placeOrder(params);
    }

    /**
     * Dismisses the dialog and shows the detail using the method and amount saved at submit time,
     * scaled by 100 as in the order.
     */
    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... params) {
        payLoadingDialog.dismiss();
        // 充值详情信息
        RechargeDetailPopup popup = new RechargeDetailPopup(this,
                submittedPayType,
                Integer.valueOf(amountText)*100,
                "");
        popup.show();
    }

    /**
     * Expects at least two callback arguments and shows the second one as the message.
     */
    @CallbackMethad(id = "errorPay")
    private void onPayError(Object... params) {
        payLoadingDialog.dismiss();
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    /**
     * Unregisters so no payment result is delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CallbackManager.getInstance().unregister(this);
    }

}
