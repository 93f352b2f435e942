/*
 * Server-opening list response: groups of servers keyed by open time.
 */
package com.drararia.sy233.home.find.model;

import java.util.List;

/**
 * 新开服列表：按开服时间分组
 */
public class NewServerParse {
    public List<NewServerModel> itemList;
}
