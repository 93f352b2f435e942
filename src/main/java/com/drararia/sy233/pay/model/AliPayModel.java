/*
 * Plain holder for one Alipay payment: trade number, app id, password flag, server-built request
 * string and type.
 */
package com.drararia.sy233.pay.model;

/**
 * 功能描述：支付宝实体
 */

public class AliPayModel {

    public String tradeNo;
    public String appId;

    public boolean isPaypassword;
    /**
     * ****后端封装处理好的参数字符串
     */
    public String responseBody;
    /**
     * ali  wx
     */
    public String tradeType;
}
