/*
 * One leaderboard row: display name, icon, score and rank position.
 */
package com.drararia.sy233.home.chatandmsg.model;

public class PointTopItem {
    public String nickName = "";
    public String uicon = "";
    public int score;
    public int ranking;
}
