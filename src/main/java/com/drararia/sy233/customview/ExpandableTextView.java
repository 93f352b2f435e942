package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开收起的文本. Text of more than {@link #MAX_COLLAPSED_LINES} lines is first shown cut to
 * that many lines with a "全文" toggle below it; the toggle switches to the full text ("收起") and
 * back. Shorter text is shown whole and without the toggle. Reused rows call {@link #reset()}
 * before {@link #setText} so that each new text starts collapsed.
 */
public class ExpandableTextView extends LinearLayout {

    public static final int MAX_COLLAPSED_LINES = 4;
    private static final String TEXT_EXPAND = "全文";
    private static final String TEXT_COLLAPSE = "收起";

    private TextView contentView;
    private TextView toggleView;
    private boolean collapsed = true;
    /**
     * Set when the text or state changed, so the next measure counts the lines again.
     */
    private boolean relayout = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleView.setTextColor(Color.parseColor("#21c3cc"));
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the view in its first state: collapsed, the toggle hidden until the text needs it.
     */
    public void init() {
        resetState();
    }

    public void reset() {
        resetState();
    }

    public void resetState() {
        collapsed = true;
        relayout = true;
        toggleView.setVisibility(GONE);
        requestLayout();
    }

    public void setText(CharSequence text) {
        relayout = true;
        contentView.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        return contentView.getText();
    }

    public void toggle() {
        collapsed = !collapsed;
        relayout = true;
        requestLayout();
    }

    public void setTextContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setCollapseExpandTextColor(int color) {
        toggleView.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the full text first to learn how many lines it takes.
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            contentView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        toggleView.setText(collapsed ? TEXT_EXPAND : TEXT_COLLAPSE);
        toggleView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
