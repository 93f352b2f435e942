/*
 * Lets the user pick or type a recharge amount and a payment method, then places an order through
 * PayController and reacts to its result. onCreate registers the activity with CallbackManager, so
 * the methods tagged successPay and errorPay can be reached by the ids that startPay passes;
 * onDestroy unregisters it. The preset amounts are spread over two RadioGroups that behave as one
 * choice, and each choice writes its amount into the text field. Touching the field clears both
 * groups. The pay click saves amountText and copies payType into submittedPayType, and the success
 * callback reads both later.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.account.PayController;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import popup.RechargeDetailPopup;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Preset amounts are split over two groups: 10, 5 and 15 are checked in this group, and 100,
     * 20 and 50 in moneyGroupTwo, as the check calls in onCheckedChanged show.
     */
    private RadioGroup moneyGroupOne;
    private RadioGroup moneyGroupTwo;

    private EditText amountInput;
    private LinearLayout wxPayLayout;
    private LinearLayout aliPayLayout;
    private CheckBox wxPayCheck;
    private CheckBox aliPayCheck;
    private TextView payButton;

    // 充值金额
    private String amountText;
    /**
     * A new dialog is created on each pay click and handed to PayController, and both payment
     * callbacks dismiss it.
     */
    private Dialog payLoadingDialog;
    // 付款方式
    private int payType = 1;
    // 已经提交付款 0：默认 1：微信 2：支付宝
    private int submittedPayType = 0;

    /**
     * The layout must be set before onDragStart looks up views, and the registration is what lets
     * the payment callbacks reach this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("","", 1);
        onDragStart();

    }

    /**
     * Builds the order from the given type, the current payType and the amount, and names the
     * result callbacks by id; these ids must match the CallbackMethad annotations below. The
     * loading dialog is handed over before placeOrder runs.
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
     * Uses the values saved at click time rather than the current selection, so switching the
     * method after paying does not change the detail shown. The amount is scaled by 100 as in the
     * order, so "15" gives 1500.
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
     * Shows the second callback argument as the message, so the error callback must pass at least
     * two values.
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
     * Looks up every view and wires its listeners, so it must run after setContentView.
     */
    private void onDragStart() {

        moneyGroupOne = (RadioGroup) findViewById(R.id.rg_money_group1);
        moneyGroupTwo = (RadioGroup) findViewById(R.id.rg_money_group2);

        // Both groups report to onCheckedChanged, which keeps at most one of them checked.
        moneyGroupOne.setOnCheckedChangeListener(this);
        moneyGroupTwo.setOnCheckedChangeListener(this);

        amountInput = (EditText) findViewById(R.id.et_input);
        wxPayLayout = (LinearLayout) findViewById(R.id.ll_wx_pay);
        aliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay);
        wxPayCheck = (CheckBox) findViewById(R.id.cb_wx_pay);
        aliPayCheck = (CheckBox) findViewById(R.id.cb_ali_pay);
        payButton = (TextView) findViewById(R.id.tv_pay);

        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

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
                // Drops one leading zero when more text follows, so "05" becomes "5". Because
                // setText re-enters this watcher, "005" is trimmed twice, down to "5". A lone "0"
                // stays, and the pay click rejects it.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    String text = s.toString().substring(1);
                    amountInput.setText(text);
                    amountInput.setSelection(text.length());
                }
            }
        });

        // 当用户手动点击EditText时，清除选中的金额按钮
        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears any preset so a stale choice is not shown beside a typed amount;
                // returning false lets the EditText still take focus and handle the touch.
                moneyGroupOne.clearCheck();
                moneyGroupTwo.clearCheck();
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The two method rows set payType to 2 or 1 and keep exactly one box checked. The pay
        // button validates the amount and submits it.
        switch (v.getId()) {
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
                // Stored in a field because onPaySuccess reads it after the order returns.
                amountText = amountInput.getText().toString().trim();
                if (TextUtils.isEmpty(amountText)) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a bare "0" needs this check, because the watcher strips leading zeros from
                // longer input.
                if ("0".equals(amountText)) {
                    Toast.makeText(this, "充值金额最低为1元", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(amountInput);
                // A snapshot of the method actually submitted, read later by onPaySuccess.
                submittedPayType = payType;
                // The dialog is shown before startPay, so it is visible while PayController places
                // the order.
                payLoadingDialog = DialogUtils.createLoadingDialog(this,"");
                payLoadingDialog.show();
                // Order type 1, with the amount scaled by 100, so "20" is sent as 2000.
                startPay(1,
                Integer.valueOf(amountText)*100);

                break;

            default:
                break;
        }
    }

    /**
     * Each preset writes its amount into the field, checks itself in its own group and clears the
     * other group. Those calls fire this listener again: clearCheck reports -1, which matches no
     * case, so only the cursor move runs.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.tv_money_100:
                amountInput.setText("100");
                moneyGroupOne.clearCheck();
                moneyGroupTwo.check(checkedId);
                break;
            case R.id.tv_money_10:
                amountInput.setText("10");
                moneyGroupTwo.clearCheck();
                moneyGroupOne.check(checkedId);
                break;
            case R.id.tv_money_20:
                amountInput.setText("20");
                moneyGroupOne.clearCheck();
                moneyGroupTwo.check(checkedId);
                break;
            case R.id.tv_money_5:
                amountInput.setText("5");
                moneyGroupTwo.clearCheck();
                moneyGroupOne.check(checkedId);
                break;
            case R.id.tv_money_50:
                amountInput.setText("50");
                moneyGroupOne.clearCheck();
                moneyGroupTwo.check(checkedId);
                break;
            case R.id.tv_money_15:
                amountInput.setText("15");
                moneyGroupTwo.clearCheck();
                moneyGroupOne.check(checkedId);
                break;
        }
        // 选中尾部
        amountInput.setSelection(amountInput.getText().length());
    }

    /**
     * On a press, hides the keyboard when the focused view is an EditText and the touch falls
     * outside it, then dispatches as usual. Other actions go to the window first and fall back to
     * onTouchEvent when nothing consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入框以外的区域时隐藏软键盘
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * Compares the event coordinates with the view's bounds taken from getLocationInWindow, and
     * returns false for a null or non-EditText view. The comparisons are strict, so the edges
     * count as outside. Example: a field at left 20 and top 100, 300 wide and 50 high, spans x 20
     * to 320 and y 100 to 150, so a touch at (330, 120) is outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean outSide = false;
        if (v != null && v instanceof EditText) {
            int[] temp = {0, 0};
            v.getLocationInWindow(temp);
            int left = temp[0];
            int top = temp[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (!(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom)) {
                outSide = true;
            }
        }
        return outSide;
    }


    /**
     * Unregisters so CallbackManager stops routing payment results to this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CallbackManager.getInstance().unregister(this);
    }

}
