/*
 * One won prize: its name and its winning time as a long.
 */
package com.drararia.sy233.home.points.model;

public class PrizeItemModel {
    public String prizeName = "";           //奖品名称
    public long winningTime;         //中奖时间
}
