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

import app.account.AccountManager;
import app.account.PayController;
import popup.RechargeDetailPopup;

/**
 * RechargeTwoActivity's second page: recharges another user's balance. The account is checked
 * with the server first (AccountManager.checkRechargeAccount), then paid by WeChat or Alipay
 * through PayController.rechargeForOthers; the outcome comes back to "successPay" or "errorPay".
 */
public class PayRecordFragment extends BaseFragment implements View.OnClickListener {

    /** placeorder's order type of a balance recharge. */
    private static final int TYPE_RECHARGE = 1;

    private EditText accountInput;
    private EditText amountInput;
    private CheckBox wxPayCheck;
    private CheckBox aliPayCheck;

    private Dialog loadingDialog;
    // 付款方式：1 微信 2 支付宝
    private int payType = 1;
    private int amount;
    private String account;

    public static PayRecordFragment newInstance(int position, String title) {
        PayRecordFragment fragment = new PayRecordFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_recharge_other, container, false);
        accountInput = (EditText) view.findViewById(R.id.et_input_phone);
        amountInput = (EditText) view.findViewById(R.id.et_input_money);
        wxPayCheck = (CheckBox) view.findViewById(R.id.cb_wx_pay);
        aliPayCheck = (CheckBox) view.findViewById(R.id.cb_ali_pay);
        view.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        view.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        view.findViewById(R.id.tv_pay).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_wx_pay) {
            setPayType(1);
        } else if (id == R.id.ll_ali_pay) {
            setPayType(2);
        } else if (id == R.id.tv_pay) {
            account = accountInput.getText().toString().trim();
            String text = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(getActivity(), "请输入充值账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(text) || Integer.parseInt(text) < 1) {
                Toast.makeText(getActivity(), "充值金额最低为1元", Toast.LENGTH_SHORT).show();
                return;
            }
            hideSoftInput(amountInput);
            amount = Integer.parseInt(text) * 100;
            loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "正在下单");
            loadingDialog.show();
            AccountManager.getInstance(getActivity()).checkRechargeAccount(this, account, "accountChecked", "errorPay");
        }
    }

    private void setPayType(int type) {
        payType = type;
        wxPayCheck.setChecked(type == 1);
        aliPayCheck.setChecked(type == 2);
    }

    @CallbackMethad(id = "accountChecked")
    private void onAccountChecked(Object... params) {
        PayController.PayParams payParams = new PayController.PayParams();
        payParams.type = TYPE_RECHARGE;
        payParams.payType = payType;
        payParams.txAmount = amount;
        payParams.rechargeAccount = account;
        payParams.successCallbackId = "successPay";
        payParams.errorCallbackId = "errorPay";
        payParams.activity = getActivity();
        payParams.callbackData = this;
        PayController.getInstance(getActivity()).setLoadingDialog(loadingDialog);
        PayController.getInstance(getActivity()).rechargeForOthers(payParams);
    }

    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... params) {
        loadingDialog.dismiss();
        new RechargeDetailPopup(getActivity(), payType, amount, account).show3();
    }

    @CallbackMethad(id = "errorPay")
    private void onPayError(Object... params) {
        loadingDialog.dismiss();
        Toast.makeText(getActivity(), String.valueOf(params[1]), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }
}
