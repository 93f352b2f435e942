package com.drararia.sy233.home.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GiftCode;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.welfare.GiftReceiver;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * The claim button of a gift in a game's gift list and on its detail page: its state, and the
 * claim itself by the game's app key (the code is copied once it is had).
 */
public class GiftViewBinder {

    private static final String RECEIVE_URL = "http://api.example/app/game/giftreceive";

    private GiftViewBinder() {
    }

    /**
     * 使用 / 已领完 / 领取, as {@link GiftReceiver#setUseButtonState}.
     */
    public static void bind(Context context, TextView button, GiftModel gift) {
        GiftReceiver.setUseButtonState(context, button, gift);
    }

    /**
     * Logged out: asks to log in. A received gift copies its code again; a gift with none left
     * says so; otherwise the code is claimed, copied, and every screen hears "receiveGift".
     */
    public static void receive(final BaseActivity activity, String appKey, final GiftModel gift) {
        if (!activity.isStateShown()) {
            DialogUtils.showConfirmDialog(activity, "需要登录账号才能领取礼包", "", "关闭", "立即登录", true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }
                        }
                    }).show();
            return;
        }
        if (gift.isReceive) {
            copyCode(activity, gift.giftCode);
            activity.showToast("激活码复制成功");
            return;
        }
        if (gift.giftRemain <= 0) {
            activity.showToast("您来晚了一步，此礼包已领完");
            return;
        }
        activity.showLoadingDialog("正在领取");
        HttpClient2.getInstance().cancelByTag(RECEIVE_URL);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(RECEIVE_URL).setBody(RECEIVE_URL);
        builder.putParam("giftId", gift.giftId);
        builder.putParam("appKey", appKey);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                activity.dismissLoadingDialog();
                activity.showToast(msg);
            }

            @Override
            public void onResult(int code, ApiResponse resp) {
                activity.dismissLoadingDialog();
                GiftCode giftCode = (GiftCode) resp.parsedData;
                gift.isReceive = true;
                gift.giftCode = giftCode.giftCode;
                gift.giftRemain--;
                copyCode(activity, gift.giftCode);
                activity.showToast("领取成功，已复制激活码");
                CallbackManager.getInstance().notifyCallback("receiveGift", true, gift);
            }
        }, GiftCode.class);
    }

    private static void copyCode(Context context, String code) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("礼包", code));
    }
}
