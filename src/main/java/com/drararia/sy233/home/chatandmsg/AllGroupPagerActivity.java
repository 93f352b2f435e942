/*
 * Two tabs of group lists, all groups and my groups, on a ViewPager linked to the tab layout. The
 * adapter's constructor fills the activity's public fragments list with one "ALL" and one "MY"
 * fragment. getItem, getCount and getPageTitle then read that list and tabTitles by the same
 * index.
 */
package com.drararia.sy233.home.chatandmsg;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有群
 */
public class AllGroupPagerActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Indexed by pager position, so it must match the order of fragments; a third fragment without
     * a third title would fail in getPageTitle.
     */
    private String[] tabTitles = {"全部群", "我的群"};
    private AllGroupPagerAdapter pagerAdapter;
    private DetailTabLayout tabLayout;
    private int selectedIndex;
    private int currentTab = 0;
    private boolean isRefreshing = false;
    public List<Fragment> fragments;     //fragment列表
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group_pager);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.toolbar_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllGroupPagerActivity.this.onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (DetailTabLayout) findViewById(R.id.tabs);
        // With two pages, a limit of 2 keeps both pages alive while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new AllGroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the tabs can take their count and titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public String getPageTitle() {
        return "所有群和我的群页面";
    }

    public class AllGroupPagerAdapter extends FragmentPagerAdapter {

        public AllGroupPagerAdapter(FragmentManager fm) {
            super(fm);
            // Each new adapter replaces the activity's list, so the list always holds the
            // fragments of the adapter now in use.
            fragments = new ArrayList<>();
            fragments.add(GroupFragmentFactory.newInstance("ALL"));
            fragments.add(GroupFragmentFactory.newInstance("MY"));
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the FragmentManager has no fragment
            // yet for that position.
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
}
