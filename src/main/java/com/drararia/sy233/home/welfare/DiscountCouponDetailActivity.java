/*
 * Shows the details of one coupon and lets the user receive it or open its game. The coupon comes
 * from the PublicCache entry "couponInfo" rather than from intent extras; it is drawn at once by
 * refreshView and then fetched again through WelfareRequester. A successful fetch replaces
 * couponModel and redraws the page. onNewIntent repeats the same read, draw and fetch, so a reused
 * instance shows the newly cached coupon. Login-state changes trigger a refetch, a "receiveCoupon"
 * event triggers a redraw, and the cache entry is removed when the page finishes.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.StringUtils;
import com.drararia.sy233.utils.TimeUtils;

import app.account.WelfareRequester;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

/**
 * 优惠券详情页面
 */
@ContentView(R.layout.activity_discount_coupon_detail)
public class DiscountCouponDetailActivity extends BaseActivity {
    /**
     * Key into PublicCache, not an Intent extra; a caller must store a CouponModel under it before
     * starting this page.
     */
    public static final String EXTRA_COUPON_INFO = "couponInfo";
    @ViewInject(R.id.iv_coupon_status)
    private ImageView statusImage;
    @ViewInject(R.id.tv_money)
    private TextView moneyText;
    @ViewInject(R.id.tv_coupon_name)
    private TextView couponNameText;
    @ViewInject(R.id.tv_limit_time)
    private TextView limitTimeText;
    @ViewInject(R.id.tv_limit_money)
    private TextView limitMoneyText;
    @ViewInject(R.id.fl_go_game)
    private FrameLayout goGameLayout;
    @ViewInject(R.id.iv_corner)
    private ImageView cornerImage;
    @ViewInject(R.id.tv_receive)
    private TextView receiveText;

    @ViewInject(R.id.tv_limit_money_1)
    private TextView limitMoneyText1;
    @ViewInject(R.id.tv_expireDate)
    private TextView expireDateText;
    @ViewInject(R.id.tv_range)
    private TextView rangeText;
    @ViewInject(R.id.tv_instructions)
    private TextView instructionsText;

    private String couponId;
    /**
     * Replaced wholesale by each successful fetch; every view in refreshView is drawn from it.
     */
    private CouponModel couponModel;

    /**
     * Fixed text placed into instructionsText on every refreshView.
     */
    public String couponRules = "1、下载优惠券适用的游戏，在游戏内充值即可自动抵扣；\n"
            + "2、每张优惠券只能使用一次，多张优惠券不可叠加使用；\n" + "3、请尽快使用优惠券，过期后无效；\n"
            + "4、最终解释权归示例平台所有。";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent for the reused instance.
        setIntent(intent);

        // Re-reads the cache because the caller stored a new coupon before sending this intent; a
        // missing entry would fail on the next line.
        couponModel = (CouponModel) PublicCache.getInstance().get(EXTRA_COUPON_INFO);
        couponId = couponModel.couponId;

        // 展示优惠券详情
        refreshView();
        // The spinner appears only when the cached model has an empty gameId; otherwise the cached
        // details stay visible while the fetch runs.
        if (TextUtils.isEmpty(couponModel.gameId)) {
            setSpinnerVisible(true);
        }
        loadCouponDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("优惠券详情", 1);
        initStateHelper();

        // The cast and field read expect a CouponModel to be present under this key.
        couponModel = (CouponModel) PublicCache.getInstance().get(EXTRA_COUPON_INFO);
        couponId = couponModel.couponId;

