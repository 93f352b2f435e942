/*
 * Shows a seller's trading page as two tabs, each a GoodsListFragment built for the seller id and
 * start page taken from the launching Intent. onDragStart wires the ViewPager, its adapter and the
 * tab layout, then opens the requested tab. Each page change ends analytics tracking for the
 * previous page title and starts it for the new one, and currentPosition remembers which page is
 * being tracked.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import analytics.AnalyticsTracker;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(value = R.layout.activity_my_games)
public class SellerTransPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(value = R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(value = R.id.view_pager)
    private ViewPager viewPager;
    private String sellerId;
    private int startPage;
    private int currentPosition = 0;
    /**
     * Indexed by pager position, so its length must match the number of fragments in
     * TransPagerAdapter.
     */
    private String[] pageTitles = {"", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        Intent intent = getIntent();
        // Without the extra the first tab, position 0, opens; sellerId is null if it is missing.
        startPage = intent.getIntExtra("page", 0);
        sellerId = intent.getStringExtra("sellerId");
        onDragStart();
        // Reports the current page to analytics once, since the tracking otherwise depends on a
        // page-change event.
        onPageSelected(currentPosition);
    }

    private void onDragStart() {
        // The listener is attached before setCurrentItem, so the initial page change can reach
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 covers both tabs, so neither fragment is torn down when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TransPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(startPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The stop event is sent only when leaving a different page, so reselecting the same
        // position just opens and starts tracking again.
        if (currentPosition != position) {
            AnalyticsTracker.trackPageStop(this, pageTitles[currentPosition]);
        }
        AnalyticsTracker.trackPageOpen(this, pageTitles[position]);
        AnalyticsTracker.trackPageStart(this);
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @ViewClick(values = {R.id.toolbar_back})
    private void onBackClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "卖家交易页面";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Builds both fragments once in its constructor, reading startPage and sellerId from the
     * activity, which must therefore be set before the adapter is created.
     */
    public class TransPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();

        public TransPagerAdapter(FragmentManager fm) {
            super(fm);
            // The two pages differ only in the integer arguments given to newInstance.
            fragments.add(GoodsListFragment.newInstance(0, "", 0, startPage, sellerId));
            fragments.add(GoodsListFragment.newInstance(1, "", 1, startPage, sellerId));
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
            return pageTitles[position];
        }
    }
}
