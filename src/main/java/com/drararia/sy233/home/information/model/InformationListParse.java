/*
 * One page of information items with its paging figures.
 */
package com.drararia.sy233.home.information.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页资讯
 */
public class InformationListParse {
    /**
     * Starts as an empty list, so a page lacking items reads as empty rather than null.
     */
    public List<InformationModel> itemList = new ArrayList<>();
    public int pageTotal;
    public int pageCurrent;
    public int itemTotal;
    public boolean pageNext;

    public List<InformationModel> getItemList() {
        return itemList;
    }

    public boolean isPageNext() {
        return pageNext;
    }
}
