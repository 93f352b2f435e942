/*
 * One page of coupons with its pageNext flag, plus the counts of the user's coupons by state.
 */
package com.drararia.sy233.home.welfare.model;

import java.util.List;

/**
 * 一页优惠券，以及我的优惠券各状态的数量
 */
public class CouponParse {
    public List<CouponModel> itemList;
    public boolean pageNext;
    /** 未使用 */
    public int noUseAmount;
    /** 已使用 */
    public int usedAmount;
    /** 已过期 */
    public int pastAmount;
}
