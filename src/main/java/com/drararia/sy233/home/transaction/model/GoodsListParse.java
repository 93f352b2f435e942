/*
 * One page of goods results with paging counters; pageNext tells whether another page follows.
 */
package com.drararia.sy233.home.transaction.model;

import java.util.List;

public class GoodsListParse {
    public int orderDuration;
    public int pageTotal;
    public int pageCurrent;
    public int itemTotal;
    public boolean pageNext;
    public List<GoodsInfo> itemList;
}
