/*
 * Paged list fragment for first-release games. It loads during onCreateView only when its
 * column-count argument equals its page argument; otherwise it waits until setUserVisibleHint
 * fires after onCreate. loadData clears needsLoad, so visibility changes after the first load do
 * not reload. Requests go through DataManager with REQUEST_ID, and results come back through the
 * CallbackManager methods tagged "success" and "error". Those registrations are made in
 * onCreateView and all removed in onDestroyView.
 */
package com.drararia.sy233.home.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import app.goods.GameGoodsAdapter;
import app.goods.GameListAdapter;
import app.util.DensityUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameTopListFragment extends BaseListFragment {

    public static final String ARG_COLUMN_COUNT = "columnCount";
    public static final String ARG_DATA = "data";
    public static final String ARG_PAGE = "page";

    private GameListAdapter adapter;//适配器

    private List<GameInfo> gameList;

    /**
     * One id serves the request, the DataManager callback key (as a string) and removeGameGroup.
     */
    private final int REQUEST_ID = 31901;

    private boolean isCreated;
    /**
     * Stays true until the first loadData, and gates loading from setUserVisibleHint.
     */
    private boolean needsLoad = true;

    public GameTopListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    public static GameTopListFragment newInstance(int columnCount, String data, int page) {
        GameTopListFragment fragment = new GameTopListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility hints can arrive before onCreate; isCreated keeps loading from starting
        // before then.
        if (isCreated) {
            if (needsLoad) {
                setLoadingState(true);
                loadData(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View v = inflater.inflate(R.layout.fragment_game_top_list, container, false);
        initListViews(savedInstanceState, v);

        // Only the fragment whose page matches its column count loads immediately; the others wait
        // to become visible.
        if (getArguments().getInt(ARG_COLUMN_COUNT) == getArguments().getInt(ARG_PAGE)) {
            setLoadingState(true);
            loadData(true);
        }
        return v;
    }

    public void initListViews(Bundle savedInstanceState, View v) {
        ViewInjector.inject(this, v);
        initViews(savedInstanceState, v);
        bindLoadingView(v);
        setupList(v);
    }

    /**
     * The adapter shares the gameList reference, so changes made in onLoadSuccess appear after
     * notifyDataSetChanged. The recycler gets a -1 dp top padding and starts hidden.
     */
    private void setupList(View view1) {
        gameList = new ArrayList<>();

        swipeLayout.setEnabled(true);

        recyclerView.setPadding(0, DensityUtils.dpToPx(getContext(), -1.0f), 0, 0);
        adapter = new GameGoodsAdapter(getActivity(), recyclerView, gameList, 70);//首发表
        adapter.setSource("首发");
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);
        DataManager.getInstance(getContext()).registerCallback(REQUEST_ID + "", adapter);

    }

    /**
     * isClear resets to page 1, re-enables load-more and scrolls to the top before the request; it
     * is also passed on to loadGameListWithParams.
     */
    private void loadData(boolean isClear) {

        if (isClear) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        HashMap<String, Object> params = new HashMap<>();
        DataManager.getInstance(getContext()).loadGameListWithParams(this, pageSize, currentPage, params,
                "http://app.example/app/game/newGameRelease", REQUEST_ID, isClear, "success", "error");


        needsLoad = false;

    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... params) {
        if (getActivity() != null) {
            // params[1] is converted to the failure message shown against the current list.
            super.showLoadFailed(gameList, params[1].toString());
        }
    }

    @CallbackMethad(id = "success")
    private void onLoadSuccess(Object... params) {
        if (getActivity() != null) {
            // When params[1] is true the existing rows are cleared first, so the page replaces the
            // list instead of extending it.
            boolean isLoadMore = (boolean) params[1];
            if (isLoadMore) gameList.clear();
            GameListParse gameListParse = ((GameListParse) params[0]);
            // A null or empty page leaves the list unchanged, but showListResult still receives
            // the raw page to choose the list state.
            if (gameListParse.getItemList() != null && gameListParse.getItemList().size() > 0) {
                gameList.addAll(gameListParse.getItemList());
                adapter.notifyDataSetChanged();
            }
            super.showListResult(gameList, gameListParse.getItemList());
        }

    }

    @Override
    protected void onRetry() {
        setContentState(false);
        setLoadingState(true);
        loadData(false);
    }

    @Override
    protected void onRefresh() {
        loadData(true);

    }

    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Advances the page before requesting it so results are appended.
        currentPage += 1;
        loadData(false);

    }

    @Override
    public void onDestroyView() {
        // Removes the game group and both callback registrations so no results reach the destroyed
        // view.
        super.onDestroyView();

        DataManager.getInstance(getContext()).removeGameGroup(REQUEST_ID);
        DataManager.getInstance(getContext()).unregisterCallback(REQUEST_ID + "");
        CallbackManager.getInstance().unregister(this);

    }
}
