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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseFragment;

import app.account.PayController;
import popup.RechargeDetailPopup;

/**
 * RechargeTwoActivity's first page: recharges the user's own balance. An amount is picked (10,
 * 50 or 100 yuan) or typed, WeChat or Alipay chosen, and the order goes through PayController;
 * the outcome comes back to "successPay" or "errorPay".
 */
public class BalanceRecordFragment extends BaseFragment implements View.OnClickListener {

    /** placeorder's order type of a balance recharge. */
    private static final int TYPE_RECHARGE = 1;

    private RadioGroup moneyGroup;
    private EditText amountInput;
    private CheckBox wxPayCheck;
    private CheckBox aliPayCheck;

    private Dialog loadingDialog;
    // 付款方式：1 微信 2 支付宝
    private int payType = 1;
    private int amount;

    public static BalanceRecordFragment newInstance(int position, String title) {
        BalanceRecordFragment fragment = new BalanceRecordFragment();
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
        View view = inflater.inflate(R.layout.fragment_recharge_balance, container, false);
        moneyGroup = (RadioGroup) view.findViewById(R.id.rg_money_group1);
        amountInput = (EditText) view.findViewById(R.id.et_input);
        wxPayCheck = (CheckBox) view.findViewById(R.id.cb_wx_pay);
        aliPayCheck = (CheckBox) view.findViewById(R.id.cb_ali_pay);
        view.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        view.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        view.findViewById(R.id.tv_pay).setOnClickListener(this);
        moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tv_money_10) {
                    amountInput.setText("10");
                } else if (checkedId == R.id.tv_money_50) {
                    amountInput.setText("50");
                } else if (checkedId == R.id.tv_money_100) {
                    amountInput.setText("100");
                }
            }
        });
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
            String text = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(text) || Integer.parseInt(text) < 1) {
                Toast.makeText(getActivity(), "充值金额最低为1元", Toast.LENGTH_SHORT).show();
                return;
            }
            hideSoftInput(amountInput);
            amount = Integer.parseInt(text) * 100;
            pay();
        }
    }

    private void setPayType(int type) {
        payType = type;
        wxPayCheck.setChecked(type == 1);
        aliPayCheck.setChecked(type == 2);
    }

    private void pay() {
        PayController.PayParams params = new PayController.PayParams();
        params.type = TYPE_RECHARGE;
        params.payType = payType;
        params.txAmount = amount;
        params.successCallbackId = "successPay";
        params.errorCallbackId = "errorPay";
        params.activity = getActivity();
        params.callbackData = this;
        loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "正在下单");
        loadingDialog.show();
        PayController.getInstance(getActivity()).setLoadingDialog(loadingDialog);
        PayController.getInstance(getActivity()).placeOrder(params);
    }

    @CallbackMethad(id = "successPay")
    private void onPaySuccess(Object... params) {
        loadingDialog.dismiss();
        new RechargeDetailPopup(getActivity(), payType, amount, "").show3();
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
