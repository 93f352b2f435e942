// Stand-in for IndexBar (com.mcxtzhang.indexlib, not served by any registry): a column of index
// letters beside a list; touching a letter shows it in the hint view and scrolls the list to the
// first item of that letter.
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IndexBar extends View {
    private static final List<String> ALL_INDEXES = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    /**
     * GB2312 orders its common characters (area-position codes 1601 to 5589) by pinyin: the first
     * code of each initial, A to Z without I, U and V.
     */
    private static final int[] INITIAL_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexes = new ArrayList<>(ALL_INDEXES);
    private List<? extends BaseIndexPinyinBean> sourceDatas = Collections.emptyList();
    private TextView hintView;
    private LinearLayoutManager layoutManager;
    private boolean needRealIndex;
    private boolean doubleView = true;
    private int headerViewCount;

    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the touched letter while a finger is on the bar. */
    public IndexBar setHintView(TextView hintView) {
        this.hintView = hintView;
        return this;
    }

    /** True shows only the letters the data has; false all of A to Z and #. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        updateIndexes();
        return this;
    }

    /** List rows above the data (headers), skipped when scrolling to a letter. */
    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Whether the list shows two data items per row. */
    public void setDoubleView(boolean doubleView) {
        this.doubleView = doubleView;
    }

    /**
     * The data in list order. Items that need pinyin and have no index tag yet get the upper-case
     * initial of their target ("#" when it has none).
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas == null ? Collections.<BaseIndexPinyinBean>emptyList() : sourceDatas;
        for (BaseIndexPinyinBean bean : this.sourceDatas) {
            if (bean.isNeedToPinyin() && TextUtils.isEmpty(bean.getBaseIndexTag())) {
                bean.setBaseIndexTag(initialOf(bean.getTarget()));
            }
        }
        updateIndexes();
        return this;
    }

    private void updateIndexes() {
        if (!needRealIndex) {
            indexes = new ArrayList<>(ALL_INDEXES);
        } else {
            List<String> real = new ArrayList<>();
            for (BaseIndexPinyinBean bean : sourceDatas) {
                String tag = bean.getBaseIndexTag();
                if (!TextUtils.isEmpty(tag) && !real.contains(tag)) {
                    real.add(tag);
                }
            }
            indexes = real;
        }
        invalidate();
    }

    static String initialOf(String target) {
        if (TextUtils.isEmpty(target)) {
            return "#";
        }
        char c = Character.toUpperCase(target.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length == 2) {
            int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
            for (int i = 0; i < INITIALS.length(); i++) {
                if (code >= INITIAL_BOUNDS[i] && code < INITIAL_BOUNDS[i + 1]) {
                    return String.valueOf(INITIALS.charAt(i));
                }
            }
        }
        return "#";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexes.isEmpty()) {
            return;
        }
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
        paint.setColor(Color.GRAY);
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < indexes.size(); i++) {
            float baseline = getPaddingTop() + cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(indexes.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
                int i = (int) ((event.getY() - getPaddingTop()) / Math.max(cell, 1f));
                selectIndex(indexes.get(Math.max(0, Math.min(indexes.size() - 1, i))));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hintView != null) {
                    hintView.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectIndex(String index) {
        if (hintView != null) {
            hintView.setText(index);
            hintView.setVisibility(VISIBLE);
        }
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (index.equals(sourceDatas.get(i).getBaseIndexTag())) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset((doubleView ? i / 2 : i) + headerViewCount, 0);
                }
                return;
            }
        }
    }
}
