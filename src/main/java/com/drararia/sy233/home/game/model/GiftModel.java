/*
 * Plain serializable record for one game gift package: its identity, stock counts, expiry,
 * details, code and usage text, plus received and expired flags. copyValues overwrites this
 * object's fields from another instance, so an existing object can be refreshed in place instead
 * of being replaced.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

public class GiftModel implements Serializable{

    public String giftId = "";
    public String giftIcon = "";
    public String giftName = "";
    public int giftCount;
    public int giftRemain;
    public long expireData;
    public String giftDetail = "";
    //礼包码
    public String giftCode = "";
    //使用方法
    public String giftUsage = "";
    //长期必备
    public String conditionLong = "";
    //新区适用
    public String conditionShort = "";
    //充值客服
    public String service = "";
    //是否已领取
    public boolean isReceive;
    //是否已过期
    public boolean isExpired;

    /**
     * Assigns every field from giftModel except isExpired, which keeps this object's current
     * value. Strings are shared by reference, not duplicated. A null argument throws
     * NullPointerException at the first read.
     */
    public void copyValues(GiftModel giftModel) {
        giftId = giftModel.giftId;
        giftIcon = giftModel.giftIcon;
        giftName = giftModel.giftName;
        giftCount = giftModel.giftCount;
        giftRemain = giftModel.giftRemain;
        expireData = giftModel.expireData;
        giftDetail = giftModel.giftDetail;
        isReceive = giftModel.isReceive;
        giftCode = giftModel.giftCode;
        giftUsage = giftModel.giftUsage;
        conditionLong = giftModel.conditionLong;
        conditionShort = giftModel.conditionShort;
        service = giftModel.service;
    }
}
