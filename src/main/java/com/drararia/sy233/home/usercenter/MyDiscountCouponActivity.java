/*
 * Shows the user's coupons as three swipeable list pages under a tab strip, where each tab has a
 * count badge. initViews puts a CouponPagerAdapter in the ViewPager, links the tabs to it and
 * gives every tab a custom title/count layout. initTabs then wraps those three views in
 * TabViewHolders and sets each count to 0. Each public setter updates one badge and works only
 * after initTabs has run.
 */
package com.drararia.sy233.home.usercenter;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.utils.StringUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(value = R.layout.activity_game_top_pager)
public class MyDiscountCouponActivity extends BaseActivity {

    private static final String DATA_KEY = "data";

    @ViewInject(value = R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(value = R.id.tabs)
    private DetailTabLayout tabLayout;

    /**
     * Each entry is read by position as the page title, the fragment's title and the tab title, so
     * index i must mean the same page in all three places.
     */
    private String[] titles = {"", "", ""};
    /**
     * These stay null until initTabs runs, so the count setters must not be called before onCreate
     * finishes.
     */
    private TabViewHolder firstTab;
    private TabViewHolder secondTab;
    private TabViewHolder thirdTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("", 1);

        CallbackManager.getInstance().register(this);

        initViews();
    }

    private void initViews() {

        tabLayout.setTabMode(1);// 设置tab模式，当前为系统默认模式
        // With three pages, a limit of 3 keeps every page in range of whichever page is current,
        // so no list is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);// 设置ViewPager最大缓存的页面个数
        viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager builds one tab per adapter page, so this loop must follow it, and it
        // must run before initTabs reads getCustomView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title);
        }

        initTabs();
    }

    private void initTabs() {

        // This needs at least three tabs, because getTabAt returns null past the adapter's count.
        firstTab = new TabViewHolder(tabLayout.getTabAt(0).getCustomView());
        secondTab = new TabViewHolder(tabLayout.getTabAt(1).getCustomView());
        thirdTab = new TabViewHolder(tabLayout.getTabAt(2).getCustomView());

        setFirstTabCount(0);
        setSecondTabCount(0);
        setThirdTabCount(0);
    }

    public void setFirstTabCount(int count) {
        firstTab.setTitleAndCount(titles[0], count);
    }

    public void setSecondTabCount(int count) {
        secondTab.setTitleAndCount(titles[1], count);
    }

    public void setThirdTabCount(int count) {
        thirdTab.setTitleAndCount(titles[2], count);
    }

    public class TabViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView countView;

        public TabViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }

        /**
         * A count of 0 hides the badge and leaves only the title; a count of 3 shows
         * StringUtils.formatCount(3) in the badge.
         */
        public void setTitleAndCount(String title, int count) {
            titleView.setText(title);
            countView.setText(StringUtils.formatCount(count));
            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            countView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            countView.setBackground(getResources().getDrawable(R.drawable.tab_count_bg));
        }
    }

    /**
     * All three fragments are built up front, and getItem hands back those same instances by
     * position.
     */
    public class CouponPagerAdapter extends FragmentStatePagerAdapter {
        public List<BaseListFragment> fragments = new ArrayList<>();

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(CouponListFragment.newInstance(0, titles[0], 0));
            fragments.add(CouponListFragment.newInstance(1, titles[1], 1));
            fragments.add(CouponListFragment.newInstance(2, titles[2], 2));
        }

        // 通过position来获取指定位置的
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override // 获取页面的总数量
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public String getPageTitle() {
        return "我的优惠券页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

}
