package com.drararia.sy233.home.usercenter.model;

/**
 * The agency coins the user holds for one game (money in fen).
 */
public class ProxyCurrencyModel {

    public String gameId = "";
    public String gameName = "";
    public String gameIcon = "";
    public long money;
}
