/*
 * One tag, by id and name, with its list of games.
 */
package com.drararia.sy233.home.transaction.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

public class TransactionSaleModel {
    public String tagId = "";
    public String tagName = "";
    public List<GameInfo> itemList;
}
