/*
 * Plain data holder for a conversation row's title, preview, icon, unread count and time.
 */
package com.drararia.sy233.jchat.model;

public class CustomConversation {
    public String title = "";
    public String content = "";
    public int headIConRes = 0;
    public int unreader;
    public long time;
    public String timeStr = "";
}
