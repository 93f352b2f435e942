package com.drararia.sy233.home.usercenter.model;

/**
 * The wallet overview: balance and platform currency in fen, the number of coupons and the points.
 */
public class PersonalWalletModel {

    public long balance;
    public long platformCurrency;
    public int couponCount;
    public int pointsValue;
}
