/*
 * Shows coupons in three tabs (unused, used and expired) inside a ViewPager with a sliding tab
 * strip. Each tab is a CouponListFragment. When a fragment reports its count, the adapter calls
 * updateTabTitle, which appends that count to the tab's label and redraws the strip.
 */
package app.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.ResourceUtil;
import cn.sy233.astuetz.PagerSlidingTabStrip;
import fragment.BaseFragmentPagerAdapter;
import fragment.CouponListFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseDialogFragment {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Fixed base labels. updateTabTitle always builds on these, so repeated counts replace the
	 * suffix instead of stacking it.
	 */
	private String[] tabBaseTitles = new String[]{"未使用","已使用","已过期"};
	/**
	 * Labels the adapter actually shows; each entry is rewritten when its count arrives.
	 */
	private String[] tabIndicatorChild = new String[]{"未使用","已使用","已过期"};
	@Override
	public void onResume() {
		super.onResume();
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233coupon_popu"), null);
		setContentView(view);
		setTitle("优惠券");
		viewPager = (ViewPager) findViewByName("viewpager");
		tabStrip  = (PagerSlidingTabStrip) findViewByName("pagertab_strip");
		setupPager();
		// With three pages, a limit of 3 keeps every page attached, so switching tabs does not
		// recreate the lists.
		viewPager.setOffscreenPageLimit(3);
		return view;
	}
	public void updateTabTitle(int tabIndex,int tabValue){
		// Example: tab 0 with a count of 5 becomes "未使用(5)".
		tabIndicatorChild[tabIndex] = this.tabBaseTitles[tabIndex]+"("+tabValue+")";
		tabStrip.notifyDataSetChanged();
	}
	@Override
	public String getDialogTag() {
		return "CouponDialog";
	}
	private void setupPager() {
		viewPager.setAdapter(new CouponPagerAdapter(getChildFragmentManager()));
		tabStrip.setViewPager(viewPager);
	}
	class CouponPagerAdapter extends BaseFragmentPagerAdapter implements CouponListFragment.OnCountListener{
		private List<CouponListFragment> fragments = new ArrayList<CouponListFragment>();
		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
			// Each fragment gets its own position 0 to 2 and this adapter as listener, so the
			// position in onCountLoaded matches the tab index.
			fragments.add(CouponListFragment.newInstance(0,this));
			fragments.add(CouponListFragment.newInstance(1,this));
			fragments.add(CouponListFragment.newInstance(2,this));
		}
		@Override
		public Fragment getFragment(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getTabTitle(int position) {
			return tabIndicatorChild[position];
		}

		@Override
		public int getFragmentCount() {
			return fragments.size();
		}
		@Override
		public void onCountLoaded(int position, int size) {
			updateTabTitle(position,size);
		}
	}
}
