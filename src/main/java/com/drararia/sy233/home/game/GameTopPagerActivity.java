/*
 * Shows a four-tab ranking screen: a ViewPager of GameTopFragment pages bound to a tab strip, plus
 * a download-count indicator. The activity registers with CallbackManager in onCreate and
 * unregisters in onDestroy, so the "setDownCount" callback reaches showStateCode only while it is
 * alive.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_game_top_pager)
public class GameTopPagerActivity extends BaseActivity
{
    private static final String DATA_KEY = "data";
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;
    private int lastIndex;
    private int selectedTab = 0;
    /**
     * Read by TopPagerAdapter.getPageTitle by position, so it must match the adapter's pages in
     * order and length; a shorter array would fail with an index out of bounds.
     */
    private String[] tabTitles = new String[]{"热玩榜", "畅销榜", "口碑榜",
            "折扣榜"};
    
    private boolean pendingRefresh = false;
    private boolean firstLoad = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showStatus("榜单", 17);
        CallbackManager.getInstance().register(this);
        // Shows the current download count at once; later changes arrive through the
        // "setDownCount" callback registered above.
        showStateCode(DataManager.getInstance(this).getDownloadCount());
        
        initPermissionMessages();
    }
    
    /**
     * The override adds the callback id so CallbackManager can route "setDownCount" to this
     * instance; the display itself is done by the base class.
     */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int downingCount)
    {
        super.showStateCode(downingCount);
    }
    
    private void initPermissionMessages()
    {
        tabLayout.setTabMode(1);
        // A limit of 4 is more than the three pages that can lie on either side of any of the
        // four, so no ranking page is destroyed and reloaded while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TopPagerAdapter(getSupportFragmentManager()));
        
        tabLayout.setupWithViewPager(viewPager);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }
    
    @Override
    public String getPageTitle()
    {
        return "排行榜";
    }
    
    /**
     * Builds all four fragments up front and returns the same instance for each position; fragment
     * i gets rank index i, from 0 to 3.
     */
    public class TopPagerAdapter extends FragmentPagerAdapter
    {
        public List<BaseFragment> pages = new ArrayList<BaseFragment>();
        
        public TopPagerAdapter(FragmentManager fm)
        {
            super(fm);
            pages.add(GameTopFragment.newInstance(0, "热玩榜"));
            pages.add(GameTopFragment.newInstance(1, "畅销榜"));
            pages.add(GameTopFragment.newInstance(2, "口碑榜"));
            pages.add(GameTopFragment.newInstance(3, "折扣榜"));
        }
        
        @Override
        public Fragment getItem(int position)
        {
            return pages.get(position);
        }
        
        @Override
        public int getCount()
        {
            return pages.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }
    }
    
}
