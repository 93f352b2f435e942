/*
 * Builds the trade tab's two pages, buy then sell, in a ViewPager whose tabs take their titles
 * from tabTitles by position, and lets other screens switch the page through a callback. The tab's
 * own type is written into the arguments by newInstance and read back into pageType by
 * onCreateView; the callback compares each request against it. Registration with CallbackManager
 * happens when the view is created and is undone in onDestroyView, so callbacks arrive only while
 * viewPager belongs to a live view.
 */
package trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.drararia.sy233.home.transaction.buyer.TransactionBuyFragment;
import com.drararia.sy233.home.transaction.seller.TransactionSaleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade tab of the home screen: buying accounts (goods list with filters) and selling them
 * (the seller's counts and entries), as two pages under tabs.
 */
public class TradeFragment extends BaseFragment {

    /**
     * Argument key for the tab type that onCreateView reads into pageType.
     */
    private static final String ARG_DATA = "data";
    /**
     * The page that loads as soon as its view is built; the other loads when first shown.
     */
    private static final int FIRST_PAGE = 0;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private final String[] tabTitles = new String[]{"我要买", "我要卖"};
    /**
     * Kept in the same order as tabTitles: index 0 is the buy page and 1 the sell page, which is
     * what extra in the callback selects.
     */
    public List<Fragment> pages;
    /**
     * This tab's index on the home screen; setCurrentPager requests for any other index are
     * ignored.
     */
    private int pageType;

    public static TradeFragment newInstance(int type, String data) {
        TradeFragment fragment = new TradeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so this fragment receives callbacks only
        // while it has a view.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_trade, null);
        pageType = getArguments().getInt(ARG_DATA);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        applyStatusBar(view, true);

        pages = new ArrayList<>();
        pages.add(TransactionBuyFragment.newInstance(0, "", FIRST_PAGE));
        pages.add(TransactionSaleFragment.newInstance(1, "", FIRST_PAGE));
        // With two pages, a limit of one keeps both alive once created, so switching tabs does not
        // rebuild either page.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new TradePagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(FIRST_PAGE);
        return view;
    }

    /**
     * Another screen asks the home screen for a tab; when it is this one, extra picks the page
     * (0 buy, 1 sell).
     */
    @CallbackMethad(id = "setCurrentPager")
    private void onSetCurrentPager(final Object... args) {
        // The switch runs 50 ms later on the UI thread, through the pager's own handler.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // args[0] must be a TabSelection; any other type throws ClassCastException inside
                // the posted runnable.
                HomeActivity.TabSelection selection = (HomeActivity.TabSelection) args[0];
                // For example, with pageType 2, a request of index 2 and extra 1 jumps to the sell
                // page without animation, and a request of index 0 changes nothing.
                if (selection.index == pageType) {
                    viewPager.setCurrentItem(selection.extra, false);
                }
            }
        }, 50);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

    private class TradePagerAdapter extends FragmentPagerAdapter {

        TradePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the instances built in onCreateView rather than creating new ones.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position indexes tabTitles, which has as many entries as pages.
            return tabTitles[position];
        }
    }
}
