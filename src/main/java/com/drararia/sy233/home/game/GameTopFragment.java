/*
 * Shows one ranking list, picked by the "action" number from the arguments. The first three games
 * of page 1 are kept apart as header entries and the rest go to the main list. Action 0 loads as
 * soon as its view is set up, other actions on first becoming visible; later loads come from
 * refresh, retry and load-more. The request id and the adapter's callback key are both derived
 * from action, and onDestroyView releases both.
 */
package com.drararia.sy233.home.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.comment.TopGameListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameTopFragment extends BaseListFragment {
    private static final String ARG_KEY = "data";
    /**
     * Prefix of the adapter's DataManager callback key, followed by action, e.g.
     * "GameTopFragment1".
     */
    public static String TAG = "GameTopFragment";
    /**
     * Added to action to form the request id: action 2 requests under 9995.
     */
    public static final int REQUEST_ID_BASE = 9993;
    private TopGameListAdapter adapter;
    private List<GameInfo> topGames;
    private List<GameInfo> headerGames;
    private int action;
    private boolean needsLoad = true;//只需要加载一次
    private boolean created = false;
    public static GameTopFragment newInstance(int position, String key) {
        GameTopFragment fragment = new GameTopFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads once, when the page first becomes visible after onCreate.
        if (created && isVisibleToUser && needsLoad) {
            needsLoad = false;
            setLoadingState(true);
            loadRankList(true);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_top_list, null);
        // again for a view made anew: onDestroyView unregisters it
        CallbackManager.getInstance().register(this);
        action = getArguments().getInt(ARG_KEY);
        setupViews(savedInstanceState, view);
        return view;
    }

    public void setupViews(Bundle savedInstanceState, View rootView) {
        ViewInjector.inject(this, rootView);
        initViews(savedInstanceState, rootView);
        bindLoadingView(rootView);
        topGames = new ArrayList<>();
        headerGames = new ArrayList<>();

        adapter = new TopGameListAdapter(getContext(), recyclerView, topGames, headerGames, action);
        DataManager.getInstance(getContext()).registerCallback(TAG + action, adapter);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(adapter);
        // Action 0 loads here because it does not wait for visibility. needsLoad being false means
        // an earlier load already happened, so a view made anew reloads its fresh empty lists.
        if (action == 0 || !needsLoad) { // a view made anew after its load reloads
            setLoadingState(true);
            loadRankList(true);
            needsLoad = false;
        }
    }

    /**
     * Each request sends the action as its only parameter; a refresh re-enables load-more, rewinds
     * to page 1 and scrolls to the top.
     */
    private void loadRankList(boolean refresh) {
        if (refresh) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        DataManager.getInstance(getContext()).loadGameListWithParams(this, pageSize, currentPage,
                params, "http://app.games.example/app/home/index/getRankList", REQUEST_ID_BASE + action, refresh, "success", "error");
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... result) {
        if (getActivity() != null) {
            super.showLoadFailed(topGames, result[1].toString());
        }
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(GameListParse data, boolean refresh) {
        if (getActivity() != null) {
            // An empty page changes neither list.
            if (data.getItemList() != null
                    && data.getItemList().size() > 0) {
                // A refresh splits the page: items 0 to 2 go to the header and the rest to the
                // main list. Example: 5 items give 3 header games and 2 listed; 2 items give 2
                // header games and none listed. Later pages are appended whole to the main list.
                if (refresh) {
                    topGames.clear();
                    headerGames.clear();
                    int size = data.getItemList().size();
                    for (int i = 0; i < 3 && size > i; i++) {
                        headerGames.add(data.getItemList().get(i));
                    }
                    if (data.getItemList().size() > 3)
                        for (int i = 3; i < size; i++) {
                            topGames.add(data.getItemList().get(i));
                        }
                } else {
                    topGames.addAll(data.getItemList());
                }
                adapter.notifyDataSetChanged();
            }

            super.showListResult(headerGames, data.getItemList());
        }
    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        // Retry always starts again from page 1.
        loadRankList(true);
    }

    @Override
    protected void onRefresh() {
        loadRankList(true);
    }

    @Override
    public void onLoadMore(CustomRecycler recyclerView) {
        currentPage++;
        loadRankList(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the request group and the adapter key built from the same action used when
        // loading.
        DataManager.getInstance(getContext()).removeGameGroup(REQUEST_ID_BASE + action);
        DataManager.getInstance(getContext()).unregisterCallback(TAG + action);
        CallbackManager.getInstance().unregister(this);
    }

}
