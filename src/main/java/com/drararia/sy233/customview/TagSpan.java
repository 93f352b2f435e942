/*
 * Draws a rounded label inline in place of the characters it covers. getSize reserves the label
 * width plus a trailing gap, and draw fills that room at the same 80% text size, so the two must
 * measure alike.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A small label drawn in place of the character it covers (the titles put a space there for each
 * label): the text in white on a rounded box of the given colour resource, followed by a gap.
 */
public class TagSpan extends ReplacementSpan {

    private final int color;
    private final String text;
    private final float density;

    public TagSpan(Context context, int colorRes, String text) {
        this.color = context.getResources().getColor(colorRes);
        this.text = text;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sizes scale with screen density: at density 2 the padding is 6 px and the gap 8 px.
     */
    private float padding() {
        return 3 * density;
    }

    private float gap() {
        return 4 * density;
    }

    private float tagTextSize(Paint paint) {
        return paint.getTextSize() * 0.8f;
    }

    @Override
    public int getSize(Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        // A copy, so the smaller text size does not leak into the paint that the rest of the line
        // uses.
        Paint tagPaint = new Paint(paint);
        tagPaint.setTextSize(tagTextSize(paint));
        // E.g. at density 2, with label text measuring 40 px, this reserves 40 + 12 + 8 = 60 px.
        return Math.round(tagPaint.measureText(text) + 2 * padding() + gap());
    }

    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint tagPaint = new Paint(paint);
        tagPaint.setTextSize(tagTextSize(paint));
        // The gap is left out here, so it stays blank to the right of the box.
        float width = tagPaint.measureText(text) + 2 * padding();
        Paint.FontMetrics metrics = tagPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float centre = (top + bottom) / 2f;
        RectF box = new RectF(x, centre - textHeight / 2f - padding() / 2f,
                x + width, centre + textHeight / 2f + padding() / 2f);

        tagPaint.setColor(color);
        tagPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(box, 2 * density, 2 * density, tagPaint);

        tagPaint.setColor(0xffffffff);
        // Ascent is negative, so this baseline centres the text vertically on the box.
        float baseline = centre - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, x + padding(), baseline, tagPaint);
    }
}
