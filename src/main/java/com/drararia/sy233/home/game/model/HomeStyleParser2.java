/*
 * Serializable home-screen settings: section strings default to empty, announcements to an empty
 * list, and the four view toggles to false.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class HomeStyleParser2 implements Serializable {
    public String newGame = "";
    public String todayGame = "";
    public String banner = "";
    public String topic = "";
    public String tag = "";
    public String menu = "";
    public String H5 = "";

    public List<HomeAnnouncement> announcement = Collections.emptyList();
    /**
     * Has no default, so it stays null when absent.
     */
    public RecommendToday recommendedToday;

    public boolean mysteryboxView = false;
    public boolean monthlycardView = false;
    public boolean newComerWelfareView = false;
    public boolean hideTransaction = false;

}
