/*
 * Shows a paged list of discounted games with an event deadline and fades the toolbar in as the
 * header scrolls away. CallbackManager routes results of getLimitDiscounts to the methods tagged
 * "success" and "error", so the fragment stays registered from onCreateView to onDestroyView. The
 * refreshing flag and currentPage together decide whether a response replaces the list or extends
 * it. Pull-to-refresh and the adapter's event-ended callback go back to page 1, and load-more
 * moves forward one page. Download counts arrive the same way and are shown on the toolbar.
 */
package com.drararia.sy233.home.welfare;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.ServerApiClient;
import app.util.DensityUtils;
import app.util.Logger;
import app.welfare.DiscountEventAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.model.DiscountEventInfo;
import com.drararia.sy233.home.welfare.model.DiscountParse;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时折扣
 * --顶部菜单逻辑 --下载管理 --标题
 */
public class LimitDiscountFragment extends BaseListFragment implements DiscountEventAdapter.EventEndListener {
    /**
     * The same key holds an int or a String depending on which factory built the fragment; the
     * second factory also stores "activityName".
     */
    private static final String ARG_DATA = "data";
    private static final int PAGE_SIZE = 20;
    private final String TAG = "LimitDiscountFragment";

    private RecyclerView.OnScrollListener scrollListener;//=顶部滑动效果=
    /**
     * When true, the next successful response clears the list first. It starts true so the first
     * load replaces the list.
     */
    private boolean refreshing = true;//=刷新=
    /**
     * The adapter holds this same list, so it is only cleared and appended in place, never
     * reassigned after initRecyclerView.
     */
    private List<GameInfo> itemList;
    private DiscountEventAdapter adapter;
    /**
     * The adapter starts with this empty object; deadlines from later responses go straight to the
     * adapter and are not stored here.
     */
    private DiscountEventInfo eventInfo;//=活动信息=
    private int screenHeight;//=顶部滑动效果

