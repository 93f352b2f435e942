/*
 * Seller summary: goods and order counts by state, plus income, fees, minimum sale price and
 * minimum consumption.
 */
package com.drararia.sy233.home.transaction.model;

public class TransSellModel {
    public int waitBuyerPay;
    public int successfulTrading;
    public int fullOrder;
    public int sold;
    public int onOffer; //发布中
    public int orderDuration;
    public int notOnTheShelf; //未上架
    public int income;
    public int fees;
    public int allGoods;
    public int minSalePrice;
    public int minimumConsumption;
}
