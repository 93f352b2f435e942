/*
 * Shows one paged list of games for a category type passed in the arguments. onCreateView reads
 * the type, puts it into the request parameters as "action" and picks a list adapter for it. The
 * first page is requested from setUserVisibleHint once onCreate has run; later pages come from
 * swipe refresh, load-more and retry, all through loadData. DataManager reports back by invoking
 * the methods tagged "success" and "error" on this fragment, which CallbackManager can reach
 * between registration in onCreateView and unregistration in onDestroyView.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.comment.GameGridAdapter;
import app.comment.GameListAdapter2;
import app.comment.GamePairAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryFragment extends BaseListFragment {
    /**
     * Request id handed to DataManager with every list load from this fragment.
     */
    public final int REQUEST_ID = 20181112;
    private static final String ARG_KEY = "data";
    private static final String ARG_SUB_KEY = "data2";
    /**
     * Cleared after the first load so later visibility changes do not request again.
     */
    private boolean needsLoad = true;//只需要加载一次
    /**
     * Set in onCreate; setUserVisibleHint can arrive before the fragment is created, when no load
     * must start yet.
     */
    private boolean created = false;
    private SectionAdapter adapter;//游戏列表适配器
    private ArrayList<GameInfo> games;
    private int categoryType = 0;

    public static final int TYPE_THEME = 3;
    public static final int TYPE_GRID = 4;
    public static final int TYPE_ACCELERATED = 5; //加速游戏
    private Map<String, Object> params;

    public static CategoryFragment newInstance(int position, String key, int subKey) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY, position);
        args.putInt(ARG_SUB_KEY, subKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Requests page currentPage; a refresh first rewinds to page 1 and re-enables load-more. The
     * accelerated type uses its own endpoint and every other type the shared one, with the same
     * params map, so "action" tells the server which category. The result arrives on "success" or
     * "error" together with the refresh flag.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            currentPage = 1;
            recyclerView.setCanLoadMore(true);
        }
        recyclerView.setLoadingMore(true);
        if (categoryType == TYPE_ACCELERATED) {
            DataManager.getInstance(getContext()).loadGameListWithParams(this, pageSize,
                    currentPage, params, "http://app.games.example/app/game3rd/acceleratedGames", REQUEST_ID, refresh, "success", "error");
        } else {
            DataManager.getInstance(getContext()).loadGameListWithParams(this, pageSize,
                    currentPage, params, "http://app.games.example/app/gameFour/getH5AndSingleGameList", REQUEST_ID, refresh, "success", "error");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on any hint change, visible or not, as long as the fragment exists and has not
        // loaded yet.
        if (created && needsLoad) {
            setLoadingState(true);
            loadData(true);
            needsLoad = false;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_category, null);
        initViews(savedInstanceState, view);
        bindLoadingView(view);
        // Must come before params and setupAdapter, which both depend on the type.
        categoryType = getArguments().getInt(ARG_SUB_KEY);
        params = new HashMap<>();
        params.put("action", categoryType);
        setupAdapter();
        return view;
    }

    /**
     * Type 3 gets the pair adapter, 4 the grid adapter and anything else the list adapter, all
     * sharing the games list. The adapter is also registered with DataManager as a status listener
     * under "GameTypeFragment" plus the type, e.g. "GameTypeFragment4", the same key onDestroyView
     * removes.
     */
    private void setupAdapter() {
        games = new ArrayList<>();
        if (categoryType == TYPE_THEME) {
            adapter = new GamePairAdapter(getActivity(), recyclerView, games);
        } else if (categoryType == TYPE_GRID) {
            adapter = new GameGridAdapter(getActivity(), recyclerView, games);
        } else {
            adapter = new GameListAdapter2(getActivity(), recyclerView, games);
        }
        recyclerView.setAdapter(adapter);
        swipeLayout.setEnabled(true);
        DataManager.getInstance(getActivity()).registerCallback("GameTypeFragment" + categoryType, (StatusListener) adapter);
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(GameListParse data, boolean refresh) {
        // A refresh empties the list before page data is appended; the cast requires the chosen
        // adapter to implement Refreshable. An empty page leaves the list as it was.
        if (refresh) {
            games.clear();
        }
        if (data.getItemList() != null && data.getItemList().size() > 0) {
            games.addAll(data.getItemList());
            ((Refreshable) adapter).refreshData();
        }
        super.showListResult(games, data.itemList);
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... result) {
        super.showLoadFailed(games, "这里什么也没有");
    }

    @Override
    protected void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadData(false);
    }

    @Override
    protected void onRetry() {
        // Retries the current page rather than page 1.
        setLoadingState(true);
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance(getActivity()).unregisterCallback("GameTypeFragment" + categoryType);
        CallbackManager.getInstance().unregister(this);
    }

    /**
     * Implemented by adapters so onLoadSuccess can tell them new rows are in the shared list.
     */
    public interface Refreshable {
        void refreshData();
    }

}
