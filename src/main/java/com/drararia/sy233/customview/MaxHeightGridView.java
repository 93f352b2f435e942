/*
 * Makes a GridView report the full height of all its rows, so that a scrolling parent can hold
 * every row at once.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MaxHeightGridView extends GridView {

  public MaxHeightGridView(Context context) {
    super(context);
  }

  public MaxHeightGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MaxHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits; AT_MOST with
    // it lets GridView sum all its rows without being capped by the parent.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
