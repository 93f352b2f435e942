/*
 * Carries one game's id, name and icon with the user's small accounts in it; unlike the strings,
 * itemList starts null until the reply fills it.
 */
package com.drararia.sy233.home.transaction.model;

import java.util.List;

/**
 * The user's small accounts in one game (searchTrumpet).
 */
public class SaleSmallAccountParse {
    public String gameId = "";
    public String gameName = "";
    public String gameIcon = "";
    public List<SaleSmallAccountModel> itemList;

    public String getGameName() {
        return gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public List<SaleSmallAccountModel> getItemList() {
        return itemList;
    }
}
