/*
 * One page of GameTopic items and its pageNext flag.
 */
package com.drararia.sy233.home.find.model;

import com.drararia.sy233.home.game.model.GameTopic;

import java.util.List;

/**
 * 专题列表的一页
 */
public class SpecialParse {
    public List<GameTopic> itemList;
    public boolean pageNext;
}
