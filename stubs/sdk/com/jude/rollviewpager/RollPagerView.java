// Stand-in for RollViewPager's RollPagerView (com.jude.rollviewpager, not served by any registry):
// a ViewPager that, given a play delay, moves to the next page on its own while shown and not
// touched. The page-dot hint of the library is left out.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int playDelay;
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next >= adapter.getCount() ? 0 : next);
            schedulePlay();
        }
    };

    public RollPagerView(Context context) {
        super(context);
        init(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerAdapter getmAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            viewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
        }
        schedulePlay();
    }

    /** Moves to a real page (for a looping adapter, the one at that index from its start). */
    public void setCurrentPosotion(int position) {
        int start = adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getStartPosition() : 0;
        viewPager.setCurrentItem(start + position, false);
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /** Milliseconds between automatic page turns; 0 turns them off. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        schedulePlay();
    }

    private void schedulePlay() {
        removeCallbacks(playNext);
        if (playDelay > 0 && adapter != null && adapter.getCount() > 1 && isAttachedToWindow()) {
            postDelayed(playNext, playDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(playNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedulePlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playNext);
        super.onDetachedFromWindow();
    }
}
