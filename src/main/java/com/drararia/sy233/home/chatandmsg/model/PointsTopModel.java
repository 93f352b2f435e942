/*
 * Leaderboard page: ranked entries plus the current user's own total, rank and score.
 */
package com.drararia.sy233.home.chatandmsg.model;

import java.util.Collections;
import java.util.List;

public class PointsTopModel {
    public List<PointTopItem> itemList = Collections.emptyList();
    public int mySumScore;
    public int myRanking;
    public int myScore;
}
