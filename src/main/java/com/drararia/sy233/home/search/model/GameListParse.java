/*
 * Holds one page of a game list reply: the games, any online games sent with them, an optional
 * list of tags, and paging counts, where pageNext tells whether another page follows.
 */
package com.drararia.sy233.home.search.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页游戏列表（搜索、分类、排行、新游、预约等共用）
 */
public class GameListParse {
    public List<GameInfo> itemList = new ArrayList<>();
    /** 在线（H5）游戏，部分列表与 itemList 一起返回 */
    public List<GameInfo> onlineGames = new ArrayList<>();
    /** 有标签筛选的列表返回的同类标签 */
    public List<GameInfo.GameTag> tagList;
    public int pageTotal;
    public int pageCurrent;
    public int itemTotal;
    public boolean pageNext;

    public List<GameInfo> getItemList() {
        return itemList;
    }

    public int getItemTotal() {
        return itemTotal;
    }
}
