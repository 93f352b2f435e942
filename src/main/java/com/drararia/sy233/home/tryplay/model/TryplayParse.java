/*
 * Holds one page of trial games, plus paging counters and whether a next page exists.
 */
package com.drararia.sy233.home.tryplay.model;

import java.util.List;

public class TryplayParse {

    public List<TryplayModel> itemList;
    public int pageTotal;
    public int pageCurrent;
    public int itemTotal;
    public boolean pageNext;
}
