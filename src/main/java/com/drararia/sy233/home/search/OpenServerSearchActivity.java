/*
 * Runs the open-server search screen on BaseSearchActivity's search flow, with one result list and
 * no recommendation section. performSearch sends searchGiftAndService with 2 as its first value,
 * where the gift screen passes 1. The matching @CallbackMethad handlers clear or extend
 * openServerList and notify the GameServerAdapter built in initViews.
 */
package com.drararia.sy233.home.search;

import android.os.Bundle;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.account.ServerApiClient;

import app.home.adapter.GameServerAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class OpenServerSearchActivity extends BaseSearchActivity {
    /*--------------------------搜索结果--------------------------*/
    private GameServerAdapter openServerAdapter;//搜索游戏列表
    private List<GameInfo> openServerList;//搜索结果列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //构造游戏搜索列表
        openServerList = new ArrayList<>();
        // The adapter gets openServerList once; after that, the handlers only clear the list and
        // add to it.
        openServerAdapter = new GameServerAdapter(this,recyclerView,openServerList,null);
        recyclerView.setAdapter(openServerAdapter);
    }

    @Override
    protected String getCacheKey() {
        // Uses its own key, separate from the gift screen's key.
        return "OpenServerHistory";
    }


    @Override
    protected void performSearch(String key, boolean refresh) {
        // The keyword goes through filterKeyword, and the spinner shows only for a refresh.
        String searchKey = filterKeyword(key);

        //加载等待UI
        if (refresh) setSpinnerVisible(true);

        //搜索开服结果
        ServerApiClient.getInstance(this).searchGiftAndService(this, 2,pageSize,pageIndex, searchKey, refresh,"successSearch", "errorSearch");
    }

    @CallbackMethad(id = "successSearch")
    private void onSearchSuccess(GameListParse parse,boolean refresh){
        // The spinner is hidden first. With refresh true the rows are replaced; with refresh false
        // the page is appended after the existing rows.
        setSpinnerVisible(false);

        //刷新时清除集合，加入解析数据
        if(refresh) openServerList.clear();
        // A null or empty page changes nothing here and is left to onDataLoadedWithEmptyText.
        if(parse.getItemList()!=null&&parse.getItemList().size()>0){
            openServerList.addAll(parse.getItemList());
            openServerAdapter.notifyDataSetChanged();
        }

        //数据显示
        showState(275);
        // itemTotal is the server's total count, not this page's size.
        reportSearch(parse.itemTotal);
        //判空数据
        super.onDataLoadedWithEmptyText(openServerList,parse.getItemList(),"没有搜索结果，请更换关键字");
    }

    @CallbackMethad(id = "errorSearch")
    private void onSearchError(int type,String message){
        //显示错误状态
        super.onLoadFailed(openServerList,message);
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
    protected SearchConfig getConfig() {
        return new SearchConfig("", true);
    }
}
