/*
 * Holds one listed item as it moves between the trade screens: game and sub-account data, listing
 * text and pictures, buyer and order fields, seller data, and view-side flags. Two instances are
 * equal when their goodsId strings are equal, so list lookups such as contains or indexOf match by
 * id alone.
 */
package com.drararia.sy233.home.transaction.model;

import java.util.Collections;
import java.util.List;

public class GoodsInfo {
    public String goodsId = "";
    public int goodsPrice;
    public String gameId = "";
    public String sonId = "";
    public String gameIcon = "";
    public String gameName = "";
    public int onSale; // 是否正在上架 1为正在上架；0为正在下架
    public int showCount;
    public String goodsPic = "";
    public String txService = ""; //交易服务
    public String goodsTitle = "";
    public String goodsDesc = "";
    public String sonNickname = "";
    public long createTime;
    public long updateTime;
    //审核
    public String feedback = "";
    /**
     * Defaults to the immutable empty list, so a caller must replace the list rather than add to
     * it.
     */
    public List<String> likeList = Collections.emptyList();
    public List<GoodsInfo> relatedGoodsList = Collections.emptyList(); //商品列表
    public String buyerId = "";
    public String buyerOutId = "";
    public String orderId = "";
    public String orderNumber = "";
    public String buyerNickname = "";
    public String password="";
    //收益
    public int serviceCharge;
    public int income;
    //订单
    public int isSaled;
    //卖家信息
    public String sellerId = "";
    public String sellerNickname = "";
    public String sellerIcon = "";
    public List<String> picPaths = Collections.emptyList(); //图片
    public int status; //商品标识 0正在审核,1正在出售 2审核异常 3下架 4退回 5即将出售 6转售中
    public String tips = "";
    public int roleState;
    public int sellerExistDays; //卖家账号存在天数
    public int sonExistDays; //小号存在天数
    public long orderTime;
    public long payTime;
    public int orderStatus;
    public long orderOffTime;
    //自定义变量
    public boolean isSelect;
    public long onSaleTime;
    public int totalRechargeMoney;
    public int orderDuration;
    public boolean isLiked;
    public int likeCount;
    public String shareUrl="";
    public boolean isCollected;

    /**
     * Compares goodsId only; the argument is cast without a type check, so callers must pass a
     * non-null GoodsInfo.
     */
    @Override
    public boolean equals(Object o) {
        GoodsInfo model = (GoodsInfo) o;
        return this.goodsId.equals(model.goodsId);
    }
}
