/*
 * Hosts four SellerGoodsListFragment pages, of types 0 to 3, in a ViewPager tied to a
 * DetailTabLayout with custom tab views. onCreate reads the titleStyle extra, which is parsed as
 * the starting page index and also passed to every fragment. Tab holders must be built after the
 * custom views are set and before the badge refresh calls use them. Page changes drive the
 * AnalyticsTracker stop, open and start calls, and onRestoreInstanceState relinks the fragment
 * fields to the pages the FragmentManager restored.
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

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.utils.NumberFormatter;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_goods_manager)
public class GoodsManageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.rl_delete)
    private RelativeLayout deleteLayout;
    /**
     * Each is created in the adapter's constructor when null; onRestoreInstanceState swaps in
     * restored instances found by tag.
     */
    private SellerGoodsListFragment allGoodsFragment;
    private SellerGoodsListFragment sellerFragment;
    private SellerGoodsListFragment soldFragment;
    private SellerGoodsListFragment offShelfFragment;
    /**
     * Index of the page last reported to analytics; starts at 0.
     */
    private int currentTab=0;
    /**
     * Serves as both pager titles and analytics page names, indexed by position.
     */
    private String[] tabTitles= new String[] { "", "", "", "" };
    private GoodsManageDetailActivity.TabViewHolder firstTabHolder, secondTabHolder, thirdTabHolder, fourthTabHolder;
    public RelativeLayout tabsContainer;
    /**
     * Must hold an integer string: setupTabs parses it with Integer.parseInt, which throws on null
     * or non-numeric text.
     */
    private String titleStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);

        // 获取传递来的标签位置
        titleStyle = getIntent().getStringExtra("titleStyle");
        initStateHelper();
        showStatus("",1);

        deleteLayout.setVisibility(View.GONE);
        setupTabs(titleStyle);
        // Reports currentTab after setup; because the index equals currentTab, this call only
        // opens and starts tracking and makes no stop call.
        onPageSelected(currentTab);
    }

    private void setupTabs(String tag) {
        // tabsContainer and deleteLayout both refer to the rl_delete view, which is hidden here as
        // well.
        tabsContainer = (RelativeLayout)findViewById(R.id.rl_delete);
        tabsContainer.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(this);
        // A limit of four on each side keeps all four list fragments created while swiping.
        viewPager.setOffscreenPageLimit(4);// ViewPager缓存页面数
        viewPager.setAdapter(new GoodsManageDetailActivity.TabPagerAdapter(getSupportFragmentManager()));
        // Must follow setAdapter so the layout creates one tab per page.
        tabLayout.setupWithViewPager(viewPager);
        // 设置TabLayout字体颜色
        tabLayout.setCountColors(Color.RED, Color.WHITE);
        // 添加 Tab 自定义 View
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Gives each tab the layout holding tv_title and tv_count, which TabViewHolder looks
            // up.
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title_message);
        }
        // Builds the tab holders now that the custom views exist; the refresh calls below would
        // hit null holders before this.
        onDragStart();
        // 默认选中
        viewPager.setCurrentItem(Integer.parseInt(tag));
        // Resets all four tabs to their titles with a count of 0 and the count hidden.
        refreshTab0Badge(0);
        refreshTab1Badge(0);
        refreshTab2Badge(0);
        refreshTab3Badge(0);
    }

    /**
     * Wraps the custom views of tabs 0 to 3, so the layout must have four tabs with custom views
     * already set.
     */
    private void onDragStart() {
        firstTabHolder = new GoodsManageDetailActivity.TabViewHolder(tabLayout.getTabAt(0).getCustomView());
        secondTabHolder = new GoodsManageDetailActivity.TabViewHolder(tabLayout.getTabAt(1).getCustomView());
        thirdTabHolder = new GoodsManageDetailActivity.TabViewHolder(tabLayout.getTabAt(2).getCustomView());
        fourthTabHolder = new GoodsManageDetailActivity.TabViewHolder(tabLayout.getTabAt(3).getCustomView());
    }

    /**
     * 刷新Tab
     */
    public void refreshTab0Badge(int count) {
        // setTitleAndCount shows the count when it is above zero, but the setCountVisible(false)
        // call right after hides it for any value; the other three refresh methods do the same.
        firstTabHolder.setTitleAndCount("", count);
        // 关闭商品数量显示
        firstTabHolder.setCountVisible(false);
    }

    public void refreshTab1Badge(int count) {
        secondTabHolder.setTitleAndCount("", count);
        secondTabHolder.setCountVisible(false);
    }

    public void refreshTab2Badge(int count) {
        thirdTabHolder.setTitleAndCount("", count);
        thirdTabHolder.setCountVisible(false);
    }

    public void refreshTab3Badge(int count) {
        fourthTabHolder.setTitleAndCount("", count);
        fourthTabHolder.setCountVisible(false);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * viewPager选中，也就是Tab选中
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Stops tracking for the previous page only when the tab actually changes. Example: moving
        // from 0 to 2 stops page 0, then opens and starts page 2.
        if (currentTab != position) {
            AnalyticsTracker.trackPageStop(this,tabTitles[currentTab]);
        }
        // 设置页面开始记录
        AnalyticsTracker.trackPageOpen(this,tabTitles[position]);
        AnalyticsTracker.trackPageStart(this);
        // Recorded last, so the next change stops the page opened here.
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Holds the title and count views of one custom tab.
     */
    private class TabViewHolder {
        public View view;
        public TextView titleView;
        public TextView countView;

        public TabViewHolder(View view) {
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.tv_title);
            countView = (TextView) view.findViewById(R.id.tv_count);
        }

        /**
         * Formats count with formatNotificationCount and shows the count view only when count is
         * above zero.
         */
        public void setTitleAndCount(String title, int count) {
            this.titleView.setText(title);
            this.countView.setText(NumberFormatter.formatNotificationCount(count));
            this.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        public void setCountVisible(boolean visible) {
            this.countView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lists the four fragments in fixed order, types 0 to 3, so position i always maps to the same
     * fragment.
     */
    public class TabPagerAdapter  extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            // Reuses any fragment field that is already set, creates only the missing ones, and
            // passes titleStyle to each.
            super(fm);
            // 4 个 Fragment，使用时创建，恢复时直接获取
            if (allGoodsFragment == null) {
                allGoodsFragment = SellerGoodsListFragment.newInstance(0, "", "", titleStyle);
            }

            if (sellerFragment == null) {
                sellerFragment = SellerGoodsListFragment.newInstance(1, "", "", titleStyle);
            }

            if (soldFragment == null) {
                soldFragment = SellerGoodsListFragment.newInstance(2, "", "",titleStyle);
            }

            if (offShelfFragment == null) {
                offShelfFragment = SellerGoodsListFragment.newInstance(3, "", "",titleStyle);
            }

            fragments.add(allGoodsFragment);
            fragments.add(sellerFragment);
            fragments.add(soldFragment);
            fragments.add(offShelfFragment);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment under this position's tag exists
         * yet.
         */
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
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

    /**
     * Points each fragment field at the restored instance found under its position's tag; when a
     * tag is not found, the field keeps its current value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 恢复 Fragment 后，重新引用，防止创建重复页面
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
        if (fragment != null) {
            allGoodsFragment = (SellerGoodsListFragment) fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 1));
        if (fragment != null) {
            sellerFragment = (SellerGoodsListFragment) fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 2));
        if (fragment != null) {
            soldFragment = (SellerGoodsListFragment) fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 3));
        if (fragment != null) {
            offShelfFragment = (SellerGoodsListFragment) fragment;
        }
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, android:switcher: followed by the
     * pager id and item id; the item id equals the position because getItemId is not overridden.
     */
    private String fragmentTag(int viewPagerId, long id) {
        return "android:switcher:" + viewPagerId + ":" + id;
    }

    /**
     * Pairs with the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "商品管理页面";
    }
}
