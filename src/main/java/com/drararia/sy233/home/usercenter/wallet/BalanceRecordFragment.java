/*
 * Recharges the user's own balance. initViews binds the amount field and a radio group whose three
 * choices fill that field with 10, 50 or 100. onPayClick checks the typed amount through the base
 * class before it places the order. The loading dialog is created first and handed to
 * PayController, so the base class's success and error callbacks can dismiss it.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.drararia.sy233.R;

import app.account.PayController;

/**
 * RechargeTwoActivity's first page: recharges the user's own balance. An amount is picked (10,
 * 50 or 100 yuan) or typed, WeChat or Alipay chosen, and the order goes through PayController;
 * the outcome comes back to "successPay" or "errorPay".
 */
public class BalanceRecordFragment extends RechargeFormFragment {

    /**
     * Preset amounts. Checking one only overwrites amountInput, so the typed text stays the one
     * value readAmount reads.
     */
    private RadioGroup moneyGroup;

    public static BalanceRecordFragment newInstance(int position, String title) {
        BalanceRecordFragment fragment = new BalanceRecordFragment();
        fragment.setArguments(pageArguments(position, title));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_balance;
    }

    @Override
    protected void initViews(View view) {
        moneyGroup = (RadioGroup) view.findViewById(R.id.rg_money_group1);
        // Must be assigned here because the base class's readAmount reads this field on every pay
        // click.
        amountInput = (EditText) view.findViewById(R.id.et_input);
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
    }

    @Override
    protected void onPayClick() {
        // readAmount stores the amount in fen (typing 50 gives 5000) and shows its own toast when
        // it fails, so nothing more is done on false.
        if (readAmount()) {
            pay();
        }
    }

    private void pay() {
        PayController.PayParams params = payParams();
        // Must run before setLoadingDialog, since showLoadingDialog is what creates loadingDialog;
        // reversed, PayController would get the previous dialog or null.
        showLoadingDialog();
        PayController.getInstance(getActivity()).setLoadingDialog(loadingDialog);
        PayController.getInstance(getActivity()).placeOrder(params);
    }
}
