/*
 * Plain data for one group announcement; its string fields start empty, not null.
 */
package com.drararia.sy233.home.chatandmsg.model;

/**
 * Description: 群组公告
 */
public class AnnouncementModel {
    public String id = "";
    public String groupId = "";
    public String title = "";
    public String content = "";
    public boolean isTop;
    public long createDate;
    public boolean read;
}
