/*
 * Shows the home recommend feed: a swipe-to-refresh RecyclerView driven by HomeAdapter and filled
 * through DataManager.loadHomeFirstPart. The list starts from the last first-page result kept in
 * PublicCache under "HomeFirstData". A recreated view therefore shows the old rows with a refresh
 * spinner while new data loads, or the full loading view when nothing is cached. Replies arrive
 * through the CallbackManager ids "getRecommendsSccuess" and "error". This fragment is registered
 * from onAttach to onDetach, and the adapter is registered with both CallbackManager and
 * DataManager. Pull-to-refresh, the adapter's refresh listener, login changes and
 * "smoothToStartBySub" all end in requestData(true), which restarts at page 1.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.game.model.HomeStyleParser;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import app.comment.HomeAdapter;
import dialogs.WebPopupDialog;

public class HomeRecommendFragment extends BaseFragment implements
        HomeAdapter.RefreshListener {

    /**
     * Request codes passed to DataManager; onDestroyView removes the groups for both.
     */
    public static final int REQUEST_RECOMMEND = 8;
    public static final int REQUEST_HOT = 9;

    public static final String ARG_INDEX = "data1";
    /**
     * Key under which the adapter is registered with DataManager and later unregistered.
     */
    private static String CACHE_KEY = "home_game";

    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    public HomeAdapter adapter;

    protected int pageSize = 15;
    protected int pageNum = 1;
    private boolean loading = false;
    private boolean empty = false;
    private String pendingText = "";
    private String lastText = "";
    private String lastKeyword = "";
    /**
     * Read from ARG_INDEX and compared with TabSelection.extra, so only the matching page reacts
     * to scroll-to-top.
     */
    private int pageIndex;
    private RecyclerView.OnScrollListener scrollListener;

    private UserInfo userInfo;
    private Animation showAnimation;
    private Animation hideAnimation;
    public WebPopupDialog bannerHelper;
    private boolean created7;
    /**
     * The same list object the adapter was built with, so adding to it and notifying the adapter
     * updates the rows.
     */
    private List<HomeStyleParser> recommendList;

    public static HomeRecommendFragment newInstance(int position, String title) {
        HomeRecommendFragment f = new HomeRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_INDEX, position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created7 = true;
        pageIndex = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created7) {
            if (isVisibleToUser) {
                // Starts the adapter's flipping element when the page becomes visible and stops it
                // when hidden. The isFlipping checks avoid starting or stopping it twice, and the
                // null checks skip the case where init() returns nothing.
                if (adapter.init() != null && !adapter.init().isFlipping()) {
                    adapter.init().startFlipping();
                }
            } else {
                if (adapter.init() != null && adapter.init().isFlipping()) {
                    adapter.init().stopFlipping();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the default of 15, so each request asks for 4 items.
        pageSize = 4;
        View view = inflater.inflate(R.layout.home_game_recyclerview,
                container, false);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipelayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            refreshLayout
                    .setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setEnabled(true);
        }
        bindLoadingView(view);
        initAdapter(view);

        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // An empty cache means there is nothing to show, so the full-page loading view appears.
        // Otherwise the cached rows stay visible under the swipe spinner.
        if (recommendList.size() == 0) {
            setLoadingState(true);
        } else {
            refreshLayout.setRefreshing(true);
        }
        requestData(true);
        return view;
    }

    private void initAdapter(View view) {
        // Falls back to a new empty list when nothing is cached, so recommendList has a list to
        // add to.
        recommendList = (List<HomeStyleParser>) PublicCache.getInstance().getOrDefault("HomeFirstData", new ArrayList());
        adapter = new HomeAdapter(getActivity(), recyclerView, recommendList);
        CallbackManager.getInstance().register(adapter);
        DataManager.getInstance(getContext()).registerCallback(CACHE_KEY, adapter);
        adapter.setRefreshListener(this);
        recyclerView.setAdapter(adapter);
        // Loading more is switched off on the adapter.
        adapter.setEnableLoad(false);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_out);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_in);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... params) {
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // A login change reloads from page 1, with the swipe spinner shown meanwhile.
        refreshLayout.setRefreshing(true);
        requestData(true);
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUpdated(Object... params) {
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
    }

    /**
     * Only a true argument sends a request. It resets pageNum to 1, marks the adapter as loading,
     * and asks DataManager for pageSize items under REQUEST_RECOMMEND with the two callback ids. A
     * false argument sends nothing.
     */
    private void requestData(boolean newOrRefresh) {
        if (newOrRefresh) {
            pageNum = 1;
            adapter.setLoadingMore(true);
            DataManager.getInstance(getContext()).loadHomeFirstPart(this, pageSize, pageNum, REQUEST_RECOMMEND, newOrRefresh, true, "getRecommendsSccuess", "error");
        }
    }

    public void onLoadMore(CustomRecycler recyclerView) {
        pageNum++;
        requestData(false);
    }

    @Override
    protected void onRetry() {
        setLoadingState(true);
        requestData(true);
    }

    protected void refresh() {
        requestData(true);
    }

    @CallbackMethad(id = "error")
    private void onRecommendError(int code, String msg, boolean fromCache) {
        // The reply can arrive after the fragment has left its activity; it is then dropped
        // without touching the views.
        if (getActivity() != null) {
            setLoadingState(false);
            refreshLayout.setRefreshing(false);
            onLoadError(recommendList, msg);
        }
    }

    @CallbackMethad(id = "getRecommendsSccuess")
    private void onRecommendSuccess(List<HomeStyleParser> recommends, boolean fromCache, boolean first) {
        if (getActivity() != null) {
            // A cached delivery replaces the list, while a network delivery appends to whatever is
            // already there.
            if (fromCache) {
                recommendList.clear();
            }
            refreshLayout.setRefreshing(false);
            setLoadingState(false);
            recyclerView.setVisibility(View.VISIBLE);
            if (recommends != null) {
                // Only a first-page result is stored, so the next view creation starts from it.
                // For example, with pageNum 1 and 4 items returned, "HomeFirstData" now holds
                // those 4.
                if(pageNum == 1) {
                    PublicCache.getInstance().put("HomeFirstData", recommends);
                }
                recommendList.addAll(recommends);
                adapter.notifyDataSetChanged();
            }
            // Set after every success, whether or not items came back.
            adapter.setHasMore(true);
            adapter.setLoadingMore(false);
        }
    }


    protected void onDataLoaded(List<?> dataList, List<?> totalList) {
        setLoadingState(false);
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        // An empty page hides the list and shows the empty image with its text instead.
        if (dataList.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            showError(R.mipmap.nothing, "这里什么也没有", false);
        }
        if (totalList != null && totalList.size() < pageSize) {

        }
    }

    protected void onLoadError(List<?> dataList, String msg) {
        // Undoes the page step of a failed load so the next attempt asks for the same page; a
        // failed page 3 leaves pageNum at 2. Page 1 is never decremented.
        if (pageNum > 1) {
            pageNum--;
        }
        setLoadingState(false);
        refreshLayout.setRefreshing(false);
        // When rows are already on screen, the error shows nothing and the old rows stay.
        if (dataList.size() <= 0) {
            showNetError();
        }
    }

    @CallbackMethad(id = "smoothToStartBySub")
    private void onSmoothToStartBySub(HomeActivity.TabSelection tabSelection) {
        if (tabSelection.extra == pageIndex) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = lm.findFirstVisibleItemPosition();
            // Positions 0 and 1 count as being at the top. From further down, the list jumps to
            // the start (first visible 6 goes to position 0); at 0 or 1 the feed refreshes
            // instead.
            if (firstVisiblePosition > 1) {
                recyclerView.scrollToPosition(0);
            } else {
                refreshLayout.setRefreshing(true);
                refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        requestData(true);
    }
	
	@Override
	@CallbackMethad(id = "setDownCount")
    public void setUnreadCount(int count) {
        super.setUnreadCount(count);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops DataManager's groups for both request codes and the adapter's registration, since
        // that adapter belongs to this view.
        DataManager.getInstance(getContext()).removeGameGroup(REQUEST_RECOMMEND);
        DataManager.getInstance(getContext()).removeGameGroup(REQUEST_HOT);
        DataManager.getInstance(getContext()).unregisterCallback(CACHE_KEY);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach rather than in onCreateView, so callbacks such as
        // "updateLoginState" reach the fragment for its whole attachment.
        CallbackManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CallbackManager.getInstance().unregister(this);
        // The adapter is unregistered from CallbackManager only here, so it stays registered until
        // detach.
        if (adapter != null) {
            CallbackManager.getInstance().unregister(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
