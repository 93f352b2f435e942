/*
 * Shows the buyer's orders as three tabs in a ViewPager. onCreate reads the "page" extra,
 * defaulting to 0, as the tab to open. It then registers with CallbackManager and builds the
 * pager, and onDestroy unregisters. OrderPagerAdapter creates all three OrderListFragment pages
 * eagerly. tabTitles is indexed by the same positions, so the two must stay the same length.
 */
package com.drararia.sy233.home.transaction.buyer;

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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_game_top_pager)
public class BuyerOrderPagerActivity extends BaseActivity{
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;

    private static final String dataKey = "data";//传递的数据关键字

    private String[] tabTitles = new String[]{"","",""};//标签标题

    private int initialPage;//初始的Tab页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showStatus("",1);
        //获取传递的数据
        initialPage = getIntent().getIntExtra("page", 0);
        CallbackManager.getInstance().register(this);

        onDragStart();
    }

    private void onDragStart() {
        //构造数据
        tabLayout.setTabMode(1);
        // The offscreen limit equals the tab count, 3, so every page is kept once it has been
        // created.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the adapter is set, so initialPage selects an existing page; a value of 2
        // opens the third tab.
        viewPager.setCurrentItem(initialPage);
    }

    /**
     * Builds its fragments once in the constructor, and getItem hands back those same instances by
     * position.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> pages = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            // Each fragment gets its tab position, 0 to 2, as the first argument and initialPage
            // as the last; list order is tab order.
            pages.add(OrderListFragment.newInstance(0,"",2,initialPage));
            pages.add(OrderListFragment.newInstance(1,"",0,initialPage));
            pages.add(OrderListFragment.newInstance(2,"",1,initialPage));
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
            // Titles are read from tabTitles by position, so an extra page without a title would
            // go out of bounds.
            return tabTitles[position];
        }
    }

    @Override
    public String getPageTitle() {
        return "买家订单页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

}
