/*
 * Hosts a two-page ViewPager holding a chat list and a group list, with a tab strip and a search
 * button, and reports page views to AnalyticsTracker. onCreateView registers the fragment with
 * CallbackManager, reads its own index from the arguments and builds the pager, and onDestroyView
 * unregisters it. Page changes from the pager and the parent's visibility hints both go through
 * currentTab, the one piece of state that pairs each stop event with the page that was opened.
 * Other screens can switch the shown page, or ask the current child to scroll to its start,
 * through callback ids.
 */
package chat.group;

import android.app.Dialog;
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

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.search.CommunitySearchActivity;

import analytics.AnalyticsTracker;
import chat.list.ChatListFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the index and onCreateView reads it back into
     * position.
     */
    private static final String ARG_POSITION = "data";
    private ViewPager viewPager;
    private DetailTabLayout tabLayout;
    /**
     * Index of this pager among the home tabs; onSetCurrentPager only acts when a TabSelection
     * carries the same index.
     */
    private int position;
    private String[]titles= {"",""};
    public List<Fragment> fragments;
    /**
     * Page whose analytics session is open; onPageSelected and setUserVisibleHint use it to stop
     * the right page.
     */
    private int currentTab=0;
    private PagerAdapter pagerAdapter;
    /**
     * Set in onCreate so that visibility changes arriving before the fragment is created are
     * ignored.
     */
    private boolean created=false;
    private boolean firstVisible=true;
    private Dialog loadingDialog;

    public ChatPagerFragment() {
    }

    /**
     * Only position goes into the arguments; the data argument is not stored.
     */
    public static ChatPagerFragment newInstance(int position, String data) {
        ChatPagerFragment fragment =new ChatPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created=true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the callback handlers below only
        // run while viewPager exists.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_chat_and_msg_pager,null);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        position = getArguments().getInt(ARG_POSITION);

        viewPager = (ViewPager) view.findViewById(cn.sy233.pay.R.id.viewpager);
        tabLayout = (DetailTabLayout) view.findViewById(R.id.tabs);
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        applyStatusBar(view,true);

        setupPager();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // FragmentPagerAdapter can call this before the fragment is created; the created flag
        // skips tracking in that case.
        if(created){
            if(isVisibleToUser){
                if(firstVisible){
                    firstVisible=false;
                }
                // currentTab equals the argument here, so onPageSelected skips the stop call and
                // only opens and starts the current page again.
                onPageSelected(currentTab);
            }else {
                // Hiding the whole pager closes the session of the page that was showing.
                AnalyticsTracker.trackPageStop(getActivity(),titles[currentTab]);
            }
        }
    }

    private void setupPager() {
        viewPager.setOnPageChangeListener(this);
        // With two pages, a limit of two keeps both child fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager makes this fragment, not the activity, the owner of the list
        // pages.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since the tab layout reads its pages and titles from the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @CallbackMethad(id = "setCurrentPager")
    private void onSetCurrentPager(final Object... data) {
        // Waits 50 ms before switching; data[0] must be a HomeActivity.TabSelection, whose extra
        // is the page to show without animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.TabSelection tabSelection = (HomeActivity.TabSelection) data[0];
                if (tabSelection.index == position) {
                    viewPager.setCurrentItem(tabSelection.extra, false);
                }
            }
        },50);
    }

    @CallbackMethad(id = "smoothToStart")
    private void onSmoothToStart(HomeActivity.TabSelection tabSelection) {
        // Writes the current page into the selection so the receiver knows which child was
        // targeted; that child, taken from the adapter, is passed along with the dispatch.
        tabSelection.extra = viewPager.getCurrentItem();
        CallbackManager.getInstance().dispatch("smoothToStartBySub", pagerAdapter.getItem(tabSelection.extra), true, tabSelection);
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
        // Example: moving from page 0 to page 1 stops page 0, then opens and starts page 1 and
        // sets currentTab to 1; selecting the same page again only opens and starts it.
        if(currentTab!=position){
            AnalyticsTracker.trackPageStop(getActivity(),titles[currentTab]);
        }

        AnalyticsTracker.trackPageOpen(getActivity(),titles[position]);
        AnalyticsTracker.trackPageStart(getActivity());
        currentTab=position;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Only the search icon is wired to this listener.
                startActivity(new Intent(getActivity(), CommunitySearchActivity.class));
                break;
        }
    }
    /**
     * Each construction fills the outer fragments list with a new ChatListFragment and
     * GroupListFragment, and pages are served from that list by index.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments=new ArrayList<>();
            fragments.add(new ChatListFragment());
            fragments.add(new GroupListFragment());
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
            // titles has two entries, one for each fragment; a third page would need a third
            // title.
            return titles[position];
        }
    }
}
