/*
 * Sign-in state: the number of signed days and whether today is signed.
 */
package com.drararia.sy233.home.points.model;

/**
 * 积分签到
 */
public class PointsSignModel {
    public int signDay;             //签到天数
    public boolean todayStatus;     //今天签到状态
}
