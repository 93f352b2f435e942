/*
 * Decides what a tap on a gift button does and keeps gift buttons and the open gift dialog in step
 * with the model. handleReceive branches on login state, whether the gift was already received,
 * the remaining stock and the game's install state. Only the last branch calls the server; on
 * success it updates the shared GiftModel in place, broadcasts "receiveGift" and opens the code
 * dialog. The latest GiftDialog is held weakly in a static field, so refreshGiftDialog can update
 * or close it when download state changes without keeping it alive. The two button helpers map the
 * same model fields to a label, colour and background.
 */
package com.drararia.sy233.home.welfare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftCode;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.usercenter.LoginActivity;

public class GiftReceiver {

    /**
     * Only the most recent dialog is remembered, because each new dialog overwrites this
     * reference.
     */
    private static WeakReference<GiftDialog> dialogRef;

    /**
     * When isStateShown is false, the user is asked to log in and no gift logic runs.
     */
    public static void handleReceive(final BaseActivity activity, final GameInfo info, final GiftModel model) {
        if (activity.isStateShown()) {
            // The dialog copies the code while it is built, so its title only confirms the copy.
            if (model.isReceive) {//已领取了礼包，显示复制成功的提示，并让其玩家游戏
                GiftDialog dialog = new GiftDialog(activity, "激活码复制成功", "", info, model);
                dialogRef = new WeakReference<GiftDialog>(dialog);
                dialog.show();
            } else if (model.giftRemain > 0) {//有礼包可以领取，判断其游戏状态是否需要立即安装的
                // Unless the game is in one of these three states, the gift is not requested;
                // instead the dialog shows the game card so the user installs first.
                if (info.state != 20181123
                        && info.state != 202
                        && info.state != 204) {
                    GiftDialog dialog = new GiftDialog(activity, "安装游戏，领取礼包", "", info, model);
                    dialogRef = new WeakReference<GiftDialog>(dialog);
                    dialog.show();
                } else {//直接领取礼包，成功则弹出激活码，不成功则弹出失败的提示
                    activity.showLoadingDialog("正在领取");
                    // Cancels any earlier request with the same tag before a new one, so repeated
                    // taps do not send parallel claims.
                    HttpClient2.getInstance().cancelByTag("http://api.example/app/game/giftreceive");
                    HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned()
                            .setUrl("http://api.example/app/game/giftreceive").setBody((Object) "http://api.example/app/game/giftreceive");
                    builder.putParam("giftId", (Object) model.giftId);
                    builder.putParam("appKey", (Object) info.appKey);
                    builder.build().enqueueTyped(new ResultListener() {
                        @Override
                        public void onResult(int errorCode, String errorMsg) {
                            // On failure, the loading dialog is closed and the server's message is
                            // shown as a toast.
                            activity.dismissLoadingDialog();
                            activity.showToast(errorMsg);
                        }

                        @Override
                        public void onResult(int errorCode, ApiResponse parsedData) {
                            activity.dismissLoadingDialog();
                            // The cast holds because GiftCode.class is passed as the response
                            // type.
                            GiftCode code = (GiftCode) parsedData.parsedData;
                            // Mutates the caller's model, so every list holding the same object
                            // sees the change; for example, giftRemain goes from 5 to 4. The
                            // broadcast lets other registered screens redraw.
                            model.isReceive = true;
                            model.giftCode = code.giftCode;
                            model.giftRemain--;
                            CallbackManager.getInstance().notifyCallback("receiveGift", true, model);
                            // The model is now marked received, so the dialog shows the code row
                            // and copies the code while it is built, which matches the tip text.
                            GiftDialog dialog = new GiftDialog(activity, "领取成功，请尽快使用", "已复制激活码，进入游戏可直接粘贴", info, model);
                            dialogRef = new WeakReference<GiftDialog>(dialog);
                            dialog.show();
                        }
                    }, GiftCode.class);

                }

            } else {
                // Reached when giftRemain is zero or negative.
                activity.showToast("您来晚了一步，此礼包已领完");
            }
        } else {
            DialogUtils.showConfirmDialog(activity, "需要登录账号才能领取礼包", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only button index 0, as reported by DialogUtils.showConfirmDialog, opens the
                    // login screen; any other button just closes the prompt.
                    if (i == 0) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            }).show();
        }
    }

    /**
     * Three labels: received shows use, no stock shows sold out, and anything else shows claim.
     * The view stays enabled in all three cases.
     */
    public static void setUseButtonState(Context context, TextView tv_gift_use, GiftModel model) {//已领取的礼包按钮显示使用
        if (model.isReceive) {
            tv_gift_use.setEnabled(true);
            tv_gift_use.setText("使用");
            tv_gift_use.setTextColor(context.getResources().getColor(R.color.yellow));
            tv_gift_use.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_use_bg));
        } else {
            if (model.giftRemain <= 0) {
                tv_gift_use.setEnabled(true);
                tv_gift_use.setText("已领完");
                tv_gift_use.setTextColor(context.getResources().getColor(R.color.white));
                tv_gift_use.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_over_bg));
            } else {
                tv_gift_use.setEnabled(true);
                tv_gift_use.setText("领取");
                tv_gift_use.setTextColor(context.getResources().getColor(R.color.white));
                tv_gift_use.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_bg));
            }
        }
    }

    /**
     * Same mapping as setUseButtonState, except that a received gift is shown disabled with the
     * sold-out background.
     */
    public static void setReceivedButtonState(Context context, TextView bt_received, GiftModel model) {
        if (model.isReceive) {
            bt_received.setEnabled(false);
            bt_received.setText("已领取");
            bt_received.setTextColor(context.getResources().getColor(R.color.white));
            bt_received.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_over_bg));
        } else {
            if (model.giftRemain <= 0) {
                bt_received.setEnabled(true);
                bt_received.setText("已领完");
                bt_received.setTextColor(context.getResources().getColor(R.color.white));
                bt_received.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_over_bg));
            } else {
                bt_received.setEnabled(true);
                bt_received.setText("领取");
                bt_received.setTextColor(context.getResources().getColor(R.color.white));
                bt_received.setBackground(context.getResources().getDrawable(R.drawable.bt_gift_receive_bg));
            }
        }

    }

    /**
     * Does nothing unless the remembered dialog is still alive, is showing and belongs to the same
     * gameId. It then redraws the button and closes the dialog for state 200 or 202.
     */
    public static void refreshGiftDialog(Context context, GameInfo info) {
        GiftDialog dialog = dialogRef != null ? dialogRef.get() : null;
        // info.gameId must be non-null, because equals is called on it.
        if (dialog != null && dialog.isShowing() && info.gameId.equals(dialog.gameId)) {
            GameButtonHelper.updateStateText(context, info, dialog.holder);
            if (info.state == 200 || info.state == 202) {
                dialog.dismiss();
            }
        }
    }
}
