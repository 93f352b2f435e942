/*
 * One welfare banner: an image path plus the gift id or coupon id that its type selects.
 */
package com.drararia.sy233.home.welfare.model;

/**
 * 福利页轮播图：type 0 打开礼包，1 打开优惠券
 */
public class GiftBannerModel {
    public int type;
    public String imgPath = "";
    public String giftId = "";
    public String couponId = "";
}
