/*
 * Draws a dashed line along the top edge when the view is wider than tall, and down the left edge
 * otherwise. The default is a 1dp grey stroke with 7dp dashes and 3dp gaps. setLineColor and
 * setLineStyle change the paint's colour, width and dash pattern, then redraw.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtils;

/**
 * 虚线View
 */
public class ImaginaryLineView extends View {

  private Context context;
  private int viewWidth;
  private int viewHeight;
  private Path path;
  private Paint linePaint;
  //默认线条颜色
  private int defaultColor = 0xffE4E4E4;
  //线条粗细
  private int strokeWidth;
  //虚线的间隔和点的长度
  private float[] dashIntervals;
  private PathEffect dashEffect;

  public ImaginaryLineView(Context context) {
    this(context, null);
  }

  public ImaginaryLineView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ImaginaryLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
  }

  /**
   * The sizes are kept for onDraw; until the first size change both are 0, and the vertical branch
   * is taken.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
  }

  private void init() {
    //默认粗细
    strokeWidth = DensityUtils.dpToPx(context, 1);
    //默认间距
    dashIntervals = new float[] { DensityUtils.dpToPx(context, 7),
        DensityUtils.dpToPx(context, 3) };

    path = new Path();
    linePaint = new Paint();
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(defaultColor);
    linePaint.setStrokeWidth(strokeWidth);
    dashEffect = new DashPathEffect(dashIntervals, 0);
  }

  public void setLineColor(int color) {
    // A colour of 0 maps to the default grey, so fully transparent black cannot be set this way.
    if (color == 0) {
      color = defaultColor;
    }
    linePaint.setColor(color);
    invalidate();
  }

  public void setLineStyle(int color, float strokeWidth, float[] dashIntervals) {
    if (color == 0) {
      color = defaultColor;
    }
    // strokeWidth is given in dp, and 0 keeps the 1dp default. Neither this value nor the dash
    // array is written back to the fields, so a later call with 0 or null returns to the defaults
    // rather than to the last style.
    if (strokeWidth == 0) {
      strokeWidth = this.strokeWidth;
    } else {
      strokeWidth = DensityUtils.dpToPx(context, strokeWidth);
    }
    if (dashIntervals == null) {
      dashIntervals = this.dashIntervals;
    }

    dashEffect = new DashPathEffect(dashIntervals, 0);
    linePaint.setStrokeWidth(strokeWidth);
    linePaint.setColor(color);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The line is stroked centred on the edge at y = 0 or x = 0.
    path.moveTo(0, 0);
    if (viewWidth > viewHeight) {
      path.lineTo(viewWidth, 0);
    } else {
      //竖线
      path.lineTo(0, viewHeight);
    }
    // The dash effect is set on the paint at draw time, which is how a pattern from setLineStyle
    // takes effect.
    linePaint.setPathEffect(dashEffect);

    canvas.drawPath(path, linePaint);
  }
}
