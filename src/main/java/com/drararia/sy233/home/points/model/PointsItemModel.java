/*
 * One points history entry with its description, points value and record time as a long.
 */
package com.drararia.sy233.home.points.model;

/**
 * 积分记录实体
 */
public class PointsItemModel {
    public String pointsDesp = "";                    //积分记录描述
    public int pointsValue;                     //积分记录值
    public long recordTime;                     //记录时间
}
