/*
 * Shows the details of one rebate. The model is taken from PublicCache, or, when only an id was
 * cached, fetched through WelfareRequester and drawn when the "success" callback arrives. The
 * apply button and the toolbar both check login first. The apply button then hands the model to
 * ApplyRebateActivity through PublicCache and closes this page, while the toolbar opens
 * MyRebateActivity. Both cache keys are cleared when the activity finishes.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 返利详情
 */
@ContentView(R.layout.activity_rebate_detail)
public class RebateDetailActivity extends BaseActivity {

    /**
     * Cache key for a ready RebateModel; if it is present, no request is made.
     */
    public static final String REBATE_DATA_KEY = "Rebate_data";
    @ViewInject(R.id.tv_prize)
    private TextView prizeText;//奖品

    @ViewInject(R.id.tv_activite_time)
    private TextView activeTimeText;//活动时间

    @ViewInject(R.id.tv_send_function)
    private TextView sendFunctionText;//发放方式

    @ViewInject(R.id.tv_send_time)
    private TextView sendTimeText;//发放时间

    @ViewInject(R.id.tv_description)
    private TextView descriptionText;//描述

    private RebateModel rebate;
    private String rebateId;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIcon;

    @ViewInject(R.id.tv_rebate_name)
    private TextView rebateNameText;

    @ViewInject(R.id.tv_game_name)
    private TextView gameNameText;

    @ViewInject(R.id.tv_rebate_type)
    private TextView rebateTypeText;

    @ViewInject(R.id.tv_charge_price)
    private TextView chargePriceText;


    /**
     * Cache key for a rebate id, used only when no model is cached.
     */
    public static final String REBATE_ID_KEY = "Rebate_data2";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rebate = (RebateModel) PublicCache.getInstance().get(REBATE_DATA_KEY);
        rebateId = (String) PublicCache.getInstance().get(REBATE_ID_KEY);
        // At least one of the two entries is needed; when both exist, the cached model is used and
        // the id is ignored.
        if (rebate == null && rebateId == null) {
            showToast("数据有误");
            finish();
            return;
        }

        // Registered before the fetch so the "success" and "error" callbacks reach this instance.
        CallbackManager.getInstance().register(className, this);

        if (rebate != null) {
            onDragStart();
        } else {
            showLoadingDialog("请稍后...");
            WelfareRequester.getInstance(this).getGameRebateDetails(className, rebateId, "success", "error");
        }

        showStatusFull("活动详情", "", "申请记录", 65);
    }

    /**
     * 申请福利
     */
    @ViewClick(values = {R.id.tv_apply})
    private void onApplyClick(View view) {
        if (!isStateShown()) {
            DialogUtils.createConfirmDialog(RebateDetailActivity.this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(new Intent(RebateDetailActivity.this, LoginActivity.class));
                    }
                }
            }).show();
            return;

        }
        // Passes the model through the cache key that ApplyRebateActivity reads in its onCreate.
        PublicCache.getInstance().put(ApplyRebateActivity.DATA_KEY, rebate);
        startActivity(new Intent(RebateDetailActivity.this, ApplyRebateActivity.class));
        // This page is closed, and its onDestroy then clears its own keys because it is finishing.
        finish();
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);

        switch (view.getId()) {
            case R.id.toolbar_commit://申请记录
                if (!isStateShown()) {
                    DialogUtils.createConfirmDialog(RebateDetailActivity.this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(RebateDetailActivity.this, LoginActivity.class));
                            }
                        }
                    }).show();
                    return;

                }
                startActivity(new Intent(RebateDetailActivity.this, MyRebateActivity.class));
                break;
        }
    }

    private void onDragStart() {

        ImageLoader.getDefaultRequest(this).load(rebate.gameIcon).into(gameIcon);
        rebateNameText.setText(rebate.title);
        gameNameText.setText(rebate.gameName);
        // Type 0 is labelled single charge; every other value is labelled cumulative.
        if (rebate.type == 0) {
            rebateTypeText.setText("单笔充值");
        } else {
            rebateTypeText.setText("累计充值");
        }
        chargePriceText.setText("¥" + NumberFormatter.formatDecimal(rebate.maxMoney));

        String prize = rebate.getRebateStr(true);

        // With several gifts a header is added, e.g. 3 gifts and prizeCount 1 give "以下奖品3选1" above
        // the list.
        if (rebate.giftList.size() > 1) {
            prize = "以下奖品" + rebate.giftList.size() + "选" + rebate.prizeCount + "\n\n" + prize;
        }

        prizeText.setText(prize);
        activeTimeText.setText(DateUtils.formatDate(rebate.startTime) + "至" + DateUtils.formatDate(rebate.endTime));
        sendFunctionText.setText(rebate.receiveGiftDesc);
        sendTimeText.setText(rebate.receiveTimeDesc);
        descriptionText.setText(rebate.desc);
    }


    @CallbackMethad(id = "success")
    private void onRebateLoaded(RebateModel rebate) {

        dismissLoadingDialog();
        this.rebate = rebate;
        onDragStart();
    }


    @CallbackMethad(id = "error")
    private void onRebateError(int errorCode, String errorMsg) {
        dismissLoadingDialog();
        showToast(errorMsg);
        // A failed fetch leaves nothing to show, so the page closes after the toast.
        finish();
    }


    @Override
    public String getPageTitle() {
        return "返利详情";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both keys are dropped only when the activity is really finishing.
        if (isFinishing()) PublicCache.getInstance().remove(REBATE_DATA_KEY);
        if (isFinishing()) PublicCache.getInstance().remove(REBATE_ID_KEY);
        CallbackManager.getInstance().unregister(className);
    }
}
