package com.drararia.sy233.home.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's activity, newest first, how many there are in all, and whether another page follows.
 */
public class MyDynamicParser {

    public List<MyDynamicModel> itemList = new ArrayList<>();
    public int itemTotal;
    public boolean pageNext;
}
