/*
 * Serializable delivery address for an exchange: contact name, phone and province, city, county
 * and detail lines, named like the address fields of CommodityModel, plus a logistics type and a
 * backend-configured tip.
 */
package com.drararia.sy233.home.points.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class DeliveryAddressModel implements Serializable { //实物类商品兑换收货地址信息
    public int deliveryType;            //物流类型
    public String tips = "";                   //后台配置提示
    public String name = "";                   //用户姓名
    public String phone = "";                   //用户电话
    public String province = "";                //收货省
    public String city = "";                   //收货市
    public String county = "";                  //收货区
    public String addressDetail = "";            //收货详细地址

}
