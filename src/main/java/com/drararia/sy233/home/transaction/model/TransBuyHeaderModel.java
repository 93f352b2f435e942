/*
 * Buyer-side header counts for unpaid, paid and all orders, plus the favourite games list and an
 * order duration.
 */
package com.drararia.sy233.home.transaction.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

public class TransBuyHeaderModel {
    public int notPayOrderNum;  //待支付订单数
    public List<GameInfo> itemList; //收藏游戏列表
    public long orderDuration;
    public int allOrderNum;     //全部订单数
    public int payedOrderNum;   //已支付订单数
}
