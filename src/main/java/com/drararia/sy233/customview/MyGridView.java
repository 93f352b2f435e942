/*
 * Fully expands a GridView for nesting in a ScrollView, measuring it with the same unbounded
 * AT_MOST height as MaxHeightGridView.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 用来嵌套到Scrollview中展示 已全部展开
 */
public class MyGridView extends GridView {

  public MyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyGridView(Context context) {
    super(context);
  }

  public MyGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width spec passes through unchanged; only the height is replaced, so the parent's height
    // limit never caps the grid.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
