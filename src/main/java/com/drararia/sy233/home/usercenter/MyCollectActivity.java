/*
 * Shows the user's collected items on two swipeable pages, a community list and a collect list,
 * under a tab strip bound to a view pager. The pager adapter builds or restores both fragments and
 * also stores them in the activity's fragments list as EditModeListener. Page selection and the
 * toolbar button use that list to switch edit mode and to decide whether the button is shown. Each
 * page change closes edit mode on the page being left, reports page stop and open to
 * AnalyticsTracker, and resets the button text. The shared video player is released on pause and
 * gets the first chance at a back press.
 */
package com.drararia.sy233.home.usercenter;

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
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.community.CommunityListFragment;
import com.drararia.sy233.utils.ClickUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends BaseActivity implements ViewPager.OnPageChangeListener  {

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * Holds the same fragment objects as the adapter's items, in the same order, seen through
     * EditModeListener. It is filled in the adapter constructor, so it is null until initViewPager
     * has run.
     */
    private List<EditModeListener> fragments;

    /**
     * Index of the page last handled by onPageSelected; it starts at 0, so the delayed first call
     * treats page 0 as both the old and the new page.
     */
    private int currentPosition = 0;

    /**
     * Tab and analytics titles, looked up by pager position, so there must be at least as many
     * entries as the adapter has pages.
     */
    private String[] titles = new String[] {
            "",
            ""
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatusFull("","","", 1);
        initViewPager();
        //延迟触发首个页面的选中处理
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ViewPager does not report its initial page as selected, so this call runs the
                // selection steps for page 0 once the fragments exist.
                onPageSelected(currentPosition);
            }
        },100);
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 keeps both pages alive, so the fragments held in fragments stay attached
        // while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        // Creating the adapter is what fills fragments, so onPageSelected must not run before this
        // line.
        viewPager.setAdapter(new MyCollectPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    public class MyCollectPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> items = new ArrayList<>();

        public MyCollectPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<>();
            // After a turn of the phone the pager shows the pages restored under its tags: keep those.
            Fragment restored0 = fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
            Fragment restored1 = fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
            // Position 0 is the community list. Reusing the restored object makes fragments point
            // at the same instance the pager will show.
            CommunityListFragment communityListFragment = restored0 != null ? (CommunityListFragment) restored0
                    : CommunityListFragment.newInstance(0,"",1);
            MyCollectFragment myCollectFragment = restored1 != null ? (MyCollectFragment) restored1
                    : MyCollectFragment.newInstance(1,"",1);

            items.add(communityListFragment);
            items.add(myCollectFragment);

            fragments.add(communityListFragment);
            fragments.add(myCollectFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is already attached under the
            // page tag. The instance handed out here is therefore the one in fragments.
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
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()) {
            case R.id.toolbar_commit :
                //按工具栏按钮文字切换当前页的编辑模式
                if (ClickUtils.isValidClick()) {
                    int currentItem = viewPager.getCurrentItem();
                    // The trimmed button text chooses the direction: one value shows edit mode on
                    // the current page and any other hides it. Both branches also replace the
                    // button text.
                    if ("".equals(getCommitText())) {
                        setBadgeText("");
                        fragments.get(currentItem).showEditMode();
                    } else {
                        setBadgeText("");
                        fragments.get(currentItem).hideEditMode();
                    }
                }
                break;
        }
    }

    public void setBadgeVisible(int count) {
        // The toolbar button is visible only when the page reports at least one item; zero or a
        // negative count hides it.
        if (count > 0) {
            getStateHelper().commitText.setVisibility(View.VISIBLE);
        } else {
            getStateHelper().commitText.setVisibility(View.GONE);
        }
    }

    public void setBadgeText(String text) {
        getStateHelper().commitText.setText(text);
    }

    public String getCommitText() {
        // Trimming keeps surrounding whitespace from changing the comparison in
        // onViewClickListener.
        return getStateHelper().commitText.getText().toString().trim();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Edit mode is closed on the page being left before currentPosition moves. On the first
        // delayed call both indexes are 0, so page 0 itself is reset.
        fragments.get(currentPosition).hideEditMode();
        // Page stop is reported only on a real change, so the first call does not stop a page that
        // was never started.
        if (currentPosition != position) {
            AnalyticsTracker.trackPageStop(this,titles[currentPosition]);
        }
        AnalyticsTracker.trackPageOpen(this,titles[position]);
        AnalyticsTracker.trackPageStart(this);
        currentPosition = position;
        setBadgeText("");
        // The new page's item count decides whether the toolbar button shows.
        setBadgeVisible(fragments.get(currentPosition).getItemCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the shared video player stops any playback once the screen is no longer in
        // front.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; the activity handles it only when the player
        // returns false.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        } else {
            super.onBackPressed();
        }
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

}
