/*
 * Coupon data as read from the server, serializable, with every String field starting as "" so a
 * missing value reads as empty.
 */
package com.drararia.sy233.home.welfare.model;

import java.io.Serializable;

/**
 * 优惠券（游戏代金券或商品券）
 */
public class CouponModel implements Serializable {
    public String couponId = "";
    /** 领取记录 id（已领取的券） */
    public String couponRecordId = "";
    public String couponName = "";
    public String couponDesc = "";
    /** 1 为商品券（关联 commodityId），否则为游戏券 */
    public int couponType;
    public String commodityId = "";
    public String gameId = "";
    public String gameName = "";
    /** 减免金额 */
    public double reducedMoney;
    /** 满多少可用，0 或以下为无门槛 */
    public double limitMoney;
    public long startTime;
    /** 到期时间 */
    public long limitTime;
    public String timeDesc = "";
    /**
     * CouponHelper tests this before isReceive, so a used coupon shows the used icon.
     */
    public boolean isUsed;
    public long usedTime;
    /**
     * Set to true on this object after a successful receive.
     */
    public boolean isReceive;

    /**
     * Copies every field of other into this coupon (a received copy replaces the shown one).
     */
    public void setValues(CouponModel other) {
        // Fields are copied one by one, so a new field must also be added here or a received
        // coupon keeps its old value.
        this.couponId = other.couponId;
        this.couponRecordId = other.couponRecordId;
        this.couponName = other.couponName;
        this.couponDesc = other.couponDesc;
        this.couponType = other.couponType;
        this.commodityId = other.commodityId;
        this.gameId = other.gameId;
        this.gameName = other.gameName;
        this.reducedMoney = other.reducedMoney;
        this.limitMoney = other.limitMoney;
        this.startTime = other.startTime;
        this.limitTime = other.limitTime;
        this.timeDesc = other.timeDesc;
        this.isUsed = other.isUsed;
        this.usedTime = other.usedTime;
        // isReceive is copied too; CouponHelper sets it to true again right after this call.
        this.isReceive = other.isReceive;
    }
}
