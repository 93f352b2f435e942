package com.drararia.sy233.home.usercenter.model;

import java.util.List;

/**
 * One page of a game's agency-coin record, and whether more pages follow.
 */
public class ProxyCurrencyRecordParser {

    public List<ProxyCurrencyRecordModel> itemList;
    public boolean pageNext;
}
