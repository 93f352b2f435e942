/*
 * Lets the user pick which stored funds (a balance, a platform balance and a private game-money
 * balance) to deduct from a charge, and shows how much each one would take off. A caller supplies
 * a starting calculation through setSelection and a DeductionCalculator through setListener before
 * the view is built. Each checkbox toggle updates one of three flags, asks the calculator for a
 * new result and redraws from it. When the dialog is closed through its button, the calculator is
 * called again with the flags from the starting calculation.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import util.MoneyFormatter;
import util.ResourceUtil;

import cn.sy233.sdk.usercenter.model.UserInfo;

public class DeductionDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static String argKey = "data1";
    private TextView remainBalanceText;
    private TextView platformBalanceText;
    private TextView privateMoneyBalanceText;
    private CheckBox balanceCheckBox;
    private CheckBox platformCheckBox;
    private TextView platformDeductText;
    private TextView balanceDeductText;
    private TextView privateDeductText;
    private View balanceLayout;
    private View platformLayout;
    private View privateMoneyLayout;
    private CheckBox privateMoneyCheckBox;
    private View alertView;

    /**
     * These flags track the three checkboxes and are passed to the calculator on every toggle.
     * They are also overwritten from each result that updateViews draws.
     */
    private boolean usePlatform;
    private boolean useBalance;
    private boolean usePrivateMoney;
    private DeductionCalculator listener;
    /**
     * Holds a clone of the calculation passed to setSelection. It fills the first render and
     * supplies the flags replayed in onDismissRequested; the toggles in between do not change it.
     */
    private GameChargeDialog.PriceCalculator selection;
    private UserInfo userInfo;

    /**
     * The arguments bundle stays empty. Selection and listener arrive only through the setters, so
     * setSelection must run before onCreateView or the first render takes the null path with every
     * box unchecked.
     */
    public synchronized static DeductionDialog newInstance() {
        DeductionDialog dialog = new DeductionDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setSelection(GameChargeDialog.PriceCalculator selection) {
        try {
            // If clone throws, the exception is only printed and selection keeps its earlier
            // value, which is null on a fresh instance.
            this.selection = (GameChargeDialog.PriceCalculator) selection.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity,"sy233dialog_other_balance"), null);
        setContentView(rootView);
        setTitle("其它抵扣");
        // userInfo must be loaded before initViews, because row visibility and the balance labels
        // both read it.
        userInfo = getUserInfo();
        initViews(inflater.getContext());
        return rootView;
    }

    @Override
    public String getDialogTag() {
        return "SelectCouponListDialog";
    }

    private void initViews(Context context) {
        findViewByName("close").setVisibility(View.GONE);
        remainBalanceText = (TextView) findViewByName("sy233tv_remain_balance");
        platformBalanceText = (TextView) findViewByName("sy233tv_remain_platform");
        privateMoneyBalanceText = (TextView) findViewByName("sy233tv_remain_private_money");
        platformCheckBox = (CheckBox) findViewByName("sy233cb_platform");
        balanceCheckBox = (CheckBox) findViewByName("sy233cb_balance");
        privateMoneyCheckBox = (CheckBox) findViewByName("sy233cb_private_money");
        platformCheckBox.setOnCheckedChangeListener(this);
        balanceCheckBox.setOnCheckedChangeListener(this);
        privateMoneyCheckBox.setOnCheckedChangeListener(this);
        privateDeductText = (TextView) findViewByName("sy233tv_private_money");
        platformDeductText = (TextView) findViewByName("sy233tv_platform");
        balanceDeductText = (TextView) findViewByName("sy233tv_balance");
        balanceLayout = findViewByName("sy233ll_balance");
        platformLayout = findViewByName("sy233ll_platform");
        privateMoneyLayout = findViewByName("sy233ll_private_money");
        alertView = findViewByName("sy233tv_alert");
        findViewByName("sy233bt_ok").setOnClickListener(this);

        // A row is shown only when that balance is above zero. For example, a platformMoney of 0
        // hides the platform row entirely.
        balanceLayout.setVisibility(userInfo.balance > 0 ? View.VISIBLE : View.GONE);
        platformLayout.setVisibility(userInfo.platformMoney > 0 ? View.VISIBLE : View.GONE);
        privateMoneyLayout.setVisibility(userInfo.pGameMoney > 0 ? View.VISIBLE : View.GONE);

        // The first render uses the stored selection; later renders use the calculator's results
        // from onCheckedChanged.
        updateViews(selection);
    }

    /**
     * Balance labels always show the full stored amounts, truncated to long. Deduction labels and
     * checkboxes come from the given calculation, or are cleared when it is null.
     */
    private void updateViews(GameChargeDialog.PriceCalculator priceCalculator) {
        remainBalanceText.setText(Html.fromHtml(String.format("(￥%1$s)", MoneyFormatter.format((long) userInfo.balance))));
        platformBalanceText.setText(Html.fromHtml(String.format("(￥%1$s)", MoneyFormatter.format((long) userInfo.platformMoney))));
        privateMoneyBalanceText.setText(Html.fromHtml(String.format("(￥%1$s)", MoneyFormatter.format((long) userInfo.pGameMoney))));

        if (priceCalculator == null) {
            balanceCheckBox.setChecked(false);
            platformCheckBox.setChecked(false);
            privateMoneyCheckBox.setChecked(false);
            balanceDeductText.setText("");
            platformDeductText.setText("");
            privateDeductText.setText("");
        } else {
            // The flags are copied before the checkboxes are set, so any onCheckedChanged fired by
            // setChecked below reads matching values.
            useBalance = priceCalculator.useBalance;
            usePlatform = priceCalculator.usePlatformMoney;
            usePrivateMoney = priceCalculator.useGameMoney;

            if (useBalance)
                balanceDeductText.setText(Html.fromHtml(String.format("-￥%1$s", MoneyFormatter.format((long) priceCalculator.balanceDeducted))));
            else
                balanceDeductText.setText("");

            // Unlike the other two rows, the platform amount is scaled by userInfo.pVal in
            // formatDeduct before it is shown.
            if (usePlatform)
                platformDeductText.setText(Html.fromHtml(String.format("-￥%1$s", formatDeduct(priceCalculator.platformDeducted))));
            else
                platformDeductText.setText("");

            if (usePrivateMoney)
                privateDeductText.setText(Html.fromHtml(String.format("-￥%1$s", MoneyFormatter.format((long) priceCalculator.gameMoneyDeducted))));
            else
                privateDeductText.setText("");

            // The alert appears only when private money is in use and userInfo.disVal is below
            // 100; otherwise it is hidden.
            if (usePrivateMoney && userInfo.disVal < 100) {
                alertView.setVisibility(View.VISIBLE);
            } else {
                alertView.setVisibility(View.GONE);
            }

            // setChecked fires onCheckedChanged only when the state actually changes. A box that
            // differs from the result therefore triggers another calculate-and-redraw pass, and
            // this stops once every box matches.
            balanceCheckBox.setChecked(useBalance);
            platformCheckBox.setChecked(usePlatform);
            privateMoneyCheckBox.setChecked(usePrivateMoney);
        }

    }

    /**
     * Scales the amount by pVal percent and adds 0.4 before Math.round, so any fraction of 0.1 or
     * more rounds up. For example, 251 at pVal 80 gives 200.8, plus 0.4 is 201.2, which rounds to
     * 201.
     */
    private String formatDeduct(int platformDeducted) {
        return MoneyFormatter.format(Math.round(platformDeducted * (userInfo.pVal / 100.0F) + 0.4));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids are looked up by resource name on every event. A button matching none of the three
        // names changes no flag but still triggers a recalculation.
        int id = buttonView.getId();
        if (id == ResourceUtil.getId(activity, "sy233cb_platform")) {
            usePlatform = isChecked;
        } else if (id == ResourceUtil.getId(activity, "sy233cb_balance")) {
            useBalance = isChecked;
        } else if (id == ResourceUtil.getId(activity, "sy233cb_private_money")) {
            usePrivateMoney = isChecked;
        }

        // Without a listener the flag changes are stored, but the labels are not redrawn.
        if (listener != null) {
            GameChargeDialog.PriceCalculator calcrResult = listener.calculate(usePlatform, useBalance, usePrivateMoney);
            updateViews(calcrResult);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setListener(DeductionCalculator listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismissRequested(boolean viaButton) {
        super.onDismissRequested(viaButton);
        // Reached only when closed via the button; the result of the replayed calculation is not
        // drawn here.
        if (viaButton)
            listener.calculate(selection.usePlatformMoney, selection.useBalance, selection.useGameMoney);
    }

    /**
     * Implemented by the caller. It receives the three flags (note the platform-first argument
     * order) and returns the calculation the dialog redraws from.
     */
    public interface DeductionCalculator {
        GameChargeDialog.PriceCalculator calculate(boolean usePlatformMoney, boolean useBalance, boolean useGameMoney);
    }
}
