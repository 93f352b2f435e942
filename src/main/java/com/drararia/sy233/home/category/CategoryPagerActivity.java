/*
 * Shows two category pages with tabs, each a CategoryListFragment built by position for KIND_TAG
 * or KIND_THEME, and opens the full tag list or search from the toolbar. Each fragment asks
 * ServerApiClient for its kind under the group id GROUP_BASE plus kind. The reply comes back
 * through CallbackManager to the methods marked "success" and "error". A refresh or the end of the
 * fragment's view removes that group from DataManager. The activity registers with CallbackManager
 * too, so it receives the download count.
 */
package com.drararia.sy233.home.category;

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
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.category.model.CategoryModel;
import com.drararia.sy233.home.game.AllTypeListActivity;
import com.drararia.sy233.home.search.GameSearchActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.ServerApiClient;
import home.category.CategoryAdapter;

/**
 * 分类：玩法类型与游戏题材两页，每页按分类列出游戏（{@link CategoryAdapter}），"更多"进入该分类的游戏列表；
 * 标题栏的"全部"进入全部标签页。
 */
@ContentView(R.layout.activity_category_pager)
public class CategoryPagerActivity extends BaseActivity {

    /** getHomeGamesByKind 的 action，也是 CategoryAdapter 的类型：0 标签，1 题材 */
    public static final int KIND_TAG = 0;
    public static final int KIND_THEME = 1;
    /**
     * Its length sets both the page count and the offscreen limit.
     */
    private static final String[] TITLES = new String[]{"玩法类型", "游戏题材"};

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatusFull("分类", "", "全部", 0x59);
        CallbackManager.getInstance().register(this);
        // With the limit equal to the page count, both fragments stay alive, so switching tabs
        // does not recreate a page and reload its list.
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives tags and any other position themes; FragmentPagerAdapter calls
                // getItem only when it has no fragment yet for that position.
                return CategoryListFragment.newInstance(position == 0 ? KIND_TAG : KIND_THEME);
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
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        // Other ids are handled only by the base class.
        if (view.getId() == R.id.toolbar_commit) {
            startActivity(new Intent(this, AllTypeListActivity.class));
        } else if (view.getId() == R.id.toolbar_search) {
            startActivity(new Intent(this, GameSearchActivity.class));
        }
    }

    @Override
    public String getPageTitle() {
        return "分类";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so callbacks stop reaching a destroyed activity.
        CallbackManager.getInstance().unregister(this);
    }

    /** The download count on the bar, as each download starts or ends (registered in onCreate). */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void showStateCode(int count) {
        super.showStateCode(count);
    }

    /**
     * 一种分类的列表
     */
    public static class CategoryListFragment extends BaseListFragment {
        private static final String ARG_KIND = "kind";
        /**
         * Added to the kind, it gives each page its own group id, one apart, for both the request
         * and removeGameGroup.
         */
        private static final int GROUP_BASE = 20190300;
        private int kind;
        private List<CategoryModel> categories;
        private CategoryAdapter adapter;

        public static CategoryListFragment newInstance(int kind) {
            CategoryListFragment fragment = new CategoryListFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_KIND, kind);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            CallbackManager.getInstance().register(this);
            View view = inflater.inflate(R.layout.fragment_category, container, false);
            // Must be read before the adapter is built, since CategoryAdapter takes the kind.
            kind = getArguments().getInt(ARG_KIND);
            initViews(savedInstanceState, view);
            bindLoadingView(view);
            swipeLayout.setEnabled(true);
            // The whole list comes in one reply, so paging is off.
            recyclerView.setCanLoadMore(false);
            // The adapter holds this list, so later replies clear and fill it in place instead of
            // replacing it.
            categories = new ArrayList<>();
            adapter = new CategoryAdapter(getActivity(), recyclerView, categories, kind);
            recyclerView.setAdapter(adapter);
            setLoadingState(true);
            load();
            return view;
        }

        private void load() {
            // Whichever way it ends, the reply reaches onLoaded or onError through CallbackManager
            // by the ids passed here.
            ServerApiClient.getInstance(getActivity()).getHomeGamesByKind(this, kind, GROUP_BASE + kind, "success", "error");
        }

        @CallbackMethad(id = "success")
        private void onLoaded(List<CategoryModel> result) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            categories.clear();
            if (result != null) {
                categories.addAll(result);
            }
            adapter.rebuild();
            showListResult(categories, null);
        }

        @CallbackMethad(id = "error")
        private void onError(Object... result) {
            if (getActivity() != null) {
                // The second value of the error is shown as the message.
                showLoadFailed(categories, String.valueOf(result[1]));
            }
        }

        @Override
        protected void onRefresh() {
            DataManager.getInstance(getActivity()).removeGameGroup(GROUP_BASE + kind);
            load();
        }

        @Override
        protected void onRetry() {
            setLoadingState(true);
            load();
        }

        @Override
        public void onLoadMore(CustomRecycler recycler) {
            // Paging is off, but a stray load-more still clears the flag so the list does not stay
            // in the loading-more state.
            recyclerView.setLoadingMore(false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The group is removed after every view of the page, matching the removal before each
            // refresh.
            DataManager.getInstance(getActivity()).removeGameGroup(GROUP_BASE + kind);
            CallbackManager.getInstance().unregister(this);
        }
    }
}
