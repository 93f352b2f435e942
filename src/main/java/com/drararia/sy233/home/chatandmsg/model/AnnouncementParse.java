/*
 * One page of group announcements with its paging counters; itemList starts as an immutable empty
 * list.
 */
package com.drararia.sy233.home.chatandmsg.model;

import java.util.Collections;
import java.util.List;

public class AnnouncementParse {
    public int pageCurrent;
    public int pageTotal;
    public int itemTotal;
    public boolean pageNext;
    public List<AnnouncementModel> itemList = Collections.emptyList();
}
