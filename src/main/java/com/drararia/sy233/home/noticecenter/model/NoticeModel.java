/*
 * Holds one notice's fields; unset values fall back to view and message type 1, a system-notice
 * title and empty strings.
 */
package com.drararia.sy233.home.noticecenter.model;

public class NoticeModel {
    public int viewType = 1;
    public String subTitle = "";
    public String addContent;
    public int referType;
    public String referVaule;

    public String createDate;
    public String baseContent = "";
    public boolean isRead;
    public int msgType = 1;
    public String id = "";
    public String title = "系统通知";
}
