/*
 * Runs the game search screen on top of BaseSearchActivity's search flow. initViews builds two
 * lists. The first is a four-column grid of recommended games, filled by the request that
 * loadHotWords sends. The second is a paged result list, filled by performSearch. Each request
 * passes string ids that match the @CallbackMethad handlers below, so replies arrive in the home
 * or search success and error handlers. The activity owns homeList and searchResults, and the
 * handlers only clear and refill them, never replace them, before notifying the adapters.
 */
package com.drararia.sy233.home.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.GridSpacingItemDecoration;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.search.model.SearchHomeParse;

import app.util.DensityUtils;

import app.account.ServerApiClient;

import app.home.adapter.HotSearchAdapter;
import app.home.adapter.PagedGameAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class GameSearchActivity extends BaseSearchActivity{
    private HotSearchAdapter homeAdapter;//首页游戏推荐
    private List<GameInfo> homeList;

    private PagedGameAdapter searchAdapter;//搜索结果适配器
    private List<GameInfo> searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //构造游戏推荐列表
        homeList = new ArrayList<>();
        // homeAdapter is handed homeList once here; onHomeSuccess later refills that same list and
        // calls notifyDataSetChanged instead of building a new adapter.
        homeAdapter = new HotSearchAdapter(this,homeList);
        hotRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The spacing decoration gets the same span count, 4, as the grid layout manager, and a
        // 10dp gap converted to pixels for the device density.
        hotRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dp2px(this, 10.0F), false));
        hotRecyclerView.setAdapter(homeAdapter);

        //构造游戏搜索列表
        searchResults = new ArrayList<>();
        searchAdapter = new PagedGameAdapter(this,recyclerView, searchResults, null);
        swipeLayout.setEnabled(true);
        recyclerView.setAdapter(searchAdapter);

        //订阅需要关注的数据
        DataManager.getInstance(this).registerCallback("SearchActivity", searchAdapter);
    }

    @Override
    protected void loadHotWords() {
        //搜索底部游戏推荐
        ServerApiClient.getInstance(this).getSearchHome(this, "successHome", "errorHome");
    }

    @Override
    protected String getSearchHint() {
        return "";
    }

    @Override
    protected String getHotTitle() {
        return "";
    }

    @Override
    protected String getCacheKey() {
        // The gift and server search screens each return their own literal key, but this screen
        // uses the inherited defaultWordKey.
        return defaultWordKey;
    }

    @Override
    protected void performSearch(String key, boolean refresh) {
        // The keyword first goes through the inherited filterKeyword. The spinner shows only for a
        // refresh. pageSize, pageIndex and refresh all go with the request, and refresh matches
        // the refresh parameter of onSearchSuccess.
        String searchKey = filterKeyword(key);

        //加载等待UI
        if (refresh) setSpinnerVisible(true);

        //搜索游戏结果
        ServerApiClient.getInstance(this).searchGamesWithFlag(this, pageSize,pageIndex, searchKey, refresh,"successSearch", "errorSearch");
    }

    /*--------------------------搜索结果回调--------------------------*/
    @CallbackMethad(id = "successSearch")
    private void onSearchSuccess(GameListParse parse,boolean refresh){
        // The spinner is hidden first, whatever the page holds. With refresh true the old results
        // are dropped, so a first page of 10 leaves 10 rows. With refresh false the page is
        // appended, so 20 rows plus 10 gives 30.
        setSpinnerVisible(false);

        //刷新时清除集合，加入解析数据
        if(refresh) searchResults.clear();
        // A null or empty page leaves searchResults untouched and skips the adapter notify;
        // onDataLoadedWithEmptyText below then handles the empty case.
        if(parse.getItemList()!=null&&parse.getItemList().size()>0){
            searchResults.addAll(parse.getItemList());
            searchAdapter.notifyDataSetChanged();
        }

        //数据显示
        showState(275);
        // reportSearch is given the server's itemTotal, not the size of this page.
        reportSearch(parse.itemTotal);
        //判空数据
        super.onDataLoadedWithEmptyText(searchResults,parse.getItemList(),"没有搜索结果，请更换关键字");
    }

    /**
     * onLoadFailed receives the current result list together with the error message, so rows
     * already loaded are passed along with the failure.
     */
    @CallbackMethad(id = "errorSearch")
    private void onSearchError(int type,String message){
        //显示错误状态
        super.onLoadFailed(searchResults,message);
    }
    /*--------------------------搜索首页回调--------------------------*/
    @CallbackMethad(id = "successHome")
    private void onHomeSuccess(Object... objs){
        // Assumes the first callback argument is a SearchHomeParse; any other type fails the cast.
        SearchHomeParse homeParse = (SearchHomeParse) objs[0];
        // The recommendation section is shown only when the list has items. A null or empty list
        // hides it and leaves the previous homeList contents in place.
        if(homeParse.itemList!=null&&homeParse.itemList.size()>0){
            //游戏列表数据
            homeList.clear();
            homeList.addAll(homeParse.itemList);
            homeAdapter.notifyDataSetChanged();

            //布局显示
            hotSearchLayout.setVisibility(View.VISIBLE);
            showState(273);
        }else{
            hotSearchLayout.setVisibility(View.GONE);
        }
        //不管有没有热门游戏都需要结束等待
        setSpinnerVisible(false);
    }

    @CallbackMethad(id = "errorHome")
    private void onHomeError(Object...objs){

    }

    @Override
    protected SearchConfig getConfig() {
        return new SearchConfig("", true);
    }
}
