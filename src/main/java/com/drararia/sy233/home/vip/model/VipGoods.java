/*
 * Describes one buyable membership option: day count, original and current price as text, purchase
 * limits, and selected and enabled flags.
 */
package com.drararia.sy233.home.vip.model;

public class VipGoods {



    public int dayCount;
    public String orgPrice = "0";//原价
    public String curPrice = "0";//现价
    public int buyCount=-1;//限购次数
    public int userBuyCount=0;//我的现购人次
    public String goodsName;
    public boolean isSelect;//是否选中
    public boolean enable=true;
}
