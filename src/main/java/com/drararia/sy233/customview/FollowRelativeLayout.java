/*
 * Keeps a title, a subtitle and an action group on one row by limiting the title's width when all
 * three would not fit. It expects exactly these three children in this order, read by index after
 * inflation. onMeasure measures once with the title at wrap content and, on overflow, sets the
 * title to the space left and measures again.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.Logger;

public class FollowRelativeLayout extends RelativeLayout {

    private TextView titleView;
    private TextView subtitleView;
    private RelativeLayout actionLayout;

    public FollowRelativeLayout(Context context) {
        super(context);
    }

    public FollowRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) getChildAt(0);
        subtitleView = (TextView) getChildAt(1);
        actionLayout = (RelativeLayout) getChildAt(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
        if (titleParams != null) {
            // Reset to wrap content on every pass, so a width limited earlier is dropped when more
            // room appears.
            titleParams.width = LayoutParams.WRAP_CONTENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 55dp of the row is held back from the title and its neighbours, and each visible
        // neighbour costs a further 5dp gap; gone ones cost nothing.
        int totalWidth = getMeasuredWidth() - DensityUtils.dip2px(getContext(), 55);
        int titleWidth = titleView.getMeasuredWidth();
        int extraWidth = subtitleView.getVisibility() != GONE ? (subtitleView.getMeasuredWidth() + DensityUtils.dip2px(getContext(), 5)) : 0;
        extraWidth += actionLayout.getVisibility() != GONE ? actionLayout.getMeasuredWidth() + DensityUtils.dip2px(getContext(), 5) : 0;
        // Example at density 3: width 1080 leaves 915. Subtitle 200 and action 150 cost 380 with
        // gaps, so a 600px title overflows and is limited to 535. The children are then measured
        // again at the new width.
        if ((titleWidth + extraWidth) > totalWidth) {
            int diff = totalWidth - extraWidth;
            Logger.d("dv:" + diff);
            LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = diff;
                Logger.d("shezhi dv:" + diff);
                // The second measure applies the limited width; when the title has no layout
                // params, the first measure stands.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }
}
