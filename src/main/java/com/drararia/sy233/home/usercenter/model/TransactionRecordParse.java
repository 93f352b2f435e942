package com.drararia.sy233.home.usercenter.model;

import java.util.List;

/**
 * One page of the wallet's transaction record and whether more pages follow.
 */
public class TransactionRecordParse {

    public List<TransactionRecordModel> itemList;
    public boolean pageNext;

    public List<TransactionRecordModel> getItemList() {
        return itemList;
    }

    public boolean isPageNext() {
        return pageNext;
    }
}
