package com.drararia.sy233.home.unknowbox.model;

/**
 * One opened box, as the box screens show it: in the notice line and the ranking, who
 * (nickname, usericon, rank no) and how many platform coins in all (totalPcoin); in a draw's
 * result, the draw's number (no), its guaranteed coins (minPcoin) and its extra reward (extPcoin).
 */
public class OpenBoxItem {
    public int no;
    public String nickname = "";
    public String usericon = "";
    public int totalPcoin;
    public int drawCounts;
    public int minPcoin;
    public int extPcoin;
}
