/*
 * Wraps the recommended games that GameSearchActivity.onHomeSuccess reads, treating a null list
 * and an empty list alike.
 */
package com.drararia.sy233.home.search.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

//游戏搜索首页解析
public class SearchHomeParse {
    public List<GameInfo> itemList;//热门游戏
}
