/*
 * Shows a paged list of the games the user has played, grouped by index tag under sticky headers,
 * and lets the seller pick one. Requests go through GoodsApi and the results come back through
 * CallbackManager to the methods tagged "successList" and "errorList". The paging fields pageIndex
 * and pageSize come from the base class. isRefreshing decides whether a response replaces the list
 * or is appended to it. Picking a game sends the "saleSelectedGame" callback with that GameInfo
 * and closes the page.
 */
package com.drararia.sy233.home.transaction.seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.SuspensionDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.account.GoodsApi;

import app.transaction.SearchResultAdapter;

import helper.GameDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖号选择游戏页面
 */
@ContentView(R.layout.activity_zan_list)
public class SaleSelectGameActivity extends RefreshLimitActivity implements SearchResultAdapter.OnGameClickListener {
    private SuspensionDecoration itemDecoration;
    private SearchResultAdapter adapter;
    private List<GameInfo> gameList;
    /**
     * Starts true so the first response replaces the list. refreshData sets it to true and
     * onLoadMore sets it to false.
     */
    private boolean isRefreshing = true;//是否是刷新

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before requestList so that the callbacks named by id can reach
        // this instance. It is undone in onDestroy.
        CallbackManager.getInstance().register(this);
        this.showStatusWithSubtitle("", "", 1);
        this.initRecyclerView(savedInstanceState);

        this.setupViews();
        this.requestList();
        this.setSpinnerVisible(true);

    }

    private void setupViews() {
        gameList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        // The adapter and the decoration are given the same gameList instance, so onSuccessList
        // changes one list that both of them read.
        adapter = new SearchResultAdapter(this, recyclerView, gameList);
        adapter.setOnGameClickListener(this);
        itemDecoration = new SuspensionDecoration(this, gameList).setHeaderOffset(1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }


    private void requestList() {
        // The last two arguments are callback ids and must match the @CallbackMethad ids below, or
        // the result is never delivered here.
        GoodsApi.getInstance(this).playGame(this, pageIndex, pageSize, "successList", "errorList");
    }

    @CallbackMethad(id = "successList")
    private void onSuccessList(GameListParse parse) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        // The server's pageNext flag decides whether scrolling to the end may call onLoadMore
        // again.
        recyclerView.setCanLoadMore(parse.pageNext);
        List<GameInfo> games = parse.getItemList();
        if (isRefreshing) gameList.clear();
        if (games != null && games.size() > 0) {
            // Sorting first fixes the order in which padGroupsToEven meets each tag, which sets
            // the order of the groups.
            new GameDataHelper().sortByIndexTag(games);
            gameList.addAll(padGroupsToEven(games));
            adapter.notifyDataSetChanged();
            itemDecoration.setData(gameList);

        } else if (gameList.size() == 0) {
            recyclerView.setEnableLoad(false);
            showStateMessage(R.mipmap.nothing, "暂无玩过的游戏", false);
        }
    }

    /**
     * For each tag, in order of first appearance, this gathers every game with that tag by
     * scanning the whole list again. It adds a blank GameInfo that carries only the tag when the
     * group is odd. For example, tags A,A,A,B become A,A,A,blank(A),B,blank(B), six entries. The
     * tags already handled are checked against the text of the joined buffer.
     */
    private List<GameInfo> padGroupsToEven(List<GameInfo> list) {
        List<GameInfo> result = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (GameInfo gameInfo : list) {
            String indexTag = gameInfo.getBaseIndexTag();
            if (!stringBuffer.toString().contains(indexTag)) {
                List<GameInfo> resultGroup = new ArrayList<>();
                for (GameInfo groupGame : list) {
                    if (groupGame.getBaseIndexTag().equals(indexTag)) {
                        resultGroup.add(groupGame);
                    }
                }
                stringBuffer.append(indexTag);
                if (resultGroup.size() % 2 != 0) {
                    GameInfo temp = resultGroup.get(resultGroup.size() - 1);
                    GameInfo gameInfo2 = new GameInfo();
                    gameInfo2.setBaseIndexTag(temp.getBaseIndexTag());
                    resultGroup.add(gameInfo2);
                }
                result.addAll(resultGroup);
            }
        }
        return result;
    }

    @CallbackMethad(id = "errorList")
    private void onErrorList(Object... values) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Loading-more is cleared after a one-second delay rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        // Undoes the increment made in onLoadMore so the next try asks for the same page. The
        // check keeps pageIndex from going below 1.
        if (pageIndex > 1) pageIndex--;
        if (isRefreshing) {
            showErrorState();//刷新发生错误时直接显示错误view
        }
        // The message to show is read from the second callback argument.
        Toast.makeText(this, values[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        requestList();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        isRefreshing = true;
        requestList();
    }

    @Override
    public void onLoadMore(CustomRecycler view) {
        // The page number moves forward before the request. onErrorList moves it back if the
        // request fails.
        pageIndex++;
        isRefreshing = false;
        requestList();
    }

    @Override
    public String getPageTitle() {
        return "选择游戏页面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onGameSelected(GameInfo gameInfo) {
        // SaleSmallAccountListActivity receives this through its method tagged "saleSelectedGame".
        // That is how the choice gets back without an activity result.
        CallbackManager.getInstance().sendCallback("saleSelectedGame", true, gameInfo);
        finish();
    }


}
