/*
 * Wraps the list of goods returned for the buy side.
 */
package com.drararia.sy233.home.transaction.model;

import java.util.List;

public class TransactionBuyModel {
    public List<GoodsInfo> itemList;
}
