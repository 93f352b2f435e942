// Stand-in for RollViewPager's LoopPagerAdapter (com.jude.rollviewpager, not served by any
// registry): shows the real pages over and over, so the pager can always move on either way.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    /** How many times the real pages repeat; the pager starts in the middle. */
    private static final int LOOPS = 300;

    private final RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView viewPager) {
        rollPagerView = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOPS;
    }

    /** The page shown first: the real first page, in the middle of the loops. */
    public int getStartPosition() {
        int real = getRealCount();
        return real <= 1 ? 0 : real * (LOOPS / 2);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (rollPagerView != null && rollPagerView.getViewPager().getAdapter() == this) {
            int real = getRealCount();
            int current = rollPagerView.getViewPager().getCurrentItem();
            if (real > 1 && (current < real || current >= getCount() - real)) {
                rollPagerView.getViewPager().setCurrentItem(getStartPosition() + current % real, false);
            }
        }
    }
}
