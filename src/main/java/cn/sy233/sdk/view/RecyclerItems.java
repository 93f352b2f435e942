/*
 * Builds the row in code and gives its three text views fixed ids. RecordViewHolder finds the
 * views again by those ids, so a holder made on a view without them holds nulls.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtil;

/**
 * A row of the transaction list: what it was and when on the left, the amount on the right.
 */
public class RecyclerItems extends LinearLayout {

    /**
     * The ids only need to differ within one row, because findViewById searches only the row's own
     * tree.
     */
    private static final int DESC_ID = 820;
    private static final int TIME_ID = 821;
    private static final int AMOUNT_ID = 822;

    public RecyclerItems(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dpToPx(context, 10f);
        setPadding(padding, padding, padding, padding);
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        TextView desc = TextViewFactory.createTextView(context, "", 15f);
        desc.setId(DESC_ID);
        TextView time = TextViewFactory.createTextView(context, "", 12f);
        time.setId(TIME_ID);
        // The time is drawn in the hint colour, below the description in the same left column.
        time.setTextColor(ColorRes.hint);
        left.addView(desc);
        left.addView(time);
        // Width 0 with weight 1 lets the left column take all the width the amount leaves. A long
        // description wraps rather than pushing the amount out of the row.
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView amount = TextViewFactory.createTextView(context, "", 16f);
        amount.setId(AMOUNT_ID);
        addView(amount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static class RecordViewHolder {
        public TextView descView;
        public TextView timeView;
        public TextView amountView;

        /**
         * findViewById returns null for any id the given row lacks.
         */
        public RecordViewHolder(View row) {
            descView = (TextView) row.findViewById(DESC_ID);
            timeView = (TextView) row.findViewById(TIME_ID);
            amountView = (TextView) row.findViewById(AMOUNT_ID);
        }
    }
}
