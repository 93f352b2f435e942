/*
 * One page of points history entries with paging totals, a has-next flag and an item list that
 * starts immutable and empty.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

public class PointsItemParser {
    public int itemTotal;
    public boolean pageNext;
    public int pageCurrent;
    public int pageTotal;
    public List<PointsItemModel> itemList = Collections.emptyList();

}
