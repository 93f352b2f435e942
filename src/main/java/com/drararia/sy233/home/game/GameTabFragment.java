/*
 * Hosts the home game section: a toolbar with a search bar, a tab strip, a ViewPager of child
 * fragments, and a search hint that cycles through hot search words. The pager always has a
 * recommend page; when ApiUrls.defaultKind is "1" it also has two category pages, and for any
 * other kind the tab strip is hidden. Page switches and visibility changes drive AnalyticsTracker
 * stop, open and start calls keyed by the page title. Other screens steer it through
 * CallbackManager: "setCurrentPager" jumps to a page, and "smoothToStart" forwards a scroll-to-top
 * request to the current page as "smoothToStartBySub".
 */
package com.drararia.sy233.home.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.information.InformationFragment;
import com.drararia.sy233.home.search.GameSearchActivity;
import com.drararia.sy233.home.search.model.HotWordModel;
import com.drararia.sy233.home.search.model.HotWordParse;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;
import app.account.ServerApiClient;
import app.config.ApiUrls;

public class GameTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static GameTabFragment newInstance(int position, String title) {
        GameTabFragment f = new GameTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        f.setArguments(bundle);
        return f;
    }

    private ViewPager viewPager;
    private DetailTabLayout tabLayout;
    /**
     * Filled by TabPagerAdapter's constructor with one or three pages; titles has room for three.
     */
    public List<BaseFragment> pages;
    private String[] titles = new String[]{"", "", ""};
    /**
     * Index of the page whose analytics session is open; onPageSelected compares against it to
     * close the old session.
     */
    private int selectedPosition = 0;
    private boolean created8 = false;

    private static final String ARG_POSITION = "data";
    private int position;
    /**
     * Makes setupViewPager build the adapter only for the first view. Later views reuse that
     * adapter and its child fragments because onCreateView clears this flag.
     */
    private boolean firstLoad = true;
    private TabPagerAdapter pagerAdapter;
    private Handler handler2 = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created8 = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_game_pager, null);
        bindToolbar(view, "", "", "", 48);
        // Used by onSetCurrentPager to tell whether a request targets this tab.
        position = getArguments().getInt(ARG_POSITION);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (DetailTabLayout) view.findViewById(R.id.tabs);
        if (!ApiUrls.defaultKind.equals("1")) {
            tabLayout.setVisibility(View.GONE);
        }
        applyStatusBar(view, true);
        getPageHelper().searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GameSearchActivity.class));
            }
        });
        setupViewPager(); // each view made anew gets the one adapter
        firstLoad = false;
        ServerApiClient.getInstance(getActivity()).getHotSearchWords(this, "successHot", "errorHot");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created8) {
            if (isVisibleToUser) {
                // Re-selecting the same page skips the stop call; it only reopens and restarts
                // tracking for that page.
                onPageSelected(selectedPosition);
            } else {
                AnalyticsTracker.trackPageStop(getActivity(), titles[selectedPosition]);
            }
        }
    }

    private void setupViewPager() {
        viewPager.setOnPageChangeListener(this);
        // A limit of 5 exceeds the three pages at most, so every page stays created while this
        // view lives.
        viewPager.setOffscreenPageLimit(5);
        if (firstLoad) pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @CallbackMethad(id = "setCurrentPager")
    private void onSetCurrentPager(Object... params) {
        // Runs 50 ms later on the pager. params[0] must be a HomeActivity.TabSelection or the cast
        // throws. For example, index equal to this tab's position and extra 2 shows the third page
        // without animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.TabSelection tabSelection = (HomeActivity.TabSelection) params[0];
                if (tabSelection.index == GameTabFragment.this.position) {
                    viewPager.setCurrentItem(tabSelection.extra, false);
                }
            }
        }, 50);
    }

    @CallbackMethad(id = "smoothToStart")
    private void onSmoothToStart(HomeActivity.TabSelection tabSelection) {
        // Writes the current page index into the selection so the receiver can match it;
        // HomeRecommendFragment acts only when extra equals its own index.
        tabSelection.extra = viewPager.getCurrentItem();
        CallbackManager.getInstance().invoke("smoothToStartBySub", pagerAdapter.getItem(tabSelection.extra), true, tabSelection);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Besides building the pages, the constructor stores the information-list parameters
            // in PublicCache under "InformationListParams". This happens once per fragment
            // instance, because the adapter is built only on first load.
            pages = new ArrayList<>();
            pages.add(HomeRecommendFragment.newInstance(0, ""));
            InformationFragment.InformationListParams params = new InformationFragment.InformationListParams();
            params.url = "http://app.gameapp.example/app/game3rd/topGameInformationList";
            PublicCache.getInstance().put("InformationListParams", params);
            if (ApiUrls.defaultKind.equals("1")) {
                // Only this kind gets the category pages, matching onCreateView, which hides the
                // tab strip for any other kind.
                pages.add(CategoryFragment.newInstance(3, "", 4));
                pages.add(CategoryFragment.newInstance(4, "", 3));
            }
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
            // position must stay below 3, the length of titles.
            return titles[position];
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
        // Stops the hot-word runnable, which otherwise keeps rescheduling itself every 10 seconds.
        handler2.removeCallbacks(hotWordRotator);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int page) {
        // Closes the previous page's session only when the page changes. For example, moving from
        // 0 to 2 stops titles[0], then opens titles[2] and starts a new session.
        if (selectedPosition != page) {
            AnalyticsTracker.trackPageStop(getActivity(), titles[selectedPosition]);
        }
        AnalyticsTracker.trackPageOpen(getActivity(), titles[page]);
        AnalyticsTracker.trackPageStart(getActivity());
        selectedPosition = page;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private List<HotWordModel> hotWords;

    @CallbackMethad(id = "successHot")
    private void onHotWordsSuccess(HotWordParse response) {
        hotWords = response.hotsearch;
        handler2.post(hotWordRotator);
    }

    @CallbackMethad(id = "errorHot")
    private void onHotWordsError(Object... params) {

    }

    private int hotWordIndex = 0;

    /**
     * Each tick shows one word, but only while HomeActivity reports resumed and words exist. It
     * still reposts itself 10 s later either way, so the loop runs until onDestroyView removes it.
     * The modulo wraps the index: with 3 words, ticks 0, 1, 2 and 3 show words 0, 1, 2 and 0.
     * getActivity must return a HomeActivity.
     */
    private Runnable hotWordRotator = new Runnable() {
        @Override
        public void run() {
            if (((HomeActivity) getActivity()).resumed && hotWords != null && hotWords.size() > 0) {
                String hotWord = hotWords.get(hotWordIndex % hotWords.size()).word;
                getPageHelper().searchHintText.setText(hotWord);
                hotWordIndex++;
            }
            handler2.postDelayed(hotWordRotator, 10 * 1000);
        }
    };
	
	/**
	 * Re-declared so the "setDownCount" callback id is bound on this class; BaseFragment does the
	 * work.
	 */
	@Override
	@CallbackMethad(id = "setDownCount")
    public void setUnreadCount(int count) {
        super.setUnreadCount(count);
    }
}
