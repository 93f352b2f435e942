/*
 * One page of commodity results: item total, current and total page, a has-next flag, and items
 * that start as an immutable empty list.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

public class CommodityListParser{
    public int itemTotal;
    public int pageCurrent;
    public int pageTotal;
    public boolean pageNext;
    public List<CommodityModel> itemList = Collections.emptyList();
}
