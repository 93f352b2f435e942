package com.drararia.sy233.home.chatandmsg.model;

import com.drararia.sy233.home.game.model.SyGroupInfo;

import java.util.Collections;
import java.util.List;

/**
 * One page of chat groups as the server lists them.
 */
public class SyGroupInfoParse {
    public int pageCurrent;
    public int pageTotal;
    public int itemTotal;
    public boolean pageNext;
    public List<SyGroupInfo> itemList = Collections.emptyList();
}
