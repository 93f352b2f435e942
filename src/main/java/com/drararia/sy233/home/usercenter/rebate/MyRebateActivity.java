/*
 * Shows the user's rebate records as four tabs over a ViewPager, with one RebateRecordFragment per
 * tab. Each tab uses a custom view that is wrapped in a TabHolder, which draws the title and a
 * count badge. updateTabCount rewrites a tab's badge by index, using the same order as tabTitles
 * and the adapter's fragments.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的返利
 */
@ContentView(R.layout.activity_game_top_pager)
public class MyRebateActivity extends BaseActivity {
    private static final String DATA_KEY = "data";
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;

    private List<TabHolder> tabHolders;

    private TabHolder firstTab;

    private TabHolder secondTab;

    private TabHolder thirdTab;

    /**
     * Gives the tab titles and badge labels by position; its order must match the fragments added
     * in RebatePagerAdapter.
     */
    private String[] tabTitles = {"全部", "待发放", "已发放", "审核失败"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("我的返利", 1);

        onDragStart();


    }

    private void onDragStart() {
        // Mode value 1 is TabLayout's fixed mode, so the four tabs share the width.
        tabLayout.setTabMode(1);
        // A limit of 4 with only four pages keeps every fragment alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new RebatePagerAdapter(getSupportFragmentManager()));

        tabHolders = new ArrayList<>();
        // The loop relies on setting the adapter having created one tab per page; each tab starts
        // with count 0, which hides its badge.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title);
            tabHolders.add(new TabHolder(tabLayout.getTabAt(i).getCustomView()));
            tabHolders.get(i).setTitleAndCount(tabTitles[i], 0);
        }

        onDragEnd();
    }

    private void onDragEnd() {

        // Adds holders for tabs 1 to 3 a second time, so tabHolders ends with seven entries;
        // indices 0 to 3 are still the four built in the loop.
        tabHolders.add(new TabHolder(tabLayout.getTabAt(1).getCustomView()));
        tabHolders.add(new TabHolder(tabLayout.getTabAt(2).getCustomView()));
        tabHolders.add(new TabHolder(tabLayout.getTabAt(3).getCustomView()));

    }

    /**
     * index must be 0 to 3, because tabTitles has only four entries; it selects the holder built
     * in the loop for that tab.
     */
    public void updateTabCount(int index, int count) {
        tabHolders.get(index).setTitleAndCount(tabTitles[index], count);
    }


    /**
     * tab标题
     */
    public class TabHolder {
        public View view;
        public TextView titleView;
        public TextView countView;

        public TabHolder(View view) {
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.tv_title);
            countView = (TextView) view.findViewById(R.id.tv_count);
        }

        public void setTitleAndCount(String title, int count) {
            titleView.setText(title);
            countView.setText(NumberFormatter.formatCompactCount(count));
            // A count of zero hides the badge, while any other value shows NumberFormatter's
            // compact form.
            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            countView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            countView.setBackground(getResources().getDrawable(R.drawable.tab_count_bg));
        }

    }

    /**
     * viewPager适配器
     */
    public class RebatePagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();

        public RebatePagerAdapter(FragmentManager fm) {
            super(fm);
            // The first argument differs per page (-1, 0, 3, 4), and the second equals the page's
            // position.
            fragments.add(RebateRecordFragment.newInstance(-1, 0));
            fragments.add(RebateRecordFragment.newInstance(0, 1));
            fragments.add(RebateRecordFragment.newInstance(3, 2));
            fragments.add(RebateRecordFragment.newInstance(4, 3));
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
            // Titles come from tabTitles, so tab labels follow the fragment order.
            return tabTitles[position];
        }
    }


    @Override
    public String getPageTitle() {
        return "我的返利";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
