/*
 * Shows two tabs of game lists for the logged-in user. A ViewPager's adapter builds a
 * MyGamesFragment for each tab, and a tab strip is bound to that pager, so tapping a tab and
 * swiping stay in step.
 */
package com.drararia.sy233.home.usercenter.mygames;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

/**
 * 我的游戏: the games the logged-in user played and those he booked, one tab each.
 */
@ContentView(R.layout.activity_my_games)
public class MyGamesActivity extends BaseActivity {

    /**
     * Index order is tab order: position 0 becomes the played list and position 1 the booked list,
     * and the pager counts its tabs from this array's length.
     */
    private static final String[] TITLES = {"玩过", "预约"};

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("我的游戏", 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Passing null as uid asks each list for the logged-in user's own games rather
                // than another user's.
                return MyGamesFragment.newInstance(position, TITLES[position],
                        position == 0 ? MyGamesFragment.TYPE_PLAYED : MyGamesFragment.TYPE_BOOKED, null);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public String getPageTitle() {
        return "我的游戏页面";
    }
}
