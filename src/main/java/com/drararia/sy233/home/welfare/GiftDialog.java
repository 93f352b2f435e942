/*
 * Builds a gift-pack dialog for one game and keeps it with the view holder of its download button.
 * The constructor inflates a layout and fills it from a GameInfo and a GiftModel. It then stores
 * the Dialog and the holder so GiftReceiver.refreshGiftDialog can later redraw or close it. The
 * model's isReceive flag decides which section shows: the gift-code row, which copies the code on
 * tap, or the game card. Building a dialog for a received gift also copies the code to the
 * clipboard, so creating it doubles as the copy action.
 */
package com.drararia.sy233.home.welfare;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.goods.GameListAdapter;

import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.utils.ImageLoader;

public class GiftDialog {

    /**
     * Set once by the constructor; show, dismiss and isShowing each check it for null before use.
     */
    public Dialog dialog;

    /**
     * Codes passed to the optional listener: positive for the download button and negative for
     * cancel. They differ from DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE (-1 and -2), so
     * callers must compare against these constants.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    /**
     * Wraps the whole dialog view so GameButtonHelper.updateStateText can redraw the download
     * button, both here and when GiftReceiver refreshes the dialog.
     */
    public GameListAdapter.GameItemViewHolder holder;

    /**
     * Copied from the GameInfo so refreshGiftDialog can ignore state updates that belong to other
     * games.
     */
    public String gameId;

    /**
     * Always builds a dialog that closes on an outside touch and has no button listener; nothing
     * is shown until show() is called.
     */
    public GiftDialog(final BaseActivity activity, String title, String tipText, final GameInfo info, final GiftModel model) {
        gameId = info.gameId;
        dialog = createDialog(activity, title, tipText, info, model, true, null);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * A null or empty title or tip hides its TextView instead of leaving a blank row. A non-null
     * listener is told which button was tapped.
     */
    public Dialog createDialog(final BaseActivity activity, String title, String tipText, final GameInfo info, final GiftModel model, boolean cancelable, final DialogInterface.OnClickListener listener) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.custom_gift_dialog, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText(tipText);
        tv_tip.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);

        TextView tv_gift_code = view.findViewById(R.id.tv_gift_code);
        LinearLayout ll_gift_code = view.findViewById(R.id.ll_gift_code);
        LinearLayout ll_game_info = view.findViewById(R.id.ll_game_info);
        ImageView iv_game_icon = view.findViewById(R.id.iv_game_icon);
        TextView tv_game_name = view.findViewById(R.id.tv_game_name);
        TextView tv_discount = view.findViewById(R.id.tv_discount);
        MyRatingBar ratingBar = view.findViewById(R.id.rb_star);
        TextView tv_size_and_downcount = view.findViewById(R.id.tv_size_and_downcount);
        TextView tv_desc_short = view.findViewById(R.id.tv_desc_short);

        // Exactly one of the two sections is visible: a received gift shows its code, any other
        // gift shows the game card so the user can install first.
        ll_gift_code.setVisibility(model.isReceive ? View.VISIBLE : View.GONE);
        ll_game_info.setVisibility(model.isReceive ? View.GONE : View.VISIBLE);

        tv_gift_code.setText(model.giftCode);


        tv_game_name.setText(info.gameName);
        GameButtonHelper.setDiscountText(tv_discount, tv_discount, info, 4);
        // The score is halved for the star bar, so a score of 8.6 fills 4.3 stars.
        ratingBar.setStarRating((float) info.gameScore * 0.5f);
        // A score of exactly zero counts as unrated: the stars are hidden and the text below shows
        // the placeholder instead of the orange score.
        ratingBar.setVisibility(Double.compare(info.gameScore, 0) == 0 ? View.GONE : View.VISIBLE);
        tv_size_and_downcount.setText(Html.fromHtml(Double.compare(info.gameScore, 0) == 0 ? "暂无评分" : "<font color='#ffac61'>" + (info.gameScore) + "分</font>"));
        tv_desc_short.setText(info.gameDescShort);
        ImageLoader.getDefaultRequest(activity)
                .load(info.gameIcon)
                .into(iv_game_icon);

        // The holder is built from the full dialog view, and the button text is set once from the
        // game's current state.
        holder = new GameListAdapter.GameItemViewHolder(view);
        GameButtonHelper.updateStateText(activity, info, holder);//刷新按钮状态

        // The dialog is created before the click handlers so they can capture it and dismiss it.
        final Dialog createdDialog = new Dialog(activity, R.style.loading_dialog);

        TextView bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createdDialog.dismiss();
                if (listener != null) {
                    listener.onClick(createdDialog, BUTTON_NEGATIVE);
                }
            }
        });

        TextView bt_download = view.findViewById(R.id.bt_download);
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three state values close the dialog on a download tap. In any other
                // state the dialog stays open while GameButtonHelper handles the click, so its
                // button can be refreshed in place.
                if (info.state == 20181123
                        || info.state == 200
                        || info.state == 202) {
                    createdDialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(createdDialog, BUTTON_POSITIVE);
                }
                GameButtonHelper.onButtonClick(activity, info, activity.getPageTitle());
            }
        });

        ll_gift_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Tapping the code row copies the code again and confirms with a toast.
                cmb.setPrimaryClip(ClipData.newPlainText("礼包", model.giftCode));
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        // Copies the code with no toast; callers show a title or tip that says the code was
        // copied.
        if (model.isReceive) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("礼包", model.giftCode));
        }
        // The cancelable flag only controls cancelling by an outside touch.
        createdDialog.setCanceledOnTouchOutside(cancelable);
        createdDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createdDialog;

    }


}
