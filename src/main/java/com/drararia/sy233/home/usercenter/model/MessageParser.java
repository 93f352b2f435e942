package com.drararia.sy233.home.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of one kind of notice, and whether another page follows.
 */
public class MessageParser {

    public List<MessageModel> itemList = new ArrayList<>();
    public boolean pageNext;
}
