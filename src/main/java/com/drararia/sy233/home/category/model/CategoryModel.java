/*
 * One category with its id, name and games; itemList has no default, so it stays null unless
 * filled.
 */
package com.drararia.sy233.home.category.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 一个分类（标签或题材）及其下的游戏
 */
public class CategoryModel implements Serializable {
    public String id = "";
    public String name = "";
    public List<GameInfo> itemList;
}
