/*
 * Caps a NestedScrollView's height at the maxHeight attribute. It measures normally, then shrinks
 * the measured height when the content would make the view taller than the cap.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.drararia.sy233.R;

public class MaxHeightScrollView extends NestedScrollView {
  /**
   * Stays 0 unless the two-argument constructor reads the attribute. With 0, no cap is applied.
   */
  private int maxHeight = 0;

  public MaxHeightScrollView(Context context) {
    super(context);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.MaxHeightScrollView);

    if (a.hasValue(0)) {
      //取得定义的maxHeight属性
      maxHeight = a.getDimensionPixelOffset(
          0, 0);
    }
    a.recycle();
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With maxHeight 300, content measuring 500 leaves the view 300 tall and scrolling, while
    // content measuring 200 keeps it at 200. Without a child, no cap is applied.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (getChildCount() > 0) {
      getChildAt(0);
      if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
            MeasureSpec.EXACTLY);
        setMeasuredDimension(getMeasuredWidth(), maxHeight);
      }
    }
  }
}
