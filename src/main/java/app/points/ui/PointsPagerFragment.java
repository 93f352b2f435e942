/*
 * Hosts three child pages, welfare, earn points and points shop, in a ViewPager under a tab strip
 * with custom tab views. It registers with CallbackManager when its view is created and
 * unregisters when the view is destroyed. While registered, other components can switch its page,
 * ask the current child to scroll to the start, or refresh the earn-points badge. Page changes and
 * changes in visibility drive AnalyticsTracker page start, open and stop events, keyed by tab
 * title. The search icon is visible only on the first page.
 */
package app.points.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.points.getpoints.GetPointsFragment;
import com.drararia.sy233.home.points.pointsshop.PointsShopFragment;
import com.drararia.sy233.home.search.GiftSearchActivity;
import com.drararia.sy233.home.welfare.WelfareFragment;

import java.util.ArrayList;
import java.util.List;

public class PointsPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * The key holds the page type from newInstance, read back in onCreateView as pageType.
     */
    private static final String ARG_DATA = "data";

    private ViewPager viewPager;
    private DetailTabLayout tabLayout;
    private PointsPagerAdapter pagerAdapter;
    /**
     * Filled by the PointsPagerAdapter constructor, so it stays null until initViewPager has run.
     */
    public List<BaseFragment> fragments;


    /**
     * tab栏item设置
     */
    private TabViewHolder firstTab;
    private TabViewHolder secondTab;
    private TabViewHolder thirdTab;
    /**
     * Indexed by page position; the same strings serve as tab titles and as the page names sent to
     * AnalyticsTracker.
     */
    private String[] tabTitles = new String[]{"", "", ""};
    private View searchIcon;
    /**
     * The page last reported to analytics, updated only in onPageSelected.
     */
    private int currentTab = 0;
    /**
     * Compared with TabSelection.index in setCurrentPager, so only the matching host page reacts
     * to a page switch request.
     */
    private int pageType;
    /**
     * Guards setUserVisibleHint, which can be called before onCreate while views and analytics
     * state are not ready.
     */
    private boolean created26 = false;
    private boolean firstLoad = true;


    public static PointsPagerFragment newInstance(final int type, String data) {
        PointsPagerFragment fragment = new PointsPagerFragment();
        Bundle args = new Bundle();
        // Only the type is stored; the data argument is not put into the bundle.
        args.putInt(ARG_DATA, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created26 = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration must come before any callback arrives and is paired with unregister in
        // onDestroyView.
        CallbackManager.getInstance().register(this);
        View rootView = inflater.inflate(R.layout.fragment_pionts_pager, null);
        // This reads the arguments without a null check, so the fragment must be created through
        // newInstance.
        pageType = getArguments().getInt(ARG_DATA);
        viewPager = (ViewPager) rootView.findViewById(cn.sy233.pay.R.id.viewpager);
        tabLayout = (DetailTabLayout) rootView.findViewById(R.id.tabs);
        searchIcon = rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GiftSearchActivity.class));
            }
        });
        applyStatusBar(rootView, true);
        initViewPager();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible replays onPageSelected for the current tab. Because the position equals
        // currentTab, it only logs open and start events. Becoming hidden stops the current tab's
        // page.
        if (created26) {
            if (isVisibleToUser) {
                onPageSelected(currentTab);
            } else {
                AnalyticsTracker.trackPageStop(getActivity(), tabTitles[currentTab]);
            }
        }
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps every child fragment alive when the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PointsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views must be set before initTabs, which reads them back by tab index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_points_tab_title);
        }
        initTabs();
    }

    private void initTabs() {
        // This assumes exactly three tabs; the adapter always supplies three fragments, so
        // getTabAt(0 to 2) is non-null.
        firstTab = new TabViewHolder(tabLayout.getTabAt(0).getCustomView());
        secondTab = new TabViewHolder(tabLayout.getTabAt(1).getCustomView());
        thirdTab = new TabViewHolder(tabLayout.getTabAt(2).getCustomView());
        setFirstTabRemind(false);

        setSecondTabRemind(false);


        setThirdTabRemind(false);
    }

    public void setFirstTabRemind(boolean isShow) {
        firstTab.setBadge("", isShow);
    }

    public void setSecondTabRemind(boolean isShow) {
        secondTab.setBadge("", isShow);
    }

    public void setThirdTabRemind(boolean isShow) {
        thirdTab.setBadge("", isShow);
    }

    /** The earn-points tab is marked while a task's points wait to be claimed (GetPointsFragment's taskRemain). */
    @CallbackMethad(id = "showTaskShapeBadge")
    public void showTaskShapeBadge() {
        // The value cached under taskRemain must be a Boolean; anything else makes the cast throw.
        // If the key is absent, the default false hides the badge.
        setSecondTabRemind((boolean) PublicCache.getInstance().getOrDefault("taskRemain", false));
    }

    public class TabViewHolder {

        public View view;
        public TextView titleView;
        public ImageView remindIcon;

        public TabViewHolder(View view) {
            this.view = view;
            this.titleView = (TextView) view.findViewById(jiguang.chat.R.id.tv_title);
            this.remindIcon = (ImageView) view.findViewById(R.id.civ_remind);
        }


        /**
         * Sets the tab's title text and shows the remind dot only when isShow is true; GONE
         * removes its space from the tab layout.
         */
        public void setBadge(String tag, boolean isShow) {
            titleView.setText(tag);
            remindIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);

        }

    }


    public class PointsPagerAdapter extends FragmentPagerAdapter {

        public PointsPagerAdapter(FragmentManager fm) {
            super(fm);
            // The constructor rebuilds the shared fragments list, so each new adapter creates
            // fresh child fragments.
            fragments = new ArrayList<>();
            fragments.add(WelfareFragment.newInstance(0, ""));
            fragments.add(GetPointsFragment.newInstance(1, ""));
            fragments.add(PointsShopFragment.newInstance(2, ""));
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

    @CallbackMethad(id = "setCurrentPager")
    private void setCurrentPager(final Object... args) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.TabSelection selection = (HomeActivity.TabSelection) args[0];
                if (selection.index == pageType) {
                    viewPager.setCurrentItem(selection.extra, false);
                }
            }
        }, 50);
    }

    @CallbackMethad(id = "smoothToStart")
    private void smoothToStart(HomeActivity.TabSelection selection) {
        // Stores the current page in the selection before forwarding it, so the receiver of
        // smoothToStartBySub knows which child page asked.
        selection.extra = viewPager.getCurrentItem();
        CallbackManager.getInstance().invoke("smoothToStartBySub",
                pagerAdapter.getItem(selection.extra), true, selection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stops the previous page only when the tab really changes, so a repeated selection does
        // not log a stop for the page still open. It then opens the new page and records it in
        // currentTab.
        if (currentTab != position) {
            AnalyticsTracker.trackPageStop(getActivity(), tabTitles[currentTab]);
        }
        AnalyticsTracker.trackPageOpen(getActivity(), tabTitles[position]);
        AnalyticsTracker.trackPageStart(getActivity());
        currentTab = position;
        searchIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
