/*
 * Holds the coupon receive logic shared by coupon views. bindStatus sets the button and status
 * icon from isUsed and isReceive, and receiveCoupon posts a signed receive request. On success the
 * server's coupon is copied into the shown object, marked received and broadcast as
 * "receiveCoupon" so registered pages can refresh; the caller's views are not rebound here.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;

import app.http.ApiResponse;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * 优惠券的领取：按钮和状态图标随领取状态显示，领取后通知所有页面（"receiveCoupon"）
 */
public class CouponHelper {

    /**
     * No instances; only the static methods are used.
     */
    private CouponHelper() {
    }

    /**
     * 已使用：隐藏按钮，显示已使用图标；已领取：按钮变灰不可点；否则可领取。
     */
    public static void bindStatus(BaseActivity activity, TextView receiveButton, ImageView statusView, CouponModel coupon) {
        // isUsed is tested first, so a used coupon shows the used icon even when it is also
        // received.
        if (coupon.isUsed) {
            receiveButton.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.mipmap.sy233used_tip);
        } else {
            receiveButton.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
            // Disabled once received, so a second tap on the button does nothing.
            receiveButton.setEnabled(!coupon.isReceive);
            receiveButton.setText(coupon.isReceive ? "已领取" : "领取");
        }
    }

    /**
     * 未登录先去登录；已领取的不再请求。
     */
    public static void receiveCoupon(final BaseActivity activity, final CouponModel coupon) {
        // When isStateShown is false, LoginActivity opens and no request is sent.
        if (!activity.isStateShown()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        // Guard for callers that ignore the disabled button; bindStatus disables it in the same
        // case.
        if (coupon.isReceive) {
            return;
        }
        new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl("http://api.example/app/game3rd/receiveCoupon")
                .setBody("http://api.example/app/game3rd/receiveCoupon")
                .putParam("couponId", coupon.couponId)
                .build()
                .enqueueTyped(new ResultListener() {
                    @Override
                    public void onResult(int status, String errorMsg) {
                        // On failure only the server's message is shown; the coupon is left
                        // unchanged.
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(int status, ApiResponse result) {
                        // parsedData holds a CouponModel because CouponModel.class is passed to
                        // enqueueTyped.
                        CouponModel received = (CouponModel) result.parsedData;
                        // Copies into the same object the list holds, so pages that rebind it show
                        // the new state.
                        coupon.setValues(received);
                        // Set after setValues, so the flag stays true even if the returned copy
                        // says otherwise.
                        coupon.isReceive = true;
                        Toast.makeText(activity, "领取成功", Toast.LENGTH_SHORT).show();
                        // Broadcast with the updated coupon as its argument, so every registered
                        // page with a "receiveCoupon" handler can update.
                        CallbackManager.getInstance().dispatch("receiveCoupon", null, true, coupon);
                    }
                }, CouponModel.class);
    }
}
