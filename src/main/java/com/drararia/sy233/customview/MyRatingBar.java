/*
 * Draws a row or column of star bitmaps for a rating. Whole stars use the fill image, the rest use
 * the empty image, and the fractional part is a slice of the fill image laid over the first empty
 * star. Both images are decoded and scaled to starWidth × starHeight in the constructor, then
 * wrapped in drawables that onDraw places one after another with starSpacing between them. When
 * indicatorOnly is false, a tap sets a whole-number rating from its x position, and setStarRating
 * stores it and redraws.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drararia.sy233.R;
import app.graphics.DrawableTintUtils;

/**
 * 自定义星级评分View
 */
public class MyRatingBar extends View {

  /**
   * Values of orientation; onDraw and onMeasure treat any value other than HORIZONTAL as vertical.
   */
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;

  private int starCount;
  /**
   * May hold a fraction: its integer part counts the filled stars, and the remainder sets the
   * width of the slice.
   */
  private float starRating;
  private Bitmap fillBitmap;
  private Bitmap emptyBitmap;
  /**
   * Target star size in pixels. If either is 0, the bitmaps keep their decoded size, while touch
   * handling and measuring still use these values.
   */
  private int starWidth;
  private int starHeight;
  private int orientation; //默认水平排列
  private int starSpacing; //星星之间的间距
  private boolean indicatorOnly;
  private Context context;
  private BitmapDrawable emptyDrawable;
  private BitmapDrawable fillDrawable;

  private Paint bitmapPaint = new Paint();

  public MyRatingBar(Context context, AttributeSet attrs) {

    this(context, attrs, 0);
  }

