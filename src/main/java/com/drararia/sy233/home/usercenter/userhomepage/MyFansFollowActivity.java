/*
 * Hosts a two-page pager that shows a user's fans list first and follow list second, and reports
 * page views to an analytics tracker as pages change. onCreate reads the intent extras, builds the
 * page titles, builds the pager, then starts tracking for the current page. The pager adapter and
 * onRestoreInstanceState share the two fragment fields, and titles plus currentPosition are shared
 * by the adapter and the page-change callbacks. The activity registers itself with CallbackManager
 * on create and unregisters on destroy.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_games)
public class MyFansFollowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Hold the pager's fragments so the adapter can reuse them after onRestoreInstanceState has
     * looked them up by tag.
     */
    private FollowFragment followFragment;
    private FansFragment fansFragment;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so the manager stops holding this activity once it
        // is gone.
        CallbackManager.getInstance().register(this);

        showStatus("", 1);

        // The "style" extra picks the first page shown and must parse as an int from 0 to 1, the
        // adapter's only positions.
        String defaultShowIndex = getIntent().getStringExtra("style");
        userId = getIntent().getStringExtra("uid");
        // Titles are built before setupPager because the adapter's getPageTitle and onPageSelected
        // both index into them.
        titleStyle = getIntent().getStringExtra("titleStyle");
        if (titleStyle.equals("0")) {
            titles = new String[] {
                    "", ""};
        } else {
            titles = new String[] {
                    "", ""};
        }
        setupPager(defaultShowIndex);
        // Starts analytics tracking for whichever page is current after setup, with
        // currentPosition as the index.
        onPageSelected(currentPosition);
    }

    public class FansFollowPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();

        public FansFollowPagerAdapter(FragmentManager fm) {
            super(fm);
            // Reuse fragments restored by the system if present
            if (fansFragment == null) {
                fansFragment = FansFragment.newInstance(0, "", userId, titleStyle);
            }
            if (followFragment == null) {
                followFragment = FollowFragment.newInstance(0, "", userId, titleStyle);
            }
            fragments.add(fansFragment);
            fragments.add(followFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void setupPager(String defaultShowIndex) {
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 is more than the two pages need, so both fragments stay attached while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FansFollowPagerAdapter(getSupportFragmentManager()));
        // Linking after setAdapter lets the tab layout read its tab labels from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Integer.parseInt(defaultShowIndex));
    }

    @ViewClick(values = {
            R.id.toolbar_back})
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;

        }
    }

    private int currentPosition = 0;
    private String[] titles;
    private String titleStyle;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // End tracking of the page being left, then start tracking the new one
        if (currentPosition != position) {
            // Each page change ends the old page's tracking first; for example, going from 0 to 1
            // stops titles[0], then opens titles[1]. When the position is unchanged, no stop call
            // is made.
            AnalyticsTracker.trackPageStop(this, titles[currentPosition]);
        }
        AnalyticsTracker.trackPageOpen(this, titles[position]);
        AnalyticsTracker.trackPageStart(this);
        // Recorded after tracking so the next change knows which title to stop.
        currentPosition = position;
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
        return "\u6211\u7684\u5173\u6ce8\u3001\u7c89\u4e1d\u9875\u9762";
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The tag includes the pager's view id, so the lookup only finds fragments that this
        // pager's adapter added.
        Fragment restoreFragment = getSupportFragmentManager().findFragmentByTag(
                makeFragmentTag(viewPager.getId(), 0));
        if (restoreFragment != null) {
            fansFragment = (FansFragment) restoreFragment;
        }
        restoreFragment = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 1));
        if (restoreFragment != null) {
            followFragment = (FollowFragment) restoreFragment;
        }
    }

    // Tag format FragmentPagerAdapter uses for the fragments it adds
    private String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
