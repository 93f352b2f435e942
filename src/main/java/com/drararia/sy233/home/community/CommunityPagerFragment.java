/*
 * Shows the community section as a two-page tab pager whose page fragments come from
 * CommunityPagerAdapter. The fragment registers with CallbackManager while its view exists, to
 * receive "setCurrentPager" (switch page) and "smoothToStart" (forwarded to the current page
 * fragment). Every page change and every visibility change is reported to AnalyticsTracker under
 * the page's title from tabTitles. The header avatar opens the personal center when logged in, or
 * else a login prompt; the search icon opens the search screen.
 */
package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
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

import analytics.AnalyticsTracker;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.search.CommunitySearchActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the video and square tabs. The pager is built lazily on the first visible hint after
 * onCreate, and rebuilt in onCreateView when the view is recreated after that.
 */
public class CommunityPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * Argument key for tabType: newInstance writes it and onCreateView reads it back.
     */
    private final static String KEY_DATA = "data";


    /**
     * Compared with TabSelection.index in onSetCurrentPager, so only the pager fragment whose type
     * matches reacts to a "setCurrentPager" broadcast.
     */
    private int tabType;

    private CommunityPagerAdapter pagerAdapter;

    /**
     * Replaced with new fragment instances every time a CommunityPagerAdapter is constructed;
     * index 0 is the video list and index 1 the square list.
     */
    public List<BaseFragment> pagerFragments;
    /**
     * Indexed by page position for both tab labels and analytics names, so it must keep the same
     * length and order as pagerFragments.
     */
    private String[] tabTitles = {"视频", "广场"};

    private ViewPager viewPager;
    private DetailTabLayout tabLayout;
    /**
     * Last page reported to analytics; onPageSelected reads it to stop the previous page before
     * opening the new one.
     */
    private int currentTab = 0;
    /**
     * Set in onCreate; setUserVisibleHint ignores every hint that arrives before it is true.
     */
    private boolean created2 = false;

    /**
     * Makes sure the first adapter is created on the first visible hint; later views rebuild it.
     */
    private boolean needsLoad = true;

    /**
     * Built on the first tap while logged out and reused on later taps.
     */
    private Dialog loginDialog;

    /**
     * Only tabType is stored in the arguments; tabTitle is not kept.
     */
    public static CommunityPagerFragment newInstance(int tabType, String tabTitle) {
        CommunityPagerFragment fragment = new CommunityPagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DATA, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created2 = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so callbacks reach this fragment only while
        // it has a view.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_community_pager, null);
        tabType = getArguments().getInt(KEY_DATA);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (DetailTabLayout) view.findViewById(R.id.tabs);
        // The viewPager just inflated has no adapter yet.
        if (!needsLoad) {
            setupViewPager();
        }
        view.findViewById(R.id.iv_user_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the uid passed to the personal center is read from the UserInfo
                // held in PublicCache.
                if (isUserLoggedIn()) {
                    UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                    Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                    intent.putExtra("uid", userInfo.getUid());
                    startActivity(intent);
                } else {
                    if (loginDialog == null) {
                        loginDialog = DialogUtils.createConfirmDialog(getActivity(), "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only button index 0 opens the login screen; other indices do
                                // nothing here.
                                if (which == 0) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    loginDialog.show();
                }
            }
        });
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        applyStatusBar(view, true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onCreate are dropped, so the fields used below are not touched.
        if (created2) {
            if (isVisibleToUser) {
                if (needsLoad) {
                    setupViewPager();
                    needsLoad = false;
                }
                // Re-reports the shown page each time the fragment becomes visible; since position
                // equals currentTab here, no stop is sent first.
                onPageSelected(currentTab);
            } else {
                // Hiding the fragment stops tracking the page that was on screen.
                AnalyticsTracker.trackPageStop(getActivity(), tabTitles[currentTab]);
            }
        }
    }


    private void setupViewPager() {
        // The listener is attached before the adapter so that every selection change reaches
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
        // With only two pages, a limit of 2 keeps both page fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter looks up fragments already held by the child FragmentManager before
        // calling getItem, so a rebuilt adapter may show the earlier fragments rather than the new
        // ones in pagerFragments.
        pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * args[0] must be a HomeActivity.TabSelection, whose extra is the page index; the switch is
     * posted 50 ms later and jumps without animation.
     */
    @CallbackMethad(id = "setCurrentPager")
    private void onSetCurrentPager(final Object... args) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.TabSelection selection = (HomeActivity.TabSelection) args[0];
                if (selection.index == tabType) {
                    viewPager.setCurrentItem(selection.extra, false);
                }
            }
        }, 50);
    }

    @CallbackMethad(id = "smoothToStart")
    private void onSmoothToStart(HomeActivity.TabSelection selection) {
        // Writes the current page into the shared selection before forwarding it, so the receiver
        // of "smoothToStartBySub" gets the page fragment, true, and a selection that names the
        // same page.
        selection.extra = viewPager.getCurrentItem();
        CallbackManager.getInstance().invoke("smoothToStartBySub", pagerAdapter.getItem(selection.extra), true, selection);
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
        // Only an actual change of page stops the previous one; re-selecting the same position
        // skips the stop.
        if (currentTab != position) {
            AnalyticsTracker.trackPageStop(getActivity(), tabTitles[currentTab]);
        }
        // Example: moving from page 0 to 1 stops "视频", then opens "广场", starts tracking and sets
        // currentTab to 1.
        AnalyticsTracker.trackPageOpen(getActivity(), tabTitles[position]);
        AnalyticsTracker.trackPageStart(getActivity());
        currentTab = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds its page list in the constructor by overwriting the outer pagerFragments.
     */
    public class CommunityPagerAdapter extends FragmentPagerAdapter {


        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
            pagerFragments = new ArrayList<>();
            pagerFragments.add(VideoListFragment.newInstance(0, "视频"));
            pagerFragments.add(CommunityListFragment.newInstance(1, "广场"));
        }

        @Override
        public Fragment getItem(int position) {
            return pagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return pagerFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions must be 0 or 1 to stay within tabTitles.
            return tabTitles[position];
        }
    }


    @Override
    public void onClick(View v) {
        // Only the search icon is routed here; the avatar has its own listener.
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), CommunitySearchActivity.class));
                break;
        }
    }

}
