/*
 * Shows the apply form for one rebate held in PublicCache under DATA_KEY, fills its header and
 * asks WelfareRequester for the user's sub-accounts. The user then picks a sub-account, a charge
 * date (fixed for type 2) and prizes. Each time an account and a date are both known, onDragEnd
 * queries the order number or amount, and that reply alone decides canApply. submitApply checks
 * every choice before sending the application. Replies arrive in the @CallbackMethad methods whose
 * ids are named in each request, so registration under TAG must come before the first request and
 * is undone in onDestroy.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.account.WelfareRequester;

import popup.DatePickerDialog;
import popup.MultiSelectPopup;
import popup.RebateSuccessPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请返利
 */
@ContentView(R.layout.activity_apply_rebate_detail)
public class ApplyRebateActivity extends BaseActivity {

    /**
     * Also the key this activity registers with CallbackManager and the tag passed to every
     * WelfareRequester call, so replies reach this instance.
     */
    public static final String TAG = "ApplyRebateActivity";
    /**
     * RebateDetailActivity puts the RebateModel under this key before starting this activity;
     * onDestroy removes it once the activity is finishing.
     */
    public static final String DATA_KEY = "ApplyRebate_data1";

    @ViewInject(R.id.tv_server_zone)
    private TextView serverZoneText;//服务器

    @ViewInject(R.id.tv_charge_time)
    private TextView chargeTimeText;//充值时间

    @ViewInject(R.id.iv_arrow_time)
    private View chargeTimeArrow;

    @ViewInject(R.id.tv_charge_type)
    private TextView chargeTypeText;//充值类型

    @ViewInject(R.id.tv_charge_price)
    private TextView chargePriceText;//订单号/充值金额

    @ViewInject(R.id.tv_prize)
    private TextView prizeText;//奖品

    @ViewInject(R.id.iv_arrow_prize)
    private View prizeArrow;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIcon;

    @ViewInject(R.id.tv_rebate_name)
    private TextView rebateNameText;

    @ViewInject(R.id.tv_game_name)
    private TextView gameNameText;

    @ViewInject(R.id.tv_role_name)
    private TextView roleNameText;

    @ViewInject(R.id.iv_arrow_role)
    private View roleArrow;

    private RebateModel rebate;
    /**
     * Written only by the order-query callbacks; submitApply refuses to send while it is false.
     */
    private boolean canApply = false;//是否满足申请

    private RebateModel.SelectSubAccount selectedAccount;//被选中的账户
    /**
     * Zero means no date chosen yet; onDragEnd and submitApply both test for 0.
     */
    private long selectedTime;//被选中充值的时间
    private List<RebateModel.SelectSubAccount> subAccounts;//子账号数据
    /**
     * Holds items taken from rebate.giftList, so showPrizeDialog can match them against that list.
     */
    private List<RebateModel.SelectPrize> selectedPrizes;//所选的奖品


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the model nothing can be shown or requested, so the activity closes at once.
        rebate = (RebateModel) PublicCache.getInstance().get(DATA_KEY);
        if (rebate == null) {
            showToast("数据有误");
            finish();
            return;
        }

        // Registered before the request below so its success or error reply can be delivered here.
        CallbackManager.getInstance().register(TAG, this);

        showStatusFull("申请福利", "", "申请记录", 65);

        selectedPrizes = new ArrayList<>();

        // Needs rebate and selectedPrizes set first, because a single gift is added to
        // selectedPrizes here.
        onDragStart();

