/*
 * Hosts two tabs, AccountManagerFragment and AccountSettingsFragment, in a ViewPager linked to a
 * DetailTabLayout. It reports page analytics whenever the selected tab changes. An intent extra
 * chooses the starting tab, and onCreate calls onPageSelected itself to open tracking for that
 * tab.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import analytics.AnalyticsTracker;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_collect)
public class PersonalAccountPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Index of the page whose analytics session is open; onPageSelected reads it to stop that page
     * before starting the next.
     */
    private int currentIndex = 0;
    /**
     * Indexed by page position, and used both as tab labels and as analytics page names.
     */
    private String[] titles = new String[]{"", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        showStatus("", 1);

        // Values other than 0 or 1 would make the titles lookups in onPageSelected throw.
        currentIndex = getIntent().getIntExtra("", 0);
        onDragStart();
        // Because currentIndex already equals the argument, this call opens tracking without first
        // stopping any page.
        onPageSelected(currentIndex);
    }

    private void onDragStart() {
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 covers both pages, so neither fragment is torn down when off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Stops the previous page only when the selection really changes, so a repeated selection
        // just reopens the same page.
        if (currentIndex != i) {
            AnalyticsTracker.trackPageStop(this, titles[currentIndex]);
        }
        AnalyticsTracker.trackPageOpen(this, titles[i]);
        AnalyticsTracker.trackPageStart(this);
        currentIndex = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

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
    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments are built once in the constructor, and getItem returns these same
         * instances by position.
         */
        public List<BaseFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(AccountManagerFragment.newInstance(0, ""));
            fragments.add(AccountSettingsFragment.newInstance(1, ""));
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
            // Reads the outer activity's titles array, so the tab labels match the analytics
            // names.
            return titles[position];
        }
    }
}
