package com.drararia.sy233.home.usercenter.model;

import java.util.List;

/**
 * One page of the games the user holds agency coins for, and whether more pages follow.
 */
public class ProxyCurrencyParser {

    public List<ProxyCurrencyModel> itemList;
    public boolean pageNext;
}
