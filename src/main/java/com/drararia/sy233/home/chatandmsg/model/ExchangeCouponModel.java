/*
 * Holds the coupons that can be exchanged for points; each CouponItem keeps its values as sent,
 * with strings defaulting to empty.
 */
package com.drararia.sy233.home.chatandmsg.model;

import java.util.Collections;
import java.util.List;

/**
 * Description: 可兑换的券
 */
public class ExchangeCouponModel {

    /**
     * Starts as the immutable Collections.emptyList(), so it has to be replaced rather than added
     * to.
     */
    public List<CouponItem> itemList = Collections.emptyList();

    public static class CouponItem {
        /**
         * 折扣状态
         */
        public boolean status;
        /**
         * 折扣
         */
        public String amount = "";
        /**
         * 达到价位
         */
        public String condition = "";
        /**
         * 适用游戏说明
         */
        public String explain = "";
        /**
         * 兑换所需积分
         */
        public int score;
        /**
         * 剩余库存百分比
         */
        public String leftPercentage = "";
        /**
         * 券ID
         */
        public String couponId = "";
    }
}
