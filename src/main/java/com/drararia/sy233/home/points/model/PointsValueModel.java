/*
 * Serializable summary of the user's points; MyPointsValueActivity reads it from PublicCache and
 * shows totalPointsValue.
 */
package com.drararia.sy233.home.points.model;

import java.io.Serializable;

/**
 * 积分值信息
 */
public class PointsValueModel implements Serializable {
    public int totalPointsValue;            //积分总数
    public long expirationTime;             //积分过期时间
    public int totalCommodityCount;         //已兑换商品总数
    public boolean sign;                   //用户是否签到
}
