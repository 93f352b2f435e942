package cn.sy233.sdk.usercenter.model;

import java.util.List;

/** The reply of couponlist: one page of the player's coupons. */
public class CouponParser {
    public List<CouponModel> couponList;
}
