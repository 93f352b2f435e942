package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and thickness (pixels) between the rows of a list, inset by the given
 * margin on the starting side: under each row for orientation 0 (a vertical list), beside each
 * column for 1 (a horizontal one).
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = 0;
    public static final int HORIZONTAL_LIST = 1;

    private final int orientation;
    private final int thickness;
    private final int inset;
    private final Paint paint = new Paint();

    public LineItemDecoration(Context context, int orientation, int thickness, int inset, int color) {
        this.orientation = orientation;
        this.thickness = thickness;
        this.inset = inset;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL_LIST) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(),
                        top + thickness, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + inset, left + thickness,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
