/*
 * Measures itself to fit a ring of the given radius plus the wider stroke and the padding, then
 * draws a full track circle and, over it, an arc from the top clockwise for progress / max.
 * ProgressBar's own drawing is not called, so only the ring is shown.
 */
package com.drararia.custom_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.drararia.custom_library.R;

/**
 * A ring progress: the whole ring in the default colour, and from the top clockwise the part
 * progress / max in the reached colour.
 */
public class CustomCircleProgress extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int defaultColor = Color.LTGRAY;
    private int reachedColor = Color.RED;
    private int defaultHeight;
    private int reachedHeight;
    private int radius;

    public CustomCircleProgress(Context context) {
        this(context, null);
    }

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults in pixels, set before reading attributes so each attribute falls back to them.
        defaultHeight = dp(2);
        reachedHeight = dp(2);
        radius = dp(15);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgress);
        radius = a.getDimensionPixelSize(R.styleable.CustomCircleProgress_circle_radius, radius);
        defaultColor = a.getColor(R.styleable.CustomCircleProgress_progress_default_color, defaultColor);
        defaultHeight = a.getDimensionPixelSize(R.styleable.CustomCircleProgress_progress_default_height, defaultHeight);
        reachedColor = a.getColor(R.styleable.CustomCircleProgress_progress_reached_color, reachedColor);
        reachedHeight = a.getDimensionPixelSize(R.styleable.CustomCircleProgress_progress_reached_height, reachedHeight);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The ring's colour and the colour of its reached part.
     */
    public void setColors(int defaultColor, int reachedColor) {
        this.defaultColor = defaultColor;
        this.reachedColor = reachedColor;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wider stroke decides the size, since either stroke reaches half its width outside
        // the ring's path.
        int stroke = Math.max(defaultHeight, reachedHeight);
        // Radius 30px with a 4px stroke gives 64, before padding.
        int size = radius * 2 + stroke;
        // resolveSize keeps an exact spec and caps the wish at an AT_MOST limit.
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int stroke = Math.max(defaultHeight, reachedHeight);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius shrinks to fit a smaller view: content 50x60 with stroke 4 gives min(30, 23)
        // = 23.
        float r = Math.min(radius, (Math.min(width, height) - stroke) / 2f);
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        // The track is always a full circle; the reached arc is drawn over it.
        paint.setColor(defaultColor);
        paint.setStrokeWidth(defaultHeight);
        canvas.drawCircle(cx, cy, r, paint);

        int max = getMax();
        // A max of zero would divide by zero, so no arc is drawn.
        if (max > 0) {
            // Progress 25 of 100 gives 90 degrees; start -90 is the top, since angles run
            // clockwise from the right.
            float sweep = 360f * getProgress() / max;
            paint.setColor(reachedColor);
            paint.setStrokeWidth(reachedHeight);
            canvas.drawArc(oval, -90, sweep, false, paint);
        }
    }

    private int dp(float value) {
        // The cast truncates, so 1.5px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
