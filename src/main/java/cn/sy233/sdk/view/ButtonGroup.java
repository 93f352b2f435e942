/*
 * Builds one TextView per preset amount in rows of three, each tagged with its index. A tap goes
 * through onClick to check, which stores the index, repaints every button and tells the listener.
 * checkedId is the only selection state, and paint reads it to fill the checked button and outline
 * the rest. clearSelection resets it without telling the listener.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtil;

/**
 * The preset amounts of the charge dialog (ColorRes.AMOUNTS), three to a row; one at a time is
 * checked, and the listener hears its index.
 */
public class ButtonGroup extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ButtonGroup group, int checkedId);
    }

    private static final int PER_ROW = 3;
    /**
     * One button per amount, so adding an amount to ColorRes.AMOUNTS adds a button; the six
     * amounts give two full rows.
     */
    private final TextView[] buttons = new TextView[ColorRes.AMOUNTS.length];
    /**
     * -1 means nothing is checked: paint matches no index, so every button is drawn unchecked.
     */
    private int checkedId = -1;
    private OnCheckedChangeListener listener;

    public ButtonGroup(Context context) {
        this(context, null);
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int margin = DensityUtil.dpToPx(context, 5f);
        LinearLayout row = null;
        for (int i = 0; i < buttons.length; i++) {
            // A new row starts at indices 0, 3, 6...; with six amounts, 0–2 go in the first row
            // and 3–5 in the second. Index 0 always starts a row, so row is never null at addView.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView button = new TextView(context);
            button.setText(ColorRes.AMOUNTS[i] + "元");
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16f);
            // The index stored here is what onClick reads back to check this button.
            button.setTag(i);
            button.setOnClickListener(this);
            // Width 0 with weight 1 makes the buttons share the row's width equally; a row with
            // fewer than three buttons would let each grow wider.
            LayoutParams params = new LayoutParams(0, DensityUtil.dpToPx(context, 40f), 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
            buttons[i] = button;
        }
        paint();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int index) {
        checkedId = index;
        paint();
        // A negative index only clears, like clearSelection, without a callback. Checking the
        // already checked index calls the listener again.
        if (listener != null && index >= 0) {
            listener.onCheckedChanged(this, index);
        }
    }

    public void clearSelection() {
        checkedId = -1;
        paint();
    }

    @Override
    public void onClick(View v) {
        check((Integer) v.getTag());
    }

    private void paint() {
        int stroke = DensityUtil.dpToPx(getContext(), 1f);
        for (int i = 0; i < buttons.length; i++) {
            boolean checked = i == checkedId;
            // Each button gets its own drawable on every repaint. The border is always primary; a
            // checked button is filled primary with light text, the others light with primary
            // text.
            GradientDrawable background = new GradientDrawable();
            background.setStroke(stroke, ColorRes.primary);
            background.setCornerRadius(DensityUtil.dpToPx(getContext(), 3f));
            background.setColor(checked ? ColorRes.primary : ColorRes.light);
            buttons[i].setBackgroundDrawable(background);
            buttons[i].setTextColor(checked ? ColorRes.light : ColorRes.primary);
        }
    }
}
