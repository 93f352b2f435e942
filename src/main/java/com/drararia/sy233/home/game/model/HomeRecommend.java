/*
 * Recommendation entry with title, summary, image path and an id.
 */
package com.drararia.sy233.home.game.model;

public class HomeRecommend {
    /**
     * Unlike the other fields it has no empty-string default, so it stays null until assigned.
     */
    public String title;
    public String summary = "";
    public String imagePath = "";
    public String informId = "";
}
