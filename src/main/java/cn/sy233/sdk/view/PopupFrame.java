package cn.sy233.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtil;
import util.ResourceUtil;

/**
 * The frame of the game SDK's dialogs drawn in code: a card (id 3333, the content that
 * BaseDialogFragment sizes) holding the common header (back, title, close) and the dialog's body.
 */
class PopupFrame extends LinearLayout {

    protected final LinearLayout card;

    PopupFrame(Context context, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        card = new LinearLayout(context);
        card.setId(3333);
        card.setOrientation(VERTICAL);
        card.setBackgroundResource(ResourceUtil.getDrawableId(context, "sy233popup_bg"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dpToPx(context, 20f);
        params.setMargins(margin, margin, margin, margin);
        addView(card, params);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sy233activity_header"), card, true);
        TextView titleView = (TextView) card.findViewById(ResourceUtil.getId(context, "sy233title"));
        titleView.setText(title);
    }

    /** Adds the body below the header, dp high (match the card's width). */
    protected void addBody(View body, float heightDp) {
        card.addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), heightDp)));
    }
}
