package com.drararia.sy233.home.game.model;

import java.util.List;

/**
 * One page of a list of users: the page's entries, the total count and whether more pages follow.
 */
public class ZanListParser {

    public int itemTotal;
    public List<ZanListModel> resultList;
    public boolean pageNext;

    public int getItemTotal() {
        return itemTotal;
    }

    public List<ZanListModel> getResultList() {
        return resultList;
    }

    public boolean isPageNext() {
        return pageNext;
    }
}
