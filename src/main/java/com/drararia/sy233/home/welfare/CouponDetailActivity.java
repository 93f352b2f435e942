/*
 * Shows one coupon's details. The coupon is read from PublicCache under couponInfoKey, drawn at
 * once from that cached copy, then refreshed through WelfareRequester.getCouponDetail. The
 * "success" callback replaces the model and draws it again. bindCoupon is the one place where
 * CouponModel fields reach the views, and it runs again when a coupon is received. The cache entry
 * is dropped only when the activity finishes.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.WelfareRequester;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.NumberFormatter;

@ContentView(R.layout.activity_discount_coupon_detail)
public class CouponDetailActivity extends BaseActivity {


    /**
     * Cache key the caller fills with a CouponModel before starting this activity; onCreate reads
     * it without a null check.
     */
    public static final String couponInfoKey = "couponInfo";
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.tv_limit_money)
    private TextView tvLimitMoney;
    @ViewInject(R.id.fl_go_game)
    private FrameLayout flGoGame;
    @ViewInject(R.id.tv_limit_money_1)
    private TextView tvLimitMoney1;
    @ViewInject(R.id.tv_expireDate)
    private TextView tvExpireDate;
    @ViewInject(R.id.tv_range)
    private TextView tvRange;
    @ViewInject(R.id.tv_instructions)
    private TextView tvInstructions;
    /**
     * Taken from the cached coupon and kept for every detail request, even after the model is
     * replaced by the server's copy.
     */
    private String couponId;


    private CouponModel coupon;
    @ViewInject(R.id.iv_corner)
    private ImageView ivCorner;
    @ViewInject(R.id.iv_coupon_status)
    private ImageView ivCouponStatus;
    @ViewInject(R.id.tv_receive)
    private TextView tvReceive;
    @ViewInject(R.id.tv_coupon_name)
    private TextView tvCouponName;
    @ViewInject(R.id.tv_limit_time)
    private TextView tvLimitTime;
    /**
     * Fixed usage notes shown in the instructions view on every bind.
     */
    public String instructionText = "1、下载优惠券适用的游戏，在游戏内充值即可自动抵扣；\n" +
            "2、每张优惠券只能使用一次，多张优惠券不可叠加使用；\n" +
            "3、请尽快使用优惠券，过期后无效；\n" +
            "4、最终解释权归233游戏所有。";

    /**
     * A reused instance re-reads the cache, so it shows the newly cached coupon and fetches its
     * details, just as onCreate does.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        coupon = (CouponModel) PublicCache.getInstance().get(couponInfoKey);
        couponId = coupon.couponId;
        bindCoupon();
        // The spinner is shown only when the cached coupon has no gameId; otherwise the cached
        // data stays visible while the request runs.
        if (TextUtils.isEmpty(coupon.gameId)) setSpinnerVisible(true);
        loadCouponDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("优惠券详情", 1);
        initStateHelper();
        coupon = (CouponModel) PublicCache.getInstance().get(couponInfoKey);
        couponId = coupon.couponId;
        bindCoupon();
        if (TextUtils.isEmpty(coupon.gameId)) setSpinnerVisible(true);
        loadCouponDetail();
    }

    /**
     * Sends the original couponId together with the record id of whichever coupon model is
     * current.
     */
    private void loadCouponDetail() {
        WelfareRequester.getInstance(this).getCouponDetail(this,
                couponId, coupon.couponRecordId, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onDetailLoaded(CouponModel coupon) {
        setSpinnerVisible(false);
        // The whole model is swapped for the server's copy, and every view is redrawn from it.
        this.coupon = coupon;
        bindCoupon();
    }

    @CallbackMethad(id = "error")
    private void onDetailError(int errorCode, String errorInfo) {
        setSpinnerVisible(false);
        showErrorState();
        showToast(errorInfo);
    }

    private void bindCoupon() {
        tvMoney.setText(NumberFormatter.formatAmount(coupon.reducedMoney));
        // A limitMoney of zero or less means there is no spend threshold. For example, 0 gives the
        // no-limit text and corner_2, while 50 gives a "满…元可用" threshold label and corner_1.
        tvLimitMoney.setText(coupon.limitMoney <= 0 ? "无金额限制" :
                "满" + NumberFormatter.formatAmount(coupon.limitMoney) + "元可用");
        tvCouponName.setText(coupon.couponName);

        // Used coupons show when they were used; others show their expiry time.
        if (coupon.isUsed) {
            tvLimitTime.setText(DateUtils.formatDateMinute(coupon.usedTime) + " 使用");
        } else {
            tvLimitTime.setText("有效期至 " + DateUtils.formatDateMinute(coupon.limitTime));
        }
        ivCorner.setImageResource(coupon.limitMoney <= 0 ? R.mipmap.corner_2 : R.mipmap.corner_1);
        // The tag is reset on every bind so it always holds the current model.
        tvReceive.setTag(coupon);
        CouponHelper.bindStatus(this, tvReceive, ivCouponStatus, coupon);
        tvLimitMoney1.setText("单笔游戏充值" + (coupon.limitMoney <= 0 ? "任意金额" :
                "满" + NumberFormatter.formatAmount(coupon.limitMoney) + "元") + "可用");
        tvExpireDate.setText(DateUtils.formatDateMinute(coupon.startTime) +
                " 至 " + DateUtils.formatDateMinute(coupon.limitTime));
        tvRange.setText(coupon.gameName);
        tvInstructions.setText(instructionText);
        // The link to the game is hidden only when gameId is exactly "android".
        flGoGame.setVisibility("android".equals(coupon.gameId) ? View.GONE : View.VISIBLE);
    }

    @ViewClick(values = {R.id.tv_go_game, R.id.tv_receive})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_receive:
                CouponHelper.receiveCoupon(this, coupon);
                break;
            case R.id.tv_go_game:
                // Opening the game detail reuses GameGiftListActivity's cache slot, filled with a
                // GameInfo that carries only the gameId.
                GameInfo gameInfo = new GameInfo();
                gameInfo.gameId = coupon.gameId;
                PublicCache.getInstance().put(GameGiftListActivity.detailGameInfoKey, gameInfo);
                startActivity(new Intent(this, GameDetailActivityNew.class));
                break;
        }
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadCouponDetail();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... param) {
        loadCouponDetail();
    }

    @CallbackMethad(id = "receiveCoupon")
    private void onReceiveCoupon(Object... param) {
        // Redraws from the current coupon object without sending a request.
        bindCoupon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // When the activity is destroyed only to be recreated, the cached coupon is kept so that
        // onCreate can read it again.
        if (isFinishing()) PublicCache.getInstance().remove(couponInfoKey);
    }

    @Override
    public String getPageTitle() {
        return "优惠券详情页面";
    }
}
