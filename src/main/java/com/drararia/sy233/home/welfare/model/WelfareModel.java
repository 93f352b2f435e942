/*
 * One welfare section. Its style decides which of the three lists holds its items, and
 * GiftTabFragment reads only the itemList of style 2 sections.
 */
package com.drararia.sy233.home.welfare.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

/**
 * 福利页的一个版块：style 1 领取记录，2 礼包游戏，5 优惠券
 */
public class WelfareModel {
    public String id = "";
    public String label = "";
    public int style;
    /**
     * May be null; GiftTabFragment checks it before iterating.
     */
    public List<GameInfo> itemList;
    public List<CouponModel> couponList;
    public List<GiftRecordModel> giftRecordList;

    /**
     * 一条礼包领取记录
     */
    public static class GiftRecordModel {
        public String giftId = "";
        public String giftName = "";
        public String gameName = "";
        public String iconPath = "";
        public String nickname = "";
    }
}
