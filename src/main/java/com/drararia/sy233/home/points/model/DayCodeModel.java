package com.drararia.sy233.home.points.model;

/**
 * 每日兑换码
 */
public class DayCodeModel {
    public int pointsValue;                 //兑换码可否兑换的积分值
    public String answer = "";
    public boolean done;                    //是否已领取
    public int result;                      //礼券码兑换类型
}

/*
 *
 *
 *
 * pointsValue  : 兑换码可否兑换的积分值
 * answer       : 兑换码
 * done         : 是否已领取
 * result       : 礼券码兑换类型；
 *
 * */
