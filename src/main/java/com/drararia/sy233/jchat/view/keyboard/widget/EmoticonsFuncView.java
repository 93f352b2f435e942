/*
 * ViewPager for emoticon pages, where the pages of each emoticon set follow one another in a
 * single sequence. On each page change it finds which set owns the new page. It then tells an
 * indicator listener whether the user moved inside that set or into another one, comparing against
 * the last selected page kept in currentPage. setOnIndicatorListener must be called before
 * setAdapter for the first set's initial selection to be reported.
 */
package com.drararia.sy233.jchat.view.keyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;

import adapter.EmoticonsPageAdapter;
import entity.EmoticonSet;

public class EmoticonsFuncView extends ViewPager {

    protected EmoticonsPageAdapter adapter;
    /**
     * Last selected page; updateIndicator reads it as the previous page before it is overwritten.
     */
    protected int currentPage;
    private OnIndicatorListener indicatorListener;

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(EmoticonsPageAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // Each call to setAdapter replaces any earlier page-change listener.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Order matters: updateIndicator compares against the old currentPage, so it must
                // run before currentPage is updated.
                updateIndicator(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        if (indicatorListener != null && !this.adapter.getEmoticonSetList().isEmpty()) {
            EmoticonSet emoticonSetBean = (EmoticonSet) this.adapter.getEmoticonSetList().get(0);
            this.indicatorListener.onSelectAt(0, emoticonSetBean);
            this.indicatorListener.onSelectSet(emoticonSetBean);
        }
    }

    public void setCurrentPageSet(EmoticonSet emoticonSetBean) {
        if (adapter == null || adapter.getPageCount() <= 0) {
            return;
        }
        // Jumps to the first page of the given set within the combined page sequence.
        int index = adapter.getPageStartPosition(emoticonSetBean);
        setCurrentItem(index);
    }

    public void updateIndicator(int position) {
        if (adapter == null) {
            return;
        }
        ArrayList<EmoticonSet> list = adapter.getEmoticonSetList();
        int prevTotalCount = 0;
        // Adds up page counts until reaching the set that holds position; for example, counts 3
        // and 4 with position 5 skip the first set (3 + 0 <= 5) and stop at the second, which
        // starts at 3.
        for (EmoticonSet emoticonSetBean : list) {
            int count = emoticonSetBean.getPageCount();
            if (prevTotalCount + count <= position) {
                prevTotalCount += count;
                continue;
            }
            int indicatorIndex = 0;
            boolean isSetChange = false;
            // With a set that starts at 3 and has 4 pages, a currentPage of 8 gives 5 >= 4, so the
            // previous page was in a later set and the indicator index becomes position - 3.
            if (( currentPage - prevTotalCount) >= count) { //从后面的表情集切换过来
                if (indicatorListener != null) {
                    indicatorIndex = position - prevTotalCount;
                    indicatorListener.onSelectAt(indicatorIndex, emoticonSetBean);
                }
                isSetChange = true;
            } else if ((currentPage - prevTotalCount) < 0) { //从前面的表情集切换过来
                if (indicatorListener != null) {
                    // Entering from an earlier set always reports index 0 of this set, while
                    // entering from a later set reports the real page offset.
                    indicatorListener.onSelectAt(indicatorIndex, emoticonSetBean);
                }
                isSetChange = true;
            } else { //同一表情集内滑动
                if (indicatorListener != null) {
                    indicatorListener.onPartialSelect(currentPage - prevTotalCount, position - prevTotalCount, emoticonSetBean);
                }
            }
            if (isSetChange) {
                if (indicatorListener != null) {
                    indicatorListener.onSelectSet(emoticonSetBean);
                }
            }
            break;
        }
    }

    public void setOnIndicatorListener(OnIndicatorListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    public static interface OnIndicatorListener {

        void onSelectAt(int position, EmoticonSet emoticonSetBean);

        void onPartialSelect(int startPosition, int dstPosition, EmoticonSet emoticonSetBean);

        void onSelectSet(EmoticonSet emoticonSetBean);

    }
}
