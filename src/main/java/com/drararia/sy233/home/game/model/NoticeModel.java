/*
 * Notice record holding mostly strings, including publish date and top flag, and an integer hit
 * count.
 */
package com.drararia.sy233.home.game.model;

public class NoticeModel {
    public String title = "";
    public String id = "";
    public String contents = "";
    public String url = "";
    /**
     * Starts at zero until a hit count is assigned.
     */
    public int hitNum = 0;
    public String isTop = "";
    public String type = "";
    public String publishDate = "";
    public String description = "";
}
