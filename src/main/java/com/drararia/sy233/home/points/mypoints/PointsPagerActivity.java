/*
 * Hosts the points record list and the exchanged commodity list as two tabs of a ViewPager. The
 * starting tab comes from the curPage intent extra, 0 by default, and the adapter passes that
 * value to both fragments when it builds them. onPageSelected keeps analytics in step, stopping
 * the previous page and opening the new one when the selection changes; onCreate calls it once
 * itself so the first page is tracked as well.
 */
package com.drararia.sy233.home.points.mypoints;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_games)
public class PointsPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * Must be 0 or 1, since it indexes the two-entry titles array; any other value makes
     * onPageSelected throw ArrayIndexOutOfBoundsException.
     */
    private int curPage = 0;
    private String[] titles = {"", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("",1);
        curPage = getIntent().getIntExtra("curPage", 0);
        onDragStart();
        onPageSelected(curPage);
    }

    private void onDragStart(){
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 covers both pages, so neither fragment is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // The adapter reads curPage, so it is built only after the extra has been stored.
        viewPager.setAdapter(new PointsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(curPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moving from page 0 to 1 stops titles[0], opens titles[1] and stores 1; selecting the
        // current page again skips the stop.
        if (curPage != position)
            AnalyticsTracker.trackPageStop(this,titles[curPage]);
        AnalyticsTracker.trackPageOpen(this,titles[position]);
        AnalyticsTracker.trackPageStart(this);
        curPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    /**
     * Non-static so it can read the activity's curPage and titles; both fragments are created once
     * in the constructor and returned by position.
     */
    public class PointsPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> pages;
        public PointsPagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new ArrayList<>();
            pages.add(PointsRecordFragment.newInstance(0,"",curPage));
            pages.add(ExchangedCommodityFragment.newInstance(1,"",curPage));
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
