package com.drararia.sy233.home.points.pointsshop;

import android.os.Bundle;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.CommodityKindModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城分类: page 0 lists every commodity, page i the kind i - 1 of the kind list that the shop
 * cached under "commodityKindList" (CommodityListFragment reads the same list by its page number).
 * The intent's "kindId" selects the first page shown.
 */
@ContentView(R.layout.activity_commodity_kind_pager)
public class CommodityKindPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.tab_layout)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private List<CommodityKindModel> kinds;
    private List<CommodityListFragment> pages;
    private int curPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatus("全部分类", 1);
        kinds = (List<CommodityKindModel>) PublicCache.getInstance().getOrDefault("commodityKindList",
                new ArrayList<CommodityKindModel>());
        if (kinds == null) {
            kinds = new ArrayList<>();
        }
        curPage = pageOfKind(getIntent().getStringExtra("kindId"));
        pages = new ArrayList<>();
        for (int i = 0; i <= kinds.size(); i++) {
            pages.add(CommodityListFragment.newInstance(i, "", curPage));
        }
        // Every page is kept: a page loads when it is the first one or when it is selected.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new KindPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(curPage, false);
    }

    /**
     * The page of a kind id: 0 ("all") when the id is empty or not in the list.
     */
    private int pageOfKind(String kindId) {
        if (kindId != null) {
            for (int i = 0; i < kinds.size(); i++) {
                if (kindId.equals(kinds.get(i).kindId)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position != curPage) {
            curPage = position;
            if (pages.get(position).getView() != null) {
                pages.get(position).onPageSelected(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getPageTitle() {
        return "积分商城分类";
    }

    private class KindPagerAdapter extends FragmentPagerAdapter {

        KindPagerAdapter(FragmentManager fm) {
            super(fm);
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
            return position == 0 ? "全部" : kinds.get(position - 1).commodityKind;
        }
    }
}
