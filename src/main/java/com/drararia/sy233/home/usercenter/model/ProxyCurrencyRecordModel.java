package com.drararia.sy233.home.usercenter.model;

/**
 * One change of a game's agency coins: what it was, when (ms), and the amount in fen.
 */
public class ProxyCurrencyRecordModel {

    public String title = "";
    public long time;
    public long money;
}