  public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar, defStyle, 0);
    starSpacing = a.getDimensionPixelSize(0, 0);
    // The star size is read before the bitmaps are decoded because scaleBitmap depends on it.
    starWidth = a.getDimensionPixelSize(8, 0);
    starHeight = a.getDimensionPixelSize(1, 0);
    starCount = a.getInt(4, 0);
    starRating = a.getFloat(6, 0f);
    // Stars are display-only unless the attribute sets this to false.
    indicatorOnly = a.getBoolean(3, true);
    fillBitmap = BitmapFactory.decodeResource(context.getResources(), a.getResourceId(7, 0));
    fillBitmap = scaleBitmap(fillBitmap);
    emptyBitmap = BitmapFactory.decodeResource(context.getResources(), a.getResourceId(2, 0));
    emptyBitmap = scaleBitmap(emptyBitmap);
    orientation = a.getInt(5, 0);
    emptyDrawable = new BitmapDrawable(emptyBitmap);
    fillDrawable = new BitmapDrawable(fillBitmap);

    a.recycle();
  }

  public void setStarTrans(int alpha) {
    DrawableTintUtils.setTint(emptyDrawable, alpha);
    DrawableTintUtils.setTint(fillDrawable, alpha);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // With rating 3.6 of 5, 40px stars and spacing 10, filled stars go at x 0, 50 and 100 and
    // empty ones at 150 and 200. Then 24px of the filled bitmap is drawn over the star at 150.
    // Stars run along x (along y when vertical) from the top-left, without padding.
    if (emptyBitmap != null && fillBitmap != null) {
      //绘画实心星星
      int fillStarCount = (int) starRating;
      //底下还有多少星星需要填充背景的
      int emptyStarCount = starCount - fillStarCount;
      //开始填充实心星星
      int left = 0;
      for (int i = 1; i <= fillStarCount; i++) {
        if (orientation == HORIZONTAL) {
          fillDrawable.setBounds(left, 0, left + fillBitmap.getWidth(), fillBitmap.getHeight());
          left = left + starSpacing + fillBitmap.getWidth();
        } else {
          fillDrawable.setBounds(0, left, fillBitmap.getWidth(), left + fillBitmap.getHeight());
          left = left + starSpacing + fillBitmap.getHeight();
        }
        fillDrawable.draw(canvas);
      }

      //开始填充空洞星星
      int emptyLeft = left;
      for (int i = 1; i <= emptyStarCount; i++) {
        if (orientation == HORIZONTAL) {
          emptyDrawable.setBounds(emptyLeft, 0, emptyLeft + emptyBitmap.getWidth(), emptyBitmap.getHeight());
          emptyLeft = emptyLeft + starSpacing + emptyBitmap.getWidth();
        } else {
          emptyDrawable.setBounds(0, emptyLeft, emptyBitmap.getWidth(), emptyLeft + emptyBitmap.getHeight());
          emptyLeft = emptyLeft + starSpacing + emptyBitmap.getHeight();
        }
        emptyDrawable.draw(canvas);
      }

      //截取部分画上去
      int cutWidth = (int) ((starRating - fillStarCount) * emptyBitmap.getWidth());
      // A whole-number rating gives a cutWidth of 0, so the slice is empty. The slice is cut
      // across the width even in vertical layout.
      Rect src = new Rect(0, 0, cutWidth, emptyBitmap.getHeight());
      // left still points just past the last filled star, which is where the first empty star was
      // drawn.
      Rect dst = orientation == HORIZONTAL
          ? new Rect(left, 0, left + cutWidth, emptyBitmap.getHeight())
          : new Rect(0, left, cutWidth, left + emptyBitmap.getHeight());
      canvas.drawBitmap(fillBitmap, src, dst, bitmapPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (!indicatorOnly) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          //处理手动设置星星
          int needStarW = starCount * (starWidth + starSpacing) - starSpacing;
          // With 5 stars 40px wide and 10px apart, the stars span 5 × 50 − 10 = 240px, and a tap
          // beyond that is ignored. Only x is read, even in vertical layout.
          if (event.getX() <= needStarW) {
            // A tap at x = 95 gives 95 / 50 + 1 = 2 stars; a tap in the gap after a star counts
            // toward that star, since x = 45 still gives 1.
            int starCount = (int) event.getX() / (starWidth + starSpacing) + 1;
            setStarRating(starCount);
          }
          break;
        default:
          break;
      }
    }

    return super.onTouchEvent(event);
  }

  public void setStarRating(float starRating) {

    this.starRating = starRating;
    invalidate();
  }

  public float getStarRating() {

    return starRating;
  }

  /**
   * 缩放图片
   */
  public Bitmap scaleBitmap(Bitmap bitmap) {

    // If either target dimension is 0, the bitmap is returned at its decoded size.
    if (this.starWidth == 0 || this.starHeight == 0) {
      return bitmap;
    } else {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      int newWidth = this.starWidth;
      int newHeight = this.starHeight;

      // The axes are scaled independently to exactly starWidth × starHeight, so the aspect ratio
      // is not kept: an 80×60 image aimed at 40×40 gets scales 0.5 and 0.667.
      float scaleW = ((float) newWidth) / width;
      float scaleH = ((float) newHeight) / height;

      Matrix matrix = new Matrix();
      matrix.postScale(scaleW, scaleH);

      // The true argument turns on filtering for smoother scaling.
      Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

      return newBitmap;
    }
  }

  /**
   * 测量View大小
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Vertical layout swaps the roles: the length of the star run goes to the height, and one
    // star's height goes to the width.
    if (orientation == HORIZONTAL) {
      setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    } else {
      setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }
  }

  private int measureWidth(int measureSpec) {

    int result;
    int modeW = MeasureSpec.getMode(measureSpec);
    int sizeW = MeasureSpec.getSize(measureSpec);

    if (modeW == MeasureSpec.EXACTLY) {
      result = sizeW;
    } else {
      // Each star counts a trailing spacing: 5 stars of 40px with spacing 10 and no padding give
      // 250px, 10 more than the drawn stars need.
      result = getPaddingLeft() + getPaddingRight() + (starSpacing + starWidth) * starCount;

      if (modeW == MeasureSpec.AT_MOST) {
        result = Math.min(result, sizeW);
      }
    }

    return result;
  }

  private int measureHeight(int measureSpec) {
    int result;
    int modeH = MeasureSpec.getMode(measureSpec);
    int sizeH = MeasureSpec.getSize(measureSpec);

    if (modeH == MeasureSpec.EXACTLY) {
      result = sizeH;
    } else {
      // A starHeight of 0 leaves only the padding.
      result = starHeight + getPaddingTop() + getPaddingBottom();

      if (modeH == MeasureSpec.AT_MOST) {
        result = Math.min(result, sizeH);
      }
    }

    return result;
  }

  public int getStarMaxNumber() {
    return starCount;
  }

  public void setStarMaxNumber(int starMaxNumber) {
    this.starCount = starMaxNumber;
    invalidate();
  }

  public boolean isIndicator() {
    return indicatorOnly;
  }

  public void setIsIndicator(boolean isIndicator) {
    this.indicatorOnly = isIndicator;
  }
}