        // Either sub-account callback closes this dialog.
        showLoadingDialog("请稍后");
        //请求子账号
        WelfareRequester.getInstance(this).
                queryRebateConditions(TAG, rebate.gameId, rebate.rebateId, rebate.type, "getSubAccountSuccess", "getSubAccountError");
    }

    private void onDragStart() {
        ImageLoader.getDefaultRequest(this).load(rebate.gameIcon).into(gameIcon);
        rebateNameText.setText(rebate.title);
        gameNameText.setText(rebate.gameName);
        // Any type other than 0, 1 or 2 leaves the charge type label as the layout sets it.
        switch (rebate.type) {
            case 0://单笔充值
                chargeTypeText.setText("满足要求的订单号");
                break;

            case 1://单日满金额
                chargeTypeText.setText("当日累计充值金额");
                break;

            // The date range is fixed, so selectedTime is preset to startTime and the row is
            // locked; picking an account alone is then enough to trigger the order query.
            case 2://累计充值活动
                chargeTypeText.setText("累计充值金额");
                chargeTimeArrow.setVisibility(View.GONE);
                chargeTimeText.setText(DateUtils.formatDate(rebate.startTime) + "至" + DateUtils.formatDate(rebate.endTime));
                selectedTime = rebate.startTime;
                findViewById(R.id.ct_charge_time).setClickable(false);
                break;
        }
        // With exactly one gift it is preselected and the row is locked, so submitApply's
        // empty-prize check cannot fail.
        if (rebate.giftList.size() == 1) {//如果可领取的奖品只有一件
            rebate.giftList.get(0).isSelect = true;
            prizeText.setText(rebate.giftList.get(0).giftDesc);
            selectedPrizes.add(rebate.giftList.get(0));
            prizeText.setTextColor(getResources().getColor(R.color.titleBlackColor));
            findViewById(R.id.ct_prize).setClickable(false);
        } else {
            prizeArrow.setVisibility(View.VISIBLE);
        }
    }

    private void onDragEnd() {

        // Runs after either an account or a date changes, so whichever of the two is chosen second
        // starts the query.
        if (selectedAccount != null && selectedTime != 0) {
            showLoadingDialog("...");
            //请求订单号
            WelfareRequester.getInstance(this).requestRebateOrderNo(TAG, rebate.gameId, rebate.rebateId,
                    selectedAccount, selectedTime, rebate.type, "queryRebateOrderSuccess", "queryRebateOrderError");
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);

        switch (view.getId()) {
            case R.id.toolbar_commit://申请记录
                // A false isStateShown is treated as not logged in; only a click reported with
                // which == 0 opens LoginActivity, and records are not opened.
                if (!isStateShown()) {
                    DialogUtils.createConfirmDialog(ApplyRebateActivity.this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(ApplyRebateActivity.this, LoginActivity.class));
                            }
                        }
                    }).show();
                    return;

                }
                startActivity(new Intent(ApplyRebateActivity.this, MyRebateActivity.class));
                break;
        }
    }

    @ViewClick(values = {R.id.ct_select_role, R.id.ct_charge_time, R.id.ct_prize, R.id.tv_apply})
    private void onChooseClick(View view) {
        switch (view.getId()) {
            //选择充值时间
            case R.id.ct_charge_time:
                showTimePicker();
                break;

            //选择奖品
            case R.id.ct_prize:
                showPrizeDialog();
                break;

            case R.id.ct_select_role:
                // subAccounts stays null until getSubAccountSuccess arrives, so the picker is also
                // refused while loading.
                if (subAccounts == null || subAccounts.size()==0) {
                    showToast("没有可选小号");
                    return;
                }
                showRoleDialog();
                break;

            case R.id.tv_apply:
                submitApply();
                break;
        }
    }


    /**
     * 选择奖品
     */
    private void showPrizeDialog() {

        // the picker opens on the prizes chosen, not on a pick that was left without 确定
        for (RebateModel.SelectPrize gift : rebate.giftList) {
            gift.isSelect = selectedPrizes.contains(gift);
        }
        List<MultiSelectPopup.SelectableItem> gifts = new ArrayList<>();
        gifts.addAll(rebate.giftList);
        // rebate.prizeCount goes into the title (e.g. "请选择2个奖品") and is also passed as the popup's
        // count argument.
        MultiSelectPopup prizeSp = new MultiSelectPopup(this, "请选择" + rebate.prizeCount + "个奖品", gifts, rebate.prizeCount);
        prizeSp.setSelectionListener(new MultiSelectPopup.SelectionListener() {
            @Override
            public void onSelectionConfirmed(MultiSelectPopup popup, List<Integer> selectedIndices) {

                // Confirming with nothing ticked keeps the previous prize choice.
                if (selectedIndices == null || selectedIndices.size() <= 0)
                    return;
                selectedPrizes.clear();
                for (Integer index : selectedIndices) {
                    // The indices map straight onto giftList because the popup's list was copied
                    // from it in the same order.
                    selectedPrizes.add(rebate.giftList.get(index));
                }
                String prize = RebateModel.getRebateStr(selectedPrizes, true);
                prizeText.setText(prize);
                prizeText.setTextColor(getResources().getColor(R.color.titleBlackColor));
            }
        });
        prizeSp.show();
    }

    /**
     * 选择日期
     */
    private void showTimePicker() {
        // The picker is bounded by the activity's range and opens on the last chosen date, or on
        // startTime while selectedTime is 0.
        DatePickerDialog datePickerDialog = new DatePickerDialog( this, rebate.startTime, rebate.endTime,
                selectedTime == 0 ? rebate.startTime : selectedTime);
        datePickerDialog.setCallback(new DatePickerDialog.DateSelectedListener() {
            @Override
            public void onDateSelected(DatePickerDialog popup, long date) {
                selectedTime = date;
                chargeTimeText.setText(DateUtils.formatDate(date));
                chargeTimeText.setTextColor(getResources().getColor(R.color.titleBlackColor));
                // Reruns the order query if an account is already chosen.
                onDragEnd();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 选择服务器-角色
     */
    private void showRoleDialog() {
        // as the prize picker: it opens on the small account chosen
        for (RebateModel.SelectSubAccount account : subAccounts) {
            // Compared by reference, so only the stored selectedAccount instance is marked.
            account.isSelect = account == selectedAccount;
        }
        List<MultiSelectPopup.SelectableItem> gifts = new ArrayList<>();
        gifts.addAll(subAccounts);
        MultiSelectPopup roleSp = new MultiSelectPopup(this, "选择小号", gifts, 1);
        roleSp.setSelectionListener(new MultiSelectPopup.SelectionListener() {
            @Override
            public void onSelectionConfirmed(MultiSelectPopup popup, List<Integer> selectedIndices) {

                if (selectedIndices == null || selectedIndices.size() <= 0)
                    return;
                // Index 0 is used because the popup allows one pick; it maps onto subAccounts,
                // which is in the same order.
                selectAccount(subAccounts.get(selectedIndices.get(0)));
            }
        });
        roleSp.show();

    }

    /**
     * 选定账号
     */
    private void selectAccount(RebateModel.SelectSubAccount selectedAccount) {
        this.selectedAccount = selectedAccount;
        selectedAccount.isSelect = true;
        roleNameText.setText(selectedAccount.roleName);
        serverZoneText.setText(selectedAccount.serverName);
        roleNameText.setTextColor(getResources().getColor(R.color.titleBlackColor));
        serverZoneText.setTextColor(getResources().getColor(R.color.titleBlackColor));
        // A new account, with a date already set, asks again for the order number or amount.
        onDragEnd();
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        // Checks run in this order (account, date, order check, prizes), and the first failure
        // shows its toast and stops.
        if (selectedAccount == null) {
            showToast("请选择角色");
            return;
        }

        if (selectedTime == 0) {
            showToast("请选择充值时间");
            return;
        }

        if (!canApply) {
            showToast("未满足要求，请选择其它角色或日期");
            return;
        }

        if (selectedPrizes.size() == 0) {
            showToast("请选择奖品");
            return;
        }

        // Joins the gift ids with commas and no trailing comma, e.g. ids 12 and 15 give "12,15".
        StringBuffer prizeIndex = new StringBuffer();
        for (int i = 0; i < selectedPrizes.size(); i++) {
            prizeIndex.append(selectedPrizes.get(i).giftId);
            if (i < selectedPrizes.size() - 1)
                prizeIndex.append(",");
        }

        showLoadingDialog("申请中...");
        // The text sent as the order value is whatever onOrderQueried or onOrderQueryError last
        // wrote: an order number for type 0, otherwise a "¥" amount, or "无".
        WelfareRequester.getInstance(this).
                addRebateOrder(TAG, rebate.gameId, rebate.rebateId, prizeIndex.toString(), chargePriceText.getText().toString(), selectedAccount, selectedTime, rebate.type,
                        "applyRebateSuccess", "applyRebateError");
    }

    @CallbackMethad(id = "getSubAccountSuccess")
    private void onSubAccountsLoaded(List<RebateModel.SelectSubAccount> accounts) {
        dismissLoadingDialog();

        subAccounts = accounts;
        // A single account is chosen automatically, which also triggers onDragEnd, and its row is
        // locked.
        if (accounts.size() == 1) {
            selectAccount(accounts.get(0));
            findViewById(R.id.ct_select_role).setClickable(false);
        } else {
            roleArrow.setVisibility(View.VISIBLE);
        }
    }

    @CallbackMethad(id = "getSubAccountError")
    private void onSubAccountError(int errorCode, String errorMsg) {
        dismissLoadingDialog();
        showToast(errorMsg);
    }


    @CallbackMethad(id = "queryRebateOrderSuccess")
    private void onOrderQueried(RebateModel.ResultOrderNo number) {
        dismissLoadingDialog();
        // Type 0 shows the order number in grey; every other type shows "¥" plus maxMoney
        // formatted by NumberFormatter.
        if (rebate.type == 0) {
            chargePriceText.setText(number.txNumber);
            chargePriceText.setTextColor(getResources().getColor(R.color.graytextcolor));
        } else {
            chargePriceText.setText("¥" + NumberFormatter.formatDecimal(number.maxMoney));
            chargePriceText.setTextColor(getResources().getColor(R.color.trans_price));
        }

        // The server's isApply is the only source of a true canApply.
        canApply = number.isApply;

        if (!number.isApply) {
            showToast("充值未达到要求");
        }

    }

    @CallbackMethad(id = "queryRebateOrderError")
    private void onOrderQueryError(int errorCode, String errorMsg) {
        // Cleared so that submitApply is blocked after a failed lookup.
        canApply = false;
        dismissLoadingDialog();
        showToast(errorMsg);
        chargePriceText.setText("无");
        chargePriceText.setTextColor(getResources().getColor(R.color.graytextcolor));
    }


    @CallbackMethad(id = "applyRebateSuccess")
    private void onApplySuccess() {
        dismissLoadingDialog();
        showToast("申请成功");

        // The success popup shows the current time, rebate, game, role and server. The form behind
        // it is hidden, and closing the popup ends the activity.
        RebateSuccessPopup rsp = new RebateSuccessPopup(this, System.currentTimeMillis(),
                rebate.title, rebate.gameName, selectedAccount.roleName, selectedAccount.serverName);
        rsp.show();
        findViewById(android.R.id.content).setVisibility(View.GONE);

        rsp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    @CallbackMethad(id = "applyRebateError")
    private void onApplyError(int errorCode, String errorMsg) {
        dismissLoadingDialog();
        showToast(errorMsg);
    }


    @Override
    public String getPageTitle() {
        return "申请返利";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed only when finishing, so an instance recreated without finishing can still read
        // the model from the cache.
        if (isFinishing()) PublicCache.getInstance().remove(DATA_KEY);
        CallbackManager.getInstance().unregister(TAG);
    }
}
