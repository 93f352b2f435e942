/*
 * Carries one commodity together with the order made when it was exchanged, so the same type fills
 * shop lists, paged commodity results and the order detail screen. String fields start empty and
 * list fields start as Collections.emptyList(), which is immutable, so code filling a list must
 * replace it rather than add to it. ExchangeOrderDetailActivity reads orderStatus and deliveryType
 * to decide which recharge, address and express fields to show.
 */
package com.drararia.sy233.home.points.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.Collections;
import java.util.List;

public class CommodityModel {

    public String commodityId = "";                    //商品ID
    public String commodityLogoPath = "";       //商品LOGO路径
    public String commodityDesp  = "";             //商品简介
    public String commodityName = "";                 //商品名称
    public int commodityPointsValue;             //商品需要支付的积分值
    public List<String> commodityBannerList = Collections.emptyList();      //banner图列表
    public int commodityStocks;                 //商品库存
    public int deliveryType;                    //物流类型
    /**
     * Holds further CommodityModel instances, so one object can carry a nested set of commodities.
     */
    public List<CommodityModel> otherCommodityList = Collections.emptyList();      //其他利益类商品列表
    public List<GameInfo.User> userExchangedList = Collections.emptyList();
    public String orderId = "";                        //订单id
    public String orderNumber = "";         //订单编号
    public long exchangedTime;                  //成交时间
    public long deliveryTime;                   //发货时间
    public int exchangedCount;                   //被本人兑换数量
    public int exchangedTotalCount;             //总被兑换数量
    public int orderStatus;                     //订单状态
    public String remark = "";                         //备注
    public String rechargeAccount = "";         //号码充值账号
    public String rechargePhone = "";           //号码充值绑定手机号
    public String name = "";                           //用户姓名
    public String phone = "";                           //用户电话
    public String province = "";                        //收货省
    public String city = "";                            //收货市
    public String county = "";                           //收货区
    public String addressDetail = "";                    //收货详细地址
    public String expressNumber = "";           //快递单号
    public String expressCompany = "";          //快递公司

}
