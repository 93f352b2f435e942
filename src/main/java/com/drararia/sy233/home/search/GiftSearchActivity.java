/*
 * Runs the gift search screen on BaseSearchActivity's search flow. performSearch sends
 * searchGiftAndService with 1 as its first value, where the server search screen passes 2. The
 * matching @CallbackMethad handlers fill giftList, which the GameGiftAdapter was given once in
 * initViews. The activity also registers itself with DataManager as a StatusListener and as the
 * adapter's gift click listener. onGiftClick stores the tapped section item, and notifyStatus uses
 * it to refresh that gift's dialog. A refresh clears both the list and the stored item.
 */
package com.drararia.sy233.home.search;

import android.os.Bundle;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.welfare.GiftReceiver;

import app.account.ServerApiClient;

import app.welfare.GameGiftAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class GiftSearchActivity extends BaseSearchActivity implements StatusListener, GameGiftAdapter.GiftClickListener {
    /*--------------------------搜索结果--------------------------*/
    private GameGiftAdapter giftAdapter;   //搜索结果适配器
    private List<GameInfo> giftList;       //搜索结果数据列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //构造游戏搜索列表
        giftList = new ArrayList<>();
        giftAdapter = new GameGiftAdapter(this,recyclerView, giftList, null);
        recyclerView.setAdapter(giftAdapter);

        //订阅需要关注的数据
        DataManager.getInstance(this).registerCallback("SearchActivity", this);

        //游戏礼包点击事件
        giftAdapter.setClickListener(this);

        //启用刷新搜索结果
        swipeLayout.setEnabled(true);
    }

    @Override
    protected String getCacheKey() {
        // Returns a key distinct from the one used by the open-server search screen.
        return "GiftSearchHistory";
    }

    @Override
    protected void performSearch(String key, boolean refresh) {
        // Follows the same request pattern as the game screen: the keyword is filtered, the
        // spinner shows only on refresh, and the paging values plus refresh are sent along.
        String searchKey = filterKeyword(key);

        //加载等待UI
        if (refresh) setSpinnerVisible(true);

        //搜索礼包结果
        ServerApiClient.getInstance(this).searchGiftAndService(this,1, pageSize,pageIndex, searchKey, refresh,"successSearch", "errorSearch");
    }

    @CallbackMethad(id = "successSearch")
    private void onSearchSuccess(GameListParse parse,boolean refresh){
        setSpinnerVisible(false);

        //刷新时清除集合，加入解析数据
        if(refresh) {
            giftList.clear();
            // The stored holder indexes giftList by section, so it is dropped when the list is
            // rebuilt; otherwise its index could point at a different gift.
            selectedHolder = null;
        }
        // A null or empty page leaves giftList as it is, and onDataLoadedWithEmptyText then
        // handles the empty case.
        if(parse.getItemList()!=null&&parse.getItemList().size()>0){
            giftList.addAll(parse.getItemList());
            giftAdapter.notifyDataSetChanged();
        }
        //数据显示
        showState(275);
        reportSearch(parse.itemTotal);
        //判空数据
        super.onDataLoadedWithEmptyText(giftList,parse.getItemList(),"没有搜索结果，请更换关键字");
    }

    @CallbackMethad(id = "errorSearch")
    private void onSearchError(int type,String message){
        //显示错误状态
        super.onLoadFailed(giftList,message);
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
    /**
     * Set by onGiftClick and reset on refresh; notifyStatus does nothing while it is null.
     */
    private SectionAdapter.SectionItem selectedHolder;  //记录选中的礼包holder
    @Override
    public void onGiftClick(SectionAdapter.SectionItem itemHolder) {
        this.selectedHolder = itemHolder;
    }

    @Override
    public void notifyStatus(String message, int type) {
        if(selectedHolder!=null){
            String gameId = message; //刷新礼包状态
            // The holder's section number is used directly as the index into giftList, so section
            // 2 reads giftList.get(2).
            GameInfo gift = giftList.get(selectedHolder.section);
            // The status message is read as a game id. The dialog is refreshed only when it equals
            // the selected gift's gameId, and any other message is ignored.
            if(gameId.equals(gift.gameId))
                GiftReceiver.refreshGiftDialog(this, gift);
        }
    }
}
