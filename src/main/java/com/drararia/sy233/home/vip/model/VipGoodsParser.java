/*
 * Groups the membership goods list with card and coupon state; the list starts as an immutable
 * empty list and monthlyCardStatus starts at 2.
 */
package com.drararia.sy233.home.vip.model;

import com.drararia.sy233.home.welfare.model.CouponModel;

import java.util.Collections;
import java.util.List;

public class VipGoodsParser {
    public boolean exist7daysCard = false;
    public long CouponEndTime = 0;
    public String endTime = "";
    public CouponModel coupon;
    public boolean existCurCoupon;
    public int monthlyCardStatus = 2;
    public List<VipGoods> itemList = Collections.emptyList();
}
