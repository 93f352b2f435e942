/*
 * Draws a progress gauge in one of two forms, chosen by the displayMode attribute. For "0" it
 * draws a 240° arc track, a sweep-gradient progress arc over it, and a centred value label
 * followed by "分". For any other value it draws a straight track with a solid progress line at
 * height lineY. Both forms read progressValue, which holds degrees of sweep for the arc and pixels
 * of length for the line. setProgress and animateProgress feed the arc form, while setProgressLine
 * and animateProgressLine convert a value against max into pixels for the line form; these setters
 * then request a redraw with postInvalidate.
 */
package com.drararia.sy233.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.drararia.sy233.R;

public class HalfCircleProgressView extends View {
    private int backgroundColor;
    private int progressColor;
    private int gradientStartColor;
    private int gradientEndColor;
    private int nameColor;
    private int strokeWidth;
    private int valueTextSize;
    private String displayMode = "0"; // 0 画扇形  1 线条
    private float progressValue = 0;
    private SweepGradient sweepGradient;
    private RectF arcBounds;
    private Paint textPaint, arcPaint;
    /**
     * Y coordinate of the line form in pixels from the view's top; the default of 0 centres the
     * stroke on the top edge.
     */
    private int lineY;
    private String name;
    /**
     * Upper bound used by setProgressLine and animateProgressLine; the arc form ignores it.
     */
    private int max;

    public HalfCircleProgressView(Context context) {
        this(context, null);
    }

