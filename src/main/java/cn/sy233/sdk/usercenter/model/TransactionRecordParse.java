package cn.sy233.sdk.usercenter.model;

import java.util.List;

/** The reply of txnlist: one page of the player's transactions. */
public class TransactionRecordParse {
    public List<TransactionRecordModel> itemList;
}
