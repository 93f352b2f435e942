/*
 * Seller order screen with three SellerOrderListFragment pages in a ViewPager linked to a tab
 * layout. Each tab has a custom view with a title and a count badge, wrapped by TabViewHolder. The
 * "titleStyle" extra, parsed as an integer, picks the first page and is also passed to every
 * fragment. Page changes report stop, open and start events to AnalyticsTracker, using the entries
 * of tabTitles as page names. After a restore, the fragments are found again by their
 * FragmentPagerAdapter tags.
 */
package com.drararia.sy233.home.transaction.seller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.utils.NumberFormatter;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家订单
 */
@ContentView(R.layout.activity_goods_manager)
public class SalerOrderDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteLayout;
    private TabViewHolder tabOne, tabTwo, tabThree;
    /**
     * Index of the page last reported to analytics, so a page change can stop the right one.
     */
    private int selectedTab = 0;
    /**
     * One entry per page. These serve both as the tab titles and as the analytics page names, so
     * there must be as many as there are fragments.
     */
    private String[] tabTitles = {"", "", ""};
    private SellerOrderListFragment firstFragment;
    private SellerOrderListFragment secondFragment;
    private SellerOrderListFragment thirdFragment;
    private String titleStyle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        titleStyle = getIntent().getStringExtra("titleStyle");
        this.initStateHelper();
        this.showStatus("", 1);
        deleteLayout.setVisibility(View.GONE);
        initViewPager(titleStyle);
        // Reports the current page to analytics. setCurrentItem in initViewPager may already have
        // moved selectedTab through this same listener, and a matching index means no stop event
        // is sent.
        onPageSelected(selectedTab);
    }

    private void initViewPager(String titleStyle) {
        // The listener is set before setCurrentItem so the first jump to the page from titleStyle
        // also reaches onPageSelected.
        viewPager.setOnPageChangeListener(this);
        // A limit of 3 with three pages keeps every fragment alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // Tabs exist only after setupWithViewPager, so the custom views can be set only after this
        // line.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setCountColors(Color.RED, Color.WHITE);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title_message);
        }
        // Must run after the custom views are set, because each holder looks up tv_title and
        // tv_count inside them. The set*Count calls below rely on those holders.
        onDragStart();
        // titleStyle must be present and numeric, since Integer.parseInt throws
        // NumberFormatException on null or non-digits. The value picks page 0, 1 or 2.
        viewPager.setCurrentItem(Integer.parseInt(titleStyle));
        setPendingCount(0);
        setShippedCount(0);
        setCompletedCount(0);
    }

    private void onDragStart() {
        tabOne = new TabViewHolder(tabLayout.getTabAt(0).getCustomView());
        tabTwo = new TabViewHolder(tabLayout.getTabAt(1).getCustomView());
        tabThree = new TabViewHolder(tabLayout.getTabAt(2).getCustomView());
    }



    /**
     * Holds the title and count views of one custom tab view, found once so the count setters need
     * no further lookups.
     */
    private class TabViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView countView;

        public TabViewHolder(View tabView) {
            this.itemView = tabView;
            titleView = (TextView) tabView.findViewById(R.id.tv_title);
            countView = (TextView) tabView.findViewById(R.id.tv_count);
        }

        public void setTitleAndCount(String title, int count) {
            titleView.setText(title);
            // The badge text comes from NumberFormatter, and the badge is shown only for a count
            // above zero. For example, 0 hides it.
            countView.setText(NumberFormatter.formatNotificationCount(count));
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        public void setCountVisible(boolean isVisiable) {
            countView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }

    public void setPendingCount(int count) {
        // setCountVisible(false) runs after setTitleAndCount, so the badge ends up hidden whatever
        // the count is.
        tabOne.setTitleAndCount("", count);
        tabOne.setCountVisible(false);
    }

    public void setShippedCount(int count) {
        tabTwo.setTitleAndCount("", count);
        tabTwo.setCountVisible(false);
    }

    public void setCompletedCount(int count) {
        tabThree.setTitleAndCount("", count);
        tabThree.setCountVisible(false);
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are created only when the fields are still null. FragmentPagerAdapter
            // first reuses a fragment already in the manager under its tag and calls getItem only
            // when none is found.
            if (firstFragment == null) {
                // The first argument is the page index, 0 to 2, which matches the fragment's place
                // in the list.
                firstFragment = SellerOrderListFragment.newInstance(0, "", "", titleStyle);
            }
            if (secondFragment == null) {
                secondFragment = SellerOrderListFragment.newInstance(1, "", "", titleStyle);
            }
            if (thirdFragment == null) {
                thirdFragment = SellerOrderListFragment.newInstance(2, "", "", titleStyle);
            }
            fragments.add(firstFragment);
            fragments.add(secondFragment);
            fragments.add(thirdFragment);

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
            return tabTitles[position];
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A stop event is sent for the old page only on a real change. Every call then reports
        // open and start for the new page.
        if (selectedTab != position) {
            AnalyticsTracker.trackPageStop(this, tabTitles[selectedTab]);
        }
        AnalyticsTracker.trackPageOpen(this, tabTitles[position]);
        AnalyticsTracker.trackPageStart(this);
        selectedTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // FragmentPagerAdapter tags each fragment as "android:switcher:" plus the pager id plus
        // the item id, and the item id defaults to the position. Building the same tag lets the
        // restored fragments be found and put back into the fields.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getSwitcherTag(viewPager.getId(), 0));
        if (fragment != null) {
            firstFragment = (SellerOrderListFragment) fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(getSwitcherTag(viewPager.getId(), 1));
        if (fragment != null) {
            secondFragment = (SellerOrderListFragment) fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(getSwitcherTag(viewPager.getId(), 2));
        if (fragment != null) {
            thirdFragment = (SellerOrderListFragment) fragment;
        }

    }

    private String getSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "商品卖家订单页面";
    }
}
