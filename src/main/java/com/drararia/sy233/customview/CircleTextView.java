/*
 * A text view subclass that holds four Paint objects and a public mode field. Only the
 * constructors that receive layout attributes run initView, which gives the stroke and fill paints
 * a color and style.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleTextView extends android.support.v7.widget.AppCompatTextView {
    public int mode = 0;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint extraPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    public CircleTextView(Context context) {
        super(context);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setupStrokePaint();
        setupFillPaint();
        setupExtraPaint();
    }

    private void setupStrokePaint() {
        strokePaint.setStyle(Paint.Style.STROKE);
        // The color value is ARGB: 0xFF alpha (fully opaque) with only the blue channel set; the
        // fill paint below uses the same layout for opaque red.
        strokePaint.setColor(0xFF0000FF);
    }

    private void setupFillPaint() {
        fillPaint.setColor(0xFFFF0000);
        fillPaint.setAntiAlias(true);
    }

    private void setupExtraPaint() {
    }

}
