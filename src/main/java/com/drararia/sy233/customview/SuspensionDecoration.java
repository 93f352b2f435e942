package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexBean;

import java.util.List;

/**
 * Section titles of an index-sorted list (games or groups by first letter). The first item of
 * each section gets a title bar above it, and the title of the section at the top of the list
 * stays pinned there, pushed up by the next section's title. Adapter positions before
 * {@link #setHeaderOffset} header rows belong to no section. As with the IndexBar, a row holds two
 * items (sections padded to even sizes) unless {@link #setDoubleView} says one.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends BaseIndexBean> data;
    private int headerOffset;
    private boolean doubleView = true;
    private final int titleHeight;
    private final int textPadding;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public SuspensionDecoration(Context context, List<? extends BaseIndexBean> data) {
        this.data = data;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
        return this;
    }

    public SuspensionDecoration setDoubleView(boolean doubleView) {
        this.doubleView = doubleView;
        return this;
    }

    public SuspensionDecoration setData(List<? extends BaseIndexBean> data) {
        this.data = data;
        return this;
    }

    private String tagAt(int index) {
        if (data == null || index < 0 || index >= data.size()) {
            return null;
        }
        BaseIndexBean bean = data.get(index);
        return bean.isShowSuspension() ? bean.getSuspensionTag() : null;
    }

    /** The tag of the first item that the row at this adapter position shows. */
    private String tagOfRow(int adapterPosition) {
        return tagAt((adapterPosition - headerOffset) * (doubleView ? 2 : 1));
    }

    /**
     * True when the adapter position starts a section: the first data row, or a row whose tag
     * differs from the row before.
     */
    public boolean isSectionStart(int adapterPosition) {
        String tag = tagOfRow(adapterPosition);
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        return adapterPosition == headerOffset || !tag.equals(tagOfRow(adapterPosition - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isSectionStart(position)) {
            outRect.set(0, titleHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isSectionStart(position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - titleHeight, right, bottom, tagOfRow(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = tagOfRow(first);
        if (first == RecyclerView.NO_POSITION || TextUtils.isEmpty(tag)) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        int top = parent.getPaddingTop();
        boolean pushed = false;
        // The last row of a section pushes the pinned title up as it scrolls out.
        String nextTag = tagOfRow(first + 1);
        if (holder != null && nextTag != null && !tag.equals(nextTag)) {
            View child = holder.itemView;
            if (child.getHeight() + child.getTop() < titleHeight) {
                c.save();
                pushed = true;
                c.translate(0, child.getHeight() + child.getTop() - titleHeight);
            }
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + titleHeight, tag);
        if (pushed) {
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
        if (tag != null) {
            textPaint.getTextBounds(tag, 0, tag.length(), textBounds);
            c.drawText(tag, left + textPadding,
                    bottom - (titleHeight - textBounds.height()) / 2f, textPaint);
        }
    }
}
