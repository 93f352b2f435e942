/*
 * Fetches the user's booked games that are already out through getOnlineGames into one list drawn
 * by a GameListAdapter. Replies arrive on the methods named by their callback ids. Refresh and
 * retry reset pageIndex to 1 and replace the list, while load more raises pageIndex and appends.
 */
package com.drararia.sy233.home.usercenter.mygames;

import android.os.Bundle;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import java.util.ArrayList;
import java.util.List;

import app.account.GameUserApi;
import app.goods.GameListAdapter;

/**
 * 已上线的游戏: all of the user's booked games that are out now, page by page (the booked list
 * shows only the first few).
 */
@ContentView(R.layout.activity_online_games)
public class OnlineGamesActivity extends RefreshLimitActivity {

    /**
     * The adapter draws this very list, so the list is cleared and filled in place rather than
     * replaced.
     */
    private final List<GameInfo> games = new ArrayList<>();
    private GameListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request so the annotated reply methods can be found;
        // onDestroy unregisters it.
        CallbackManager.getInstance().register(this);
        showStatus("已上线的游戏", 1);
        initRecyclerView(savedInstanceState);
        swipeLayout.setEnabled(true);
        adapter = new GameListAdapter(this, recyclerView, games, null);
        recyclerView.setAdapter(adapter);
        setSpinnerVisible(true);
        loadGames();
    }

    private void loadGames() {
        // These ids must match the CallbackMethad annotations below, or the reply reaches no
        // method.
        GameUserApi.getInstance(this).getOnlineGames(this, pageSize, pageIndex, "successGames", "errorGames");
    }

    @CallbackMethad(id = "successGames")
    private void onGamesLoaded(GameListParse parser) {
        // Page 1 starts the list over: a refresh after pages 1 to 3 were read leaves only the new
        // first page, while load more moving pageIndex from 1 to 2 appends to it.
        if (pageIndex == 1) {
            games.clear();
        }
        games.addAll(parser.getItemList());
        adapter.notifyDataSetChanged();
        onDataLoaded(games, parser.getItemList());
        recyclerView.setCanLoadMore(parser.pageNext);
    }

    @CallbackMethad(id = "errorGames")
    private void onGamesFailed(int code, String message) {
        onLoadFailed(games, message);
        showToast(message);
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        loadGames();
    }

    @Override
    public void onLoadMore(CustomRecycler customRecycler) {
        pageIndex++;
        loadGames();
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "已上线的游戏页面";
    }
}
