/*
 * Feeds a ViewPager with platform fragments through one shared transaction that is begun lazily.
 * instantiateItem adds a fragment the first time and attaches it again later, destroyItem detaches
 * it, and finishUpdate commits all of it in one pass. Only the fragment last passed to
 * setPrimaryItem has a true user-visible hint; every other page gets false.
 */
package fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of (platform) fragments for a ViewPager: each page's fragment is added once and then
 * attached and detached as the pager turns; tab titles come from getTabTitle.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open only between the pager's calls and finishUpdate, and null otherwise, so instantiateItem
     * and destroyItem each begin one on first use.
     */
    private FragmentTransaction transaction;
    private Fragment primary;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int position);

    public abstract CharSequence getTabTitle(int position);

    public abstract int getFragmentCount();

    @Override
    public int getCount() {
        return getFragmentCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getFragment(position);
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            // The tag joins the container id and the position; for example, container 7 and page 2
            // give "page:7:2".
            transaction.add(container.getId(), fragment, "page:" + container.getId() + ":" + position);
        }
        if (fragment != primary) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // This detaches rather than removes, so the fragment stays in the manager and isAdded is
        // true when the page comes back, which leads to attach instead of add.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the transaction synchronously, even after state is saved, so the fragments'
            // views are in place when isViewFromObject compares them.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
