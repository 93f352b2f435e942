/*
 * Shows the user's coupons in three tabs inside a view pager, each tab a CouponListFragment made
 * for positions 0, 1 and 2. After the adapter is set and the tabs are linked to the pager, each
 * tab gets a custom view. A CouponTabHolder wraps each custom view to show a title and a count.
 * The public update methods set the count on one tab each; all three start at zero, which hides
 * the count. The activity is registered with CallbackManager from onCreate until onDestroy.
 */
package com.drararia.sy233.home.usercenter;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_game_top_pager)
public class MyCouponActivity extends BaseActivity {

    private static final String DATA_KEY = "data";

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;

    /**
     * Created in initTabHolders, so the update methods must not be called before initTabs has run.
     */
    private MyCouponActivity.CouponTabHolder firstTab;
    private MyCouponActivity.CouponTabHolder secondTab;
    private MyCouponActivity.CouponTabHolder thirdTab;

    /**
     * Tab titles by pager position, one per fragment in the adapter.
     */
    private String[] titles = new String[] {
            "",
            "",
            ""
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("",1);
        CallbackManager.getInstance().register(this);
        initTabs();
    }

    private void initTabs() {
        tabLayout.setTabMode(1);
        // A limit of 3 keeps all three coupon lists alive once they have been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyCouponActivity.CouponPagerAdapter(getSupportFragmentManager()));
        // Tabs exist only after this call, so the custom-view loop below must come after it.
        tabLayout.setupWithViewPager(viewPager);

        // The tab count comes from the adapter, three here, so each tab gets the same layout with
        // a title and a count view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title);
        }
        initTabHolders();
    }

    private void initTabHolders() {
        // getTabAt is used for indexes 0 to 2, which relies on the adapter providing exactly three
        // pages.
        firstTab = new MyCouponActivity.CouponTabHolder(tabLayout.getTabAt(0).getCustomView());
        secondTab = new MyCouponActivity.CouponTabHolder(tabLayout.getTabAt(1).getCustomView());
        thirdTab = new MyCouponActivity.CouponTabHolder(tabLayout.getTabAt(2).getCustomView());
        // A count of 0 hides each count view until real numbers arrive.
        updateFirstTabCount(0);
        updateSecondTabCount(0);
        updateThirdTabCount(0);
    }

    public void updateFirstTabCount(int count) {
        firstTab.bind("",count);
    }

    public void updateSecondTabCount(int count) {
        secondTab.bind("",count);
    }

    public void updateThirdTabCount(int count) {
        thirdTab.bind("",count);
    }

    public class CouponTabHolder {

        public View view;

        public TextView titleView;
        public TextView countView;

        public CouponTabHolder(View view) {
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.tv_title);
            countView = (TextView) view.findViewById(R.id.tv_count);
        }

        /**
         * The count text comes from NumberFormatter.formatCompactCount. The view is hidden only
         * for exactly zero, so any other value, negative included, is shown. Text colour and
         * background are set again on every call.
         */
        public void bind(String title,int count) {
            titleView.setText(title);
            countView.setText(NumberFormatter.formatCompactCount(count));
            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            countView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            countView.setBackground(getResources().getDrawable(R.drawable.tab_count_bg));
        }

    }

    public class CouponPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> items = new ArrayList<>();

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);

            // All three lists are built as soon as the adapter is made; getItem only hands them
            // out by position.
            items.add(CouponListFragment.newInstance(0,"",0));
            items.add(CouponListFragment.newInstance(1,"",1));
            items.add(CouponListFragment.newInstance(2,"",2));
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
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
