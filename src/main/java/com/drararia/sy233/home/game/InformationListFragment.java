/*
 * Shows the trading goods listed for one game, in pages requested through GoodsApi with that
 * game's id. The game comes from PublicCache under "DetailGameInfo" when the view is made, or
 * later from bindGameInfo. The first load waits until the page is both created and visible.
 * firstPage and currentPage, set by refresh and load-more, decide whether a result replaces or
 * extends the list, and the error handler winds currentPage back.
 */
package com.drararia.sy233.home.game;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ScrollLinearLayoutManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;

import app.account.GoodsApi;
import app.comment.GoodsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InformationListFragment extends BaseListFragment {
    private GoodsListAdapter adapter;
    private List<GoodsInfo> goods;
    /**
     * True when the next result should replace the list rather than extend it.
     */
    private boolean firstPage = true;
    private GameInfo gameInfo;
    private boolean needsLoad = true;//只需要加载一次
    private boolean created = false;

    public static InformationListFragment newInstance(int position, String key) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, position);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_DATA = "data";
    private static final String ARG_PADDING = "padding_flag";

    /**
     * Stores only the padding flag. newInstance stores no flag, so those instances read false and
     * get no padding.
     */
    public static InformationListFragment newPaddedInstance(int position, String key, boolean isPadded) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PADDING, isPadded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the current page once per view; onDestroyView sets needsLoad again.
        if (created && isVisibleToUser && needsLoad) {
            setLoadingState(true);
            loadGoods();
            needsLoad = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_information_list, null);
        bindLoadingView(view);
        initViews(savedInstanceState, view);
        getPageHelper().rootLoadLayout.setBackgroundColor(Color.TRANSPARENT);
        gameInfo = (GameInfo) PublicCache.getInstance().get("DetailGameInfo");
        initList();
        // a page shown first has its visibility hint before onCreate
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return view;
    }

    public void initList() {
        goods = new ArrayList<>();
        if (getArguments().getBoolean(ARG_PADDING)) {
            recyclerView.setPaddingDp(10, 50);
        }
        // Pull-to-refresh is off for this list.
        swipeLayout.setEnabled(false);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, recyclerView));
        adapter = new GoodsListAdapter(getActivity(), recyclerView, goods);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Needs gameInfo, from the cache or bindGameInfo, before the first call; results come back on
     * "success" and "error".
     */
    private void loadGoods() {
        GoodsApi.getInstance(getActivity()).
                getGameTransList(this, gameInfo.gameId, pageSize, currentPage, "success", "error");
    }


    public void bindGameInfo(GameInfo gameInfo, ThemeConfig detailConfig) {
        this.gameInfo = gameInfo;
        // The theme reaches the adapter only once the list exists, since initList creates the
        // adapter together with the views.
        if (gameInfo != null && recyclerView != null) {
            adapter.setTheme(detailConfig);
        }
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(GoodsListParse data) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        if (firstPage) {//首页数据，移除之前的
            goods.clear();
        }
        List<GoodsInfo> goodsList = data.itemList;
        // Only a non-empty page updates the list and load-more, with pageNext deciding whether
        // more can follow. An empty result shows the empty state only when nothing is listed at
        // all.
        if (goodsList != null && goodsList.size() > 0) {
            goods.addAll(goodsList);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(data.pageNext);
        } else {
            if (goods.size() == 0) {
                showError(R.mipmap.nothing, "", false);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... result) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // The load-more footer is cleared a second later and the list redrawn.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made by onLoadMore, so the failed page is asked for again: if page
        // 3 fails, currentPage goes back to 2 and the next load-more requests 3.
        if (currentPage > 1) {
            currentPage--;
        }
        if (goods.size() == 0) {
            showNetError();
        }
        Toast.makeText(getActivity(), result[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        // Retries with currentPage and firstPage as they are.
        setContentState(false);
        setLoadingState(true);
        loadGoods();
    }

    @Override
    protected void onRefresh() {
        currentPage = 1;
        firstPage = true;
        loadGoods();
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        firstPage = false;
        loadGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
        // A view made anew reloads once it is visible.
        needsLoad = true;
    }

}
