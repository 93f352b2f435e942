/*
 * Shows three tabbed pages (首发, 新游, 预约) in a ViewPager, starting on the page named by the intent's
 * defaultPager extra. Each page fragment is built once in the adapter and receives both that
 * starting index and its own index. All pages are kept alive offscreen. The activity registers
 * with CallbackManager in onCreate and unregisters in onDestroy, so it gets the download count
 * while it exists.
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
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 新游：首发、新游、预约三页；intent 的 "defaultPager" 选中起始页，只有起始页在创建时加载，其余页在可见时加载。
 */
@ContentView(R.layout.activity_new_game_and_first)
public class NewGameAndFirstActivity extends BaseActivity {

    public static final String EXTRA_DEFAULT_PAGER = "defaultPager";
    private static final String[] TITLES = new String[]{"首发", "新游", "预约"};

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("新游", 0x11);
        CallbackManager.getInstance().register(this);
        int defaultPager = getIntent().getIntExtra(EXTRA_DEFAULT_PAGER, 0);
        // Out-of-range values fall back to the first page: 3 or -1 become 0, while 2 opens 预约.
        if (defaultPager < 0 || defaultPager >= TITLES.length) {
            defaultPager = 0;
        }
        // With a limit equal to the page count, no page is destroyed while swiping, so each
        // fragment keeps its view and loaded data.
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), defaultPager));
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so the tab strip follows, and without animation so the
        // pages in between are not scrolled through.
        viewPager.setCurrentItem(defaultPager, false);
    }

    @Override
    public String getPageTitle() {
        return "新游首发";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    /** The download count on the bar, as each download starts or ends (registered in onCreate). */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int count) {
        super.showStateCode(count);
    }

    class PagesAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are created once here and getItem hands back these same instances; their order
         * must match TITLES, which getPageTitle indexes by position.
         */
        private List<BaseFragment> pages = new ArrayList<>();

        PagesAdapter(FragmentManager fm, int defaultPager) {
            super(fm);
            pages.add(GameTopListFragment.newInstance(defaultPager, TITLES[0], 0));
            pages.add(NewGameFragment.newInstance(defaultPager, TITLES[1], 1));
            pages.add(BookingGameFragment.newInstance(defaultPager, TITLES[2], 2));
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
            return TITLES[position];
        }
    }
}
