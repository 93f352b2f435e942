package app.banner;

import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

/**
 * Banner pages for a RollPagerView. Subclasses build each real page in createPageView; with
 * canLoop false the pager holds only the real pages and starts at the first one.
 */
public abstract class BannerPagerAdapter extends LoopPagerAdapter {

    public BannerPagerAdapter(RollPagerView viewPager) {
        super(viewPager);
    }

    public abstract View createPageView(ViewGroup container, int position);

    protected boolean canLoop() {
        return true;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    @Override
    public int getCount() {
        return canLoop() ? super.getCount() : getRealCount();
    }

    @Override
    public int getStartPosition() {
        return canLoop() ? super.getStartPosition() : 0;
    }
}