    public HalfCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfCircleProgressView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index into the HalfCircleProgressView styleable, and a missing
        // attribute takes the default written beside it.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.HalfCircleProgressView, defStyleAttr, 0);
        this.backgroundColor = array.getColor(0,
                Color.argb(32, 10, 10, 10));
        this.progressColor = array.getColor(1,
                Color.BLUE);
        this.gradientStartColor = array.getColor(7, Color.parseColor("#21c3cc"));
        this.gradientEndColor = array.getColor(3, Color.parseColor("#32a2d5"));
        // The default stroke is 20dp in pixels; the stroke width also serves as the inset of the
        // arc box and the start of the line.
        this.strokeWidth = array.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        this.nameColor = array.getColor(9, Color.BLACK);
        // The +0.5 inside spToPx and this int cast together round to the nearest pixel: 12sp at
        // scaledDensity 2.0 gives 24.5, then 24.
        this.valueTextSize = array.getDimensionPixelSize(10, (int) spToPx(12));
        // Any string other than "0" selects the line form in onDraw; a missing attribute falls
        // back to the arc form.
        this.displayMode = array.getString(8);
        if (this.displayMode == null) {
            this.displayMode = "0";
        }
        this.max = array.getInt(4, 100);
        this.name = array.getString(5);
        this.lineY = array.getDimensionPixelSize(6, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        // Paints are built after the attributes are read because they copy strokeWidth and
        // nameColor.
        initPaints();
    }


    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each end by half the stroke, so both the track and the progress arc
        // end in rounded tips.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(nameColor);
        textPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Scales by the context's scaledDensity and adds 0.5 so that a later int cast rounds; the
     * returned float itself keeps the extra half.
     */
    private float spToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return dp * scale + 0.5f;
    }

    private int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * An EXACTLY or AT_MOST spec yields its full size, so wrap_content fills the space offered.
     * Only UNSPECIFIED falls back to at most 10px, and to 10 when the offered size is 0.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = Math.min(10, size);
                if (result == 0) {
                    result = 10;
                }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All geometry derives from the width, so nothing is drawn before layout gives one.
        if(getWidth()==0){
            return;
        }
        int left = strokeWidth;
        int top = strokeWidth;
        float right;
        // The gradient is built only once, so a later size change keeps the old center. The 90°
        // rotation puts its seam at the bottom, inside the arc's gap. The rotation pivot is the
        // gradient center.
        if (sweepGradient == null && getWidth() != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90.f, getWidth() * .5f, getWidth() * .5f);
            sweepGradient = new SweepGradient(getWidth() * .5f, getWidth() * .5f,
                    gradientStartColor,
                    gradientEndColor);
            sweepGradient.setLocalMatrix(matrix);
        }

        if (displayMode.equals("0")) {
            // The arc box is a square inset by strokeWidth and sized by the width alone, so the
            // view's height never shapes the arc.
            arcBounds = new RectF(left, top,
                    getWidth() - strokeWidth,
                    getWidth() - strokeWidth);

            arcPaint.setColor(backgroundColor);
            // Android angles start at three o'clock and grow clockwise, so -210° starts at the
            // lower left and a 240° sweep ends at the lower right, leaving a 120° gap at the
            // bottom.
            canvas.drawArc(arcBounds,
                    -210,
                    240,
                    false,
                    arcPaint);

            // Restores full opacity after the track colour, whose alpha may be low (the default
            // track colour has alpha 32), before the gradient shader paints the progress.
            arcPaint.setAlpha(255);
            arcPaint.setShader(sweepGradient);
            // progressValue is the sweep in degrees here; 240 fills the track, and larger values
            // run on into the bottom gap.
            canvas.drawArc(arcBounds,
                    -210,
                    progressValue,
                    false,
                    arcPaint);
            // The shader is cleared so the next track draw uses its plain colour.
            arcPaint.setShader(null);

            canvas.save();
            if (name != null) {
                // A blank name is replaced with "0" in the field itself, so getName returns "0"
                // afterwards.
                if (TextUtils.isEmpty(name.trim())) {
                    name = "0";
                }
                textPaint.setTextSize(valueTextSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The name is measured at valueTextSize and the suffix at 16sp, and their sum is
                // used to centre the pair.
                float nameWidth = textPaint.measureText(name);
                textPaint.setTextSize(spToPx(16));
                float width = nameWidth + textPaint.measureText("分");
                // Shifting left by half the combined width centres the pair: with nameWidth 30 and
                // a 16px suffix, width is 46, the name starts at centre − 23 and the suffix at
                // centre + 7. The baseline sits 0.15 × 46 ≈ 6.9px below the centre.
                canvas.translate(-width / 2, 0);
                textPaint.setTextSize(valueTextSize);
                canvas.drawText(name,
                        getWidth() / 2,
                        (float) (getWidth() / 2 + width * 0.15),
                        textPaint);
                textPaint.setTextSize(spToPx(16));
                canvas.drawText("分",
                        getWidth() / 2 + nameWidth,
                        (float) (getWidth() / 2 + width * 0.15),
                        textPaint);
            }
            canvas.restore();
        } else {
            // The track runs from x = strokeWidth to width − 2·strokeWidth, so its right inset is
            // twice the left.
            arcPaint.setColor(backgroundColor);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(strokeWidth, lineY, getWidth() - (strokeWidth * 2), lineY, arcPaint);

            arcPaint.setAlpha(255);

            arcPaint.setColor(progressColor);
            // progressValue is a pixel length from setProgressLine; adding strokeWidth back gives
            // the x where the line ends.
            right = progressValue + strokeWidth;
            canvas.drawLine(strokeWidth, lineY, right, lineY, arcPaint);
        }
    }

    /**
     * Maps value from 0..max onto the track length. With width 300, strokeWidth 10 and max 100,
     * total is 280, and a value of 50 gives 140 − 10 = 130, so onDraw ends the line at x = 140.
     * Results that would go negative become 1, and a max of 0 or less gives 0.
     */
    public void setProgressLine(float value) {
        if (value == 0) {
            this.progressValue = 0;
        } else {
            if (max <= 0) {
                this.progressValue = 0;
            } else {
                float percent = 1.0f / max;
                float total = (float) (getWidth() - strokeWidth * 2);
                this.progressValue = ((value * percent) * total) - strokeWidth;
                if (this.progressValue < 0) {
                    this.progressValue = 1;
                }
            }
        }
        postInvalidate();
    }

    public int getBackgroudColor() {
        return backgroundColor;
    }

    public void setArcBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        postInvalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        postInvalidate();
    }

    /**
     * This uses the current size. Before layout no gradient is kept, and onDraw builds it from
     * the stored colors.
     */
    public void setGradientColors(int startColor, int endColor) {
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
        Matrix matrix = new Matrix();
        matrix.setRotate(90.f, getWidth() * .5f, getWidth() * .5f);
        sweepGradient = new SweepGradient(getWidth() * .5f, getWidth() * .5f,
                startColor,
                endColor);
        sweepGradient.setLocalMatrix(matrix);
        if (getWidth() == 0) {
            sweepGradient = null;
        }

        postInvalidate();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
        textPaint.setColor(this.nameColor);
    }

    /**
     * Stores the value as given, which the arc form reads as degrees of sweep.
     */
    public void setProgress(float value) {
        this.progressValue = value;
        postInvalidate();
    }

    /**
     * Clamps the target to 0..max, animates from 0 to 100 times it and scales each frame back by
     * 0.01, so setProgressLine receives values rising from 0 to the target.
     */
    public void animateProgressLine(float progress, int timeMillis) {
        if (progress < 0) {
            progress = 0;
        }
        ValueAnimator animator = ObjectAnimator.ofFloat(0, 100 * (progress > max ? max : progress));
        animator.setDuration(timeMillis);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float result = (float) animation.getAnimatedValue() * .01f;
                setProgressLine(result);
            }
        });
        animator.start();
    }

    /**
     * Animates 0 to 100 × progress and multiplies each frame by 0.24, so the final sweep is 24 ×
     * progress degrees: a progress of 10 fills the 240° track and 5 fills half. No clamping is
     * applied here.
     */
    public void animateProgress(float progress, int timeMillis) {
        ValueAnimator animator = ObjectAnimator.ofFloat(0, 100 * progress);
        animator.setDuration(timeMillis);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float result = (float) animation.getAnimatedValue() * .24f;
                setProgress(result);
            }
        });
        animator.start();
    }
}
