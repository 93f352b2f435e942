/*
 * Lists the games the user has played, loaded with one unpaged GoodsApi request and drawn by
 * PlayedGameAdapter. Refresh and retry both resend the same request with isFirstPage set. Replies
 * come back to onPlayedSuccess or onPlayedError through the callback ids "success" and "error".
 */
package com.drararia.sy233.home.transaction.buyer;

import android.os.Bundle;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.account.GoodsApi;

import app.transaction.PlayedGameAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(value = R.layout.activity_goods_list)
public class TransMyPlayedActivity extends RefreshLimitActivity {
    private List<GameInfo> gameList = new ArrayList<>();
    private PlayedGameAdapter gameAdapter;
    /**
     * Nothing here sets it to false, so every successful load replaces the list.
     */
    private boolean isFirstPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initRecyclerView(savedInstanceState);
        initStateHelper();
        initAdapter();
        setSpinnerVisible(true);
        loadPlayedGames();
    }

    private void initAdapter() {
        gameList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        gameAdapter = new PlayedGameAdapter(this, recyclerView, gameList);
        recyclerView.setAdapter(gameAdapter);
    }

    private void loadPlayedGames() {
        GoodsApi.getInstance(this).getGoodsByPlayedGame(this, "success", "error");
    }

    @CallbackMethad(id = "success")
    private void onPlayedSuccess(GameListParse parseData) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        setBusyVisible(false);
        if (isFirstPage) {
            gameList.clear();
        }
        List<GameInfo> games = parseData.getItemList();
        if (games != null && games.size() > 0) {
            gameList.addAll(games);
            gameAdapter.notifyDataSetChanged();
            recyclerView.setLoadingMore(false);
            recyclerView.setCanLoadMore(parseData.pageNext);
        } else {
            if (gameList.size() == 0) {
                showStateMessage(R.mipmap.nothing, "你还没玩过游戏哦", false);
            }
        }
    }

    @CallbackMethad(id = "error")
    private void onPlayedError(Object... params) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Ends the loading-more indicator a second later and redraws the list.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // An error replaces the screen only when there is nothing listed to keep showing.
        if (gameList.size() == 0) {
            showErrorState();
        }
        // Expects the error text as the second callback argument.
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        setBusyVisible(false);
        setSpinnerVisible(true);
        isFirstPage = true;
        loadPlayedGames();
    }

    @Override
    protected void refreshData() {
        isFirstPage = true;
        loadPlayedGames();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "我玩过的页面";
    }
}
