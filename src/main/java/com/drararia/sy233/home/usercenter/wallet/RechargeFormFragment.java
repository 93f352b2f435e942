/*
 * Shared form of the recharge pages. It inflates the subclass layout, wires the two pay-method
 * rows and the pay button, and leaves the amount field and the pay action to the subclass. A
 * subclass's pay flow runs readAmount, showLoadingDialog and payParams in that order, since each
 * fills a field the next one uses. The page is registered with CallbackManager while its view
 * exists, and the "successPay" and "errorPay" handlers dismiss the loading dialog, then show the
 * receipt popup or the error text.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseFragment;

import app.account.PayController;
import popup.RechargeDetailPopup;

/**
 * Base of RechargeTwoActivity's pages: an amount in whole yuan, WeChat or Alipay, and the pay
 * button the subclass handles. The order's outcome comes back to "successPay" or "errorPay".
 */
public abstract class RechargeFormFragment extends BaseFragment implements View.OnClickListener {

    /** placeorder's order type of a balance recharge. */
    protected static final int TYPE_RECHARGE = 1;

    /**
     * Set by the subclass in initViews and read by readAmount.
     */
    protected EditText amountInput;
    private CheckBox wxPayCheck;
    private CheckBox aliPayCheck;

    protected Dialog loadingDialog;
    // 付款方式：1 微信 2 支付宝
    protected int payType = 1;
    /**
     * The amount in fen. readAmount writes it, and payParams and the receipt read it; it keeps the
     * last valid value when a later read fails.
     */
    protected int amount;

    /**
     * Arguments bundle built by both subclasses' newInstance.
     */
    protected static Bundle pageArguments(int position, String title) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before any request can be sent, so results that arrive later find this page;
        // onDestroyView undoes it.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(getLayoutId(), container, false);
        wxPayCheck = (CheckBox) view.findViewById(R.id.cb_wx_pay);
        aliPayCheck = (CheckBox) view.findViewById(R.id.cb_ali_pay);
        view.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        view.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        view.findViewById(R.id.tv_pay).setOnClickListener(this);
        // Runs last, after the shared listeners are set; the subclass must assign amountInput
        // here.
        initViews(view);
        return view;
    }

    protected abstract int getLayoutId();

    /** Finds the subclass's views, amountInput among them. */
    protected abstract void initViews(View view);

    /** The pay button. */
    protected abstract void onPayClick();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row tap selects its pay method, and the pay button goes to the subclass.
        if (id == R.id.ll_wx_pay) {
            setPayType(1);
        } else if (id == R.id.ll_ali_pay) {
            setPayType(2);
        } else if (id == R.id.tv_pay) {
            onPayClick();
        }
    }

    /**
     * Keeps the two check boxes exclusive: type 2 checks Alipay and unchecks WeChat.
     */
    private void setPayType(int type) {
        payType = type;
        wxPayCheck.setChecked(type == 1);
        aliPayCheck.setChecked(type == 2);
    }

    /** Takes the amount typed, in fen; false after a toast when it is under 1 yuan. */
    protected boolean readAmount() {
        String text = amountInput.getText().toString().trim();
        // A blank field or a value below 1 such as "0" gives the toast; "25" passes.
        if (TextUtils.isEmpty(text) || Integer.parseInt(text) < 1) {
            Toast.makeText(getActivity(), "充值金额最低为1元", Toast.LENGTH_SHORT).show();
            return false;
        }
        hideSoftInput(amountInput);
        // Whole yuan to fen: 25 becomes 2500.
        amount = Integer.parseInt(text) * 100;
        return true;
    }

    protected void showLoadingDialog() {
        // Makes a new dialog on each call, and the field then points to it, so the callbacks
        // dismiss the latest one.
        loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "正在下单");
        loadingDialog.show();
    }

    /** The order of a recharge of amount by payType, answered to this page. */
    protected PayController.PayParams payParams() {
        PayController.PayParams params = new PayController.PayParams();
        // TYPE_RECHARGE serves both the own and the other-account recharge; only rechargeAccount
        // tells them apart.
        params.type = TYPE_RECHARGE;
        params.payType = payType;
        params.txAmount = amount;
        params.successCallbackId = "successPay";
        params.errorCallbackId = "errorPay";
        params.activity = getActivity();
        params.callbackData = this;
        return params;
    }

    /** The account the receipt names; "" for the user's own. */
    protected String rechargeAccount() {
        return "";
    }

    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... params) {
        // loadingDialog is set only by showLoadingDialog, which both pay paths call before their
        // request.
        loadingDialog.dismiss();
        // The receipt gets the pay method, the amount in fen and the account, which is "" for the
        // user's own recharge.
        new RechargeDetailPopup(getActivity(), payType, amount, rechargeAccount()).show();
    }

    @CallbackMethad(id = "errorPay")
    private void onPayError(Object... params) {
        loadingDialog.dismiss();
        // The error text is read from the second callback argument.
        Toast.makeText(getActivity(), String.valueOf(params[1]), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register call in onCreateView, so each view has one registration.
        CallbackManager.getInstance().unregister(this);
    }
}