        // 展示优惠券详情
        refreshView();
        if (TextUtils.isEmpty(couponModel.gameId)) {
            setSpinnerVisible(true);
        }
        // The cached coupon is drawn first, so the page has content before the fetch returns.
        loadCouponDetail();
    }

    private void loadCouponDetail() {
        // Sends the stored couponId plus the record id of the current model, which may be the
        // fetched one after a success.
        WelfareRequester.getInstance(this).getCouponDetail(this, couponId, couponModel.couponRecordId, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onCouponLoaded(CouponModel coupon) {
        setSpinnerVisible(false);
        // couponId is not updated here, so later reloads keep asking for the coupon read from the
        // cache.
        couponModel = coupon;
        refreshView();
    }

    @CallbackMethad(id = "error")
    private void onLoadError(int hashCode, String errorMsg) {
        setSpinnerVisible(false);
        // The error view is shown even though the cached details were already drawn.
        showErrorState();
        showToast(errorMsg);
    }

    private void refreshView() {
        // A limitMoney of 0 or less means no minimum. For example, 0 gives "无金额限制", while 50 gives
        // "满" + formatMoney(50) + "元可用".
        moneyText.setText(StringUtils.formatMoney(couponModel.reducedMoney));
        limitMoneyText.setText(couponModel.limitMoney <= 0 ?
                "无金额限制" : "满" + StringUtils.formatMoney(couponModel.limitMoney) + "元可用");
        couponNameText.setText(couponModel.couponName);
        // A used coupon shows its usage time; an unused one shows its expiry time.
        if (couponModel.isUsed) {
            limitTimeText.setText(TimeUtils.formatDate(couponModel.usedTime)
                    + " 使用");
        } else {
            limitTimeText.setText("有效期至 "
                    + TimeUtils.formatDate(couponModel.limitTime));
        }

        // corner_2 marks coupons without a minimum spend and corner_1 marks those with one.
        cornerImage.setImageResource(couponModel.limitMoney <= 0 ?
                R.mipmap.corner_2 : R.mipmap.corner_1);
        // The tag is reset on every redraw, so it always holds the model currently shown.
        receiveText.setTag(couponModel);
        CouponHelper.bindStatus(this, receiveText, statusImage, couponModel);

        // Uses the same limitMoney <= 0 rule as above. For example, 0 gives "单笔游戏充值任意金额可用".
        limitMoneyText1.setText("单笔游戏充值" + (couponModel.limitMoney <= 0 ? "任意金额" : ("满" + StringUtils.formatMoney(couponModel.limitMoney) + "元"))
                + "可用");
        expireDateText.setText(TimeUtils.formatDate(couponModel.startTime) + " 至 "
                + TimeUtils.formatDate(couponModel.limitTime));
        rangeText.setText(couponModel.gameName);
        instructionsText.setText(couponRules);

        // The game link is hidden only when gameId equals "android"; an empty gameId still leaves
        // it visible.
        goGameLayout.setVisibility(android.text.TextUtils.equals(couponModel.gameId, "android") ? View.GONE : View.VISIBLE);
    }

    /**
     * 动作 领取/使用
     */
    @ViewClick(values = {R.id.tv_go_game, R.id.tv_receive})
    private void onActionClick(View clickView) {
        switch (clickView.getId()) {
            // 立即使用
            case R.id.tv_go_game:
            // Only gameId is set; the detail page gets it through the "DetailGameInfo" cache
            // entry, which must be stored before the activity starts.
            GameInfo gameInfo = new GameInfo();
            gameInfo.gameId = couponModel.gameId;
            PublicCache.getInstance().put("DetailGameInfo", gameInfo);
            Intent intent = new Intent(this, GameDetailActivityNew.class);
            startActivity(intent);
                break;
            // 领取
            case R.id.tv_receive:
                CouponHelper.receiveCoupon(this, couponModel);
                break;
            default:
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
    private void onLoginStateUpdated(Object... args) {
        // Refetches without a spinner, so the current details stay on screen.
        loadCouponDetail();
    }

    /**
     * 领取优惠券后刷新页面
     */
    @CallbackMethad(id = "receiveCoupon")
    private void onCouponReceived(Object... args) {
        // Redraws from the current couponModel without a network fetch.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // Clears the cache entry once the page finishes, so a later launch cannot show this
        // coupon; a page made again (a turn of the phone) reads it still.
        if (isFinishing()) PublicCache.getInstance().remove(EXTRA_COUPON_INFO);
    }

    @Override
    public String getPageTitle() {
        return "优惠券详情页面";
    }
}
