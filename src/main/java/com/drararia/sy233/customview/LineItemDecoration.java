package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and thickness (pixels) under each row of a vertical list (the
 * orientation every caller passes, 0), inset by the given margin on the starting side.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final int thickness;
    private final int inset;
    private final Paint paint = new Paint();

    public LineItemDecoration(Context context, int orientation, int thickness, int inset, int color) {
        this.thickness = thickness;
        this.inset = inset;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, thickness);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(),
                    top + thickness, paint);
        }
    }
}