    public static LimitDiscountFragment newInstance(int type, String singleTitle) {
        LimitDiscountFragment fragment = new LimitDiscountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static LimitDiscountFragment newInstance(int classId, String baseTitle, String breadTitle) {
        LimitDiscountFragment fragment = new LimitDiscountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, baseTitle);
        args.putString("activityName", breadTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration must come before requestData so the success, error and download-count
        // callbacks can reach this instance.
        CallbackManager.getInstance().register(this);//=下载管理的信息注册=
        View view = inflater.inflate(R.layout.fragment_limit_discount, null);//=布局加载=
        initViews(savedInstanceState, view);
        // 加载--和顶部条
        bindLoadingView(view);
        initRecyclerView(view);
        bindToolbar(view, "限时折扣", "", "", Gravity.CENTER);//=顶部条=
        getPageHelper().applyStatusBarPadding(view, getActivity(), true);
        getPageHelper().fadeToolbar(true);
        setUnreadCount(DataManager.getInstance(getActivity()).getDownloadCount());//=下载管理数量
        // The loading view stays up until onSuccess or onError clears it.
        setLoadingState(true);
        requestData();
        return view;
    }

    // ----------展示列表
    private void initRecyclerView(View view) {
        itemList = new ArrayList<>();
        eventInfo = new DiscountEventInfo();//=活动信息=
        swipeLayout.setEnabled(true);
        adapter = new DiscountEventAdapter(getActivity(), recyclerView, itemList, eventInfo, null, 198);
        adapter.setEndListener(this);
        recyclerView.setAdapter(adapter);
        // Registered under TAG so download updates reach the adapter; onDestroyView removes it
        // with the same TAG.
        DataManager.getInstance(getContext()).registerCallback(TAG, adapter);
        screenHeight = DensityUtils.getScreenHeight(getActivity());//=顶部滑动效果=
        // Toolbar alpha follows how far the first item has scrolled over two thirds of the screen
        // minus the toolbar. For example, screenHeight 1800 gives 1200; with toolbarBottom 200 the
        // range is 1000, and a top of -250 gives alpha 0.25.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition can return an item that is only partly visible.
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (recyclerView.canScrollVertically(-1)) {// 是否还能向上滑动
                    if (firstCompletelyVisibleItemPosition == 0) {
                        int toolbarBottom = getPageHelper().toolbar.getBottom();
                        // Safe to look up, because position 0 was just reported as visible; its
                        // top goes negative as it scrolls up.
                        int skipStartY = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition).getTop();
                        int totalStartY = (int) (screenHeight * 2f / 3);
                        Logger.debug("welfareFragment---->firstHeight:" + totalStartY + ",top:" + skipStartY);
                        // Past the range, or once item 0 is off screen, fadeToolbar(false) is
                        // used. When the list cannot scroll up, fadeToolbar(true) is used, the
                        // same call made on creation.
                        if (Math.abs(skipStartY) <= (totalStartY - toolbarBottom)) {
                            float percent = Math.abs(skipStartY) * 1f / (totalStartY - toolbarBottom);
                            getPageHelper().setToolbarAlpha(percent);
                        } else
                            getPageHelper().fadeToolbar(false);
                    } else {
                        getPageHelper().fadeToolbar(false);
                    }
                } else
                    getPageHelper().fadeToolbar(true);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void requestData() {
        ServerApiClient.getInstance(getActivity()).getLimitDiscounts(this, pageSize, currentPage, PAGE_SIZE, "success", "error");
    }

    // ----------Loading重试回调
    @Override
    protected void onRetry() {
        // Hides the content before the loading view appears.
        setContentState(false);
        setLoadingState(true);
        requestData();
    }

    // ----------下拉刷新
    @Override
    protected void onRefresh() {
        // Resets to page 1 and marks the next success to replace the list.
        currentPage = 1;
        refreshing = true;
        requestData();
    }

    // ----------下面是网络请求的回调
    @CallbackMethad(id = "success")
    private void onSuccess(Object... args) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The list is cleared before the response is checked, so a refresh that returns nothing
        // ends with an empty list and the empty-state view.
        if (refreshing) {
            itemList.clear();
        }
        DiscountParse response = (DiscountParse) args[0];
        List<GameInfo> itemList2 = response.getItemList();
        DiscountEventInfo eventInfo = response.getDeadLine();
        // A page is used only if it has items and a deadline. Otherwise load-more is switched off.
        if (itemList2 != null && itemList2.size() > 0 && eventInfo != null) {
            itemList.addAll(itemList2);
            adapter.setEventInfo(eventInfo);
            // The server's next-page flag decides whether load-more stays enabled.
            recyclerView.setCanLoadMore(response.isPageNext());
        } else {
            recyclerView.setCanLoadMore(false);
            // The empty-state view appears only when no earlier page left items in the list.
            if (itemList.size() == 0) {
                showError(R.mipmap.nothing, "暂无限时折扣活动", false);
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.setLoadingMore(false);
    }

    @CallbackMethad(id = "error")
    private void onError(Object... args) {
        setLoadingState(false);
        // The load-more footer is stopped and the list redrawn one second after the failure.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made by onLoadMore, so the next attempt asks for the same page; the
        // page never drops below 1.
        if (currentPage > 1) {
            currentPage--;
        }
        // The network-error view is shown only for a refresh; a failed load-more keeps the rows
        // already shown.
        if (refreshing) {
            showNetError();
        }
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerview) {
        currentPage++;
        refreshing = false;
        requestData();
    }

    /**
     * Overridden to add the callback id, so CallbackManager can deliver download counts to the
     * base implementation.
     */
    @Override
    @CallbackMethad(id = "setDownCount")
    public void setUnreadCount(int unreadCount) {
        super.setUnreadCount(unreadCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView and initRecyclerView and also removes game
        // group 20 from DataManager.
        DataManager.getInstance(getActivity()).removeGameGroup(20);
        DataManager.getInstance(getActivity()).unregisterCallback(TAG);
        CallbackManager.getInstance().unregister(this);
    }

    // -------------活动结束的回调
    @Override
    public void onEventEnded() {
        swipeLayout.setRefreshing(true);
        onRefresh();
    }
}
