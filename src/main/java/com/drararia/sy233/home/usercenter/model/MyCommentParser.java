package com.drararia.sy233.home.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's game comments, newest first, how many there are in all, and whether another page follows.
 */
public class MyCommentParser {

    public List<MyCommentModel> itemList = new ArrayList<>();
    public int itemTotal;
    public boolean pageNext;
}
