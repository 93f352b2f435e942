/*
 * Shows a server-paged game list in a ReservationAdapter with select mode on: loadGames asks
 * DataManager for a page, and results come back to the methods whose @CallbackMethad ids match the
 * "success" and "error" strings it passes. The first load starts from onCreateView when the
 * column-count and page arguments are equal, or else from the first setUserVisibleHint after
 * onCreate. onDestroyView undoes each registration made while the view was built.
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
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.goods.GameListAdapter;
import app.comment.ReservationAdapter;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookingGameFragment extends BaseListFragment {
    public static final String ARG_COLUMN_COUNT = "columnCount";

    public static final String ARG_DATA = "data";
    public static final String ARG_PAGE = "page";

    /**
     * Key under which the adapter is registered with DataManager and the game group is removed on
     * destroy; it is also passed with every page request.
     */
    private final int requestId = 31903;

    private List<GameInfo> gameList;

    private GameListAdapter adapter;

    /**
     * Stays true until the first loadGames call and is never set back, so setUserVisibleHint
     * starts at most one automatic load per instance.
     */
    private boolean needsLoad = true;
    private boolean isCreated;

    public BookingGameFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public static BookingGameFragment newInstance(int columnCount, String data, int page) {
        BookingGameFragment fragment = new BookingGameFragment();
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
        // Any visibility change, shown or hidden, starts the first load once onCreate has run;
        // isVisibleToUser itself is not checked.
        if (isCreated && needsLoad) {
            setLoadingState(true);
            loadGames(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View root = inflater.inflate(R.layout.fragment_game_top_list, container, false);
        initListViews(savedInstanceState, root);

        // Loads right away only when the column-count argument equals the page argument; otherwise
        // the load waits for setUserVisibleHint.
        if (getArguments().getInt(ARG_COLUMN_COUNT) == getArguments().getInt(ARG_PAGE)) {
            setLoadingState(true);
            loadGames(true);
        }
        return root;
    }

    public void initListViews(Bundle savedInstanceState, View root) {
        ViewInjector.inject(this, root);
        super.initViews(savedInstanceState, root);
        bindLoadingView(root);
        setupAdapter(root);
    }


    private void setupAdapter(View root) {
        gameList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        recyclerView.setVisibility(View.GONE);
        // Negative top padding, taken from dpToPx of -1.0F for this context.
        recyclerView.setPadding(0, DensityUtils.dpToPx(getContext(), -1.0F),0,0);
        adapter = new ReservationAdapter(getActivity(), recyclerView, gameList, 70);
        adapter.setSource("预约");
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);
        DataManager.getInstance(getContext()).registerCallback(String.valueOf(requestId), adapter);
    }


    private void loadGames(boolean isRefresh) {
        // A refresh restarts at page 1, re-enables load-more and scrolls to the top; a non-refresh
        // reuses currentPage as onLoadMore or the last request left it.
        if (isRefresh) {
            recyclerView.setCanLoadMore(true);
            currentPage = 1;
            recyclerView.scrollToPosition(0);
        }
        recyclerView.setLoadingMore(true);
        HashMap<String, Object> paramsMap = new HashMap<>();
        // onRequestSuccess reads the refresh flag back from result[1], and that flag decides
        // whether gameList is cleared.
        DataManager.getInstance(getContext())
                .loadGameListPaged(this, pageSize, currentPage, paramsMap, "http://app.gamehub.example/app/gameFour/showBookingGames", requestId, isRefresh, "success", "error");
        needsLoad = false;
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated() {
        // A login-state change reloads from page 1, so earlier pages are discarded when the result
        // arrives.
        loadGames(true);
    }

    @CallbackMethad(id = "error")
    private void onRequestError(Object... result) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            showLoadFailed(gameList, result[1].toString());
        }
    }

    @CallbackMethad(id = "success")
    private void onRequestSuccess(Object... result) {
        if (getActivity() != null) {
            boolean isRefresh = (boolean) result[1];
            // Only refresh results clear the list; load-more pages append, so a refresh followed
            // by two load-mores of 10 items leaves 30 entries.
            if(isRefresh)
                gameList.clear();
            GameListParse gameListParse = (GameListParse) result[0];
            if (gameListParse.getItemList() != null && gameListParse.getItemList().size() > 0) {
                gameList.addAll(gameListParse.getItemList());
                adapter.notifyDataSetChanged();
            }
            showListResult(gameList, gameListParse.getItemList());
        }
    }

    @Override
    protected void onRetry() {
        // Retries the current page without clearing it: isRefresh is false, so currentPage and
        // gameList are kept.
        setContentState(false);
        setLoadingState(true);
        loadGames(false);
    }

    @Override
    protected void onRefresh() {
        loadGames(true);
    }

    @Override
    public void onLoadMore(CustomRecycler customRecycler) {
        // The page is advanced before the request, so after page 1 the next request asks for page
        // 2.
        currentPage++;
        loadGames(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the video player held by NiceVideoPlayerManager.instance() when the view goes
        // away.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        DataManager.getInstance(getContext()).removeGameGroup(requestId);
        DataManager.getInstance(getContext()).unregisterCallback(String.valueOf(requestId));
        CallbackManager.getInstance().unregister(this);
    }

}
