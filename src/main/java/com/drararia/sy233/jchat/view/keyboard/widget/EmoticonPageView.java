/*
 * One page of the emoticon keyboard: a RelativeLayout that inflates a layout holding a GridView
 * and sets that grid for a flat look with no selection highlight and no scroll bar. Callers get
 * the grid to attach an adapter and set the column count.
 */
package com.drararia.sy233.jchat.view.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.drararia.sy233.R;

public class EmoticonPageView extends RelativeLayout {

    private GridView emoticonsGrid;

    public GridView getEmoticonsGridView() {
        return emoticonsGrid;
    }

    public EmoticonPageView(Context context) {
        this(context, null);
    }

    public EmoticonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view, so the returned view is this,
        // and the grid is looked up inside it.
        View view = mInflater.inflate(R.layout.item_emoticonpage, this);
        emoticonsGrid = (GridView) view.findViewById(R.id.gv_emotion);

        if (Build.VERSION.SDK_INT > 11) {
            //禁止多点触控时拆分触摸事件
            emoticonsGrid.setMotionEventSplittingEnabled(false);
        }
        //去掉缓存背景色和点击选中效果
        emoticonsGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        emoticonsGrid.setCacheColorHint(0);
        emoticonsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //关闭GridView的滚动条
        emoticonsGrid.setVerticalScrollBarEnabled(false);
    }

    /**
     * Writes straight to the grid inflated in the constructor.
     */
    public void setNumColumns(int column) {
        emoticonsGrid.setNumColumns(column);
    }
}
