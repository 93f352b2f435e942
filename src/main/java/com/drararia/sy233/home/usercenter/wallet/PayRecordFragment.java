/*
 * Recharges another user's balance in two requests. onPayClick requires a non-empty account and a
 * valid amount, shows the loading dialog and asks AccountManager to check the account. Only the
 * "accountChecked" answer builds the pay order with that account and sends it through
 * rechargeForOthers. A failed check goes to the same "errorPay" handler as a failed payment, which
 * dismisses the same dialog.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;

import app.account.AccountManager;
import app.account.PayController;

/**
 * RechargeTwoActivity's second page: recharges another user's balance. The account is checked
 * with the server first (AccountManager.checkRechargeAccount), then paid by WeChat or Alipay
 * through PayController.rechargeForOthers; the outcome comes back to "successPay" or "errorPay".
 */
public class PayRecordFragment extends RechargeFormFragment {

    private EditText accountInput;
    /**
     * The trimmed account from the last pay click, kept so the callback and the receipt's
     * rechargeAccount use the same value even if the field is edited meanwhile.
     */
    private String account;

    public static PayRecordFragment newInstance(int position, String title) {
        PayRecordFragment fragment = new PayRecordFragment();
        fragment.setArguments(pageArguments(position, title));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_other;
    }

    @Override
    protected void initViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.et_input_phone);
        amountInput = (EditText) view.findViewById(R.id.et_input_money);
    }

    @Override
    protected void onPayClick() {
        // Trimmed first, so a field holding only spaces counts as empty.
        account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getActivity(), "请输入充值账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!readAmount()) {
            return;
        }
        showLoadingDialog();
        // The dialog shown here stays open through both the check and the payment; only successPay
        // or errorPay dismisses it.
        AccountManager.getInstance(getActivity()).checkRechargeAccount(this, account, "accountChecked", "errorPay");
    }

    @CallbackMethad(id = "accountChecked")
    private void onAccountChecked(Object... params) {
        PayController.PayParams payParams = payParams();
        payParams.rechargeAccount = account;
        PayController.getInstance(getActivity()).setLoadingDialog(loadingDialog);
        PayController.getInstance(getActivity()).rechargeForOthers(payParams);
    }

    /**
     * Makes the receipt popup name the recharged account instead of the base class's empty string.
     */
    @Override
    protected String rechargeAccount() {
        return account;
    }
}
