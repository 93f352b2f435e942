/*
 * Shows a BalanceRecordFragment and a PayRecordFragment in a tabbed ViewPager and reports page
 * views to AnalyticsTracker as the user switches tabs. onCreate reads the starting tab from an
 * intent extra and builds the pager. It then calls onPageSelected directly so that the first page
 * is tracked. currentTab carries the previous page between calls, so the tracker can stop that
 * page before opening the next one.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import analytics.AnalyticsTracker;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_games)
public class RechargeTwoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * The index of the page last tracked. It must stay within tabTitles.
     */
    private int currentTab = 0;

    /**
     * Holds one title per page and is indexed by page position, both for tracking and for tab
     * labels, so its length must match the adapter's fragment count.
     */
    private String[] tabTitles = new String[]{
            "",""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallbackManager.getInstance().register(this);

        showStatus("",1);

        // Defaults to 0 when the extra is absent.
        currentTab = getIntent().getIntExtra("",0);

        onDragStart();

        // Here currentTab already equals the position, so no stop is sent, only open and start.
        onPageSelected(currentTab);
    }

    /**
     * The listener is attached before setCurrentItem, and the tab layout takes its labels from the
     * adapter's getPageTitle. With two pages and a limit of 2, both fragments stay attached while
     * switching tabs.
     */
    private void onDragStart(){
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new WalletPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sends a stop only when the page changes, then opens and starts the new page and records it.
     * Example: moving from page 0 to 1 sends a stop for tabTitles[0] and an open for tabTitles[1],
     * while a repeat call for page 1 sends only open and start.
     */
    @Override
    public void onPageSelected(int position) {
        if(currentTab != position){
            AnalyticsTracker.trackPageStop(this,tabTitles[currentTab]);
        }
        AnalyticsTracker.trackPageOpen(this,tabTitles[position]);
        AnalyticsTracker.trackPageStart(this);

        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    /**
     * Creates both fragments once in its constructor and serves them by index. Their order sets
     * the tab order and must line up with tabTitles.
     */
    public class WalletPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();

        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(BalanceRecordFragment.newInstance(0,""));
            fragments.add(PayRecordFragment.newInstance(1,""));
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

    /**
     * Hides the keyboard when a press lands outside the focused EditText, then dispatches
     * normally. Other events go to the window first and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入框以外的区域时隐藏软键盘
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * The strict comparisons count the field's edges as outside, and a null or non-EditText focus
     * gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean outSide = false;
        if (v != null && v instanceof EditText) {
            int[] temp = {0, 0};
            v.getLocationInWindow(temp);
            int left = temp[0];
            int top = temp[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (!(ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom)) {
                outSide = true;
            }
        }
        return outSide;
    }
}
