package com.drararia.sy233.home.unknowbox.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the box ranking (by coins won) and whether more pages follow; isRefresh is set by
 * the screen: true when the page starts the list again.
 */
public class RankingModel {
    public List<OpenBoxItem> itemList = new ArrayList<>();
    public boolean pageNext;
    public boolean isRefresh;
}
