/*
 * Paged result of ZanListModel entries with item total, total like count, page total, current page
 * and a has-next flag.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

public class UsrPlayParser {
    public int itemTotal;
    public List<ZanListModel> itemLsit;
    public List<ZanListModel> usrPlayList;

    public int totalLike;
    public int pageTotal;
    public int pageCurrent;
    public boolean pageNext;
}
