/*
 * Serializable holder for one WeChat Pay order: timestamp, package, partner, prepay id, nonce and
 * sign, plus trade data; referer and mwwebUrl start as empty strings, not null.
 */
package com.drararia.sy233.pay.model;

import java.io.Serializable;

/**
 * 功能描述：微信实体
 */

public class WxPayModel implements Serializable{

    public String timeStamp;
    public String packageStr;
    public String partnerid;
    public String appId;
    public String prepayid;
    public String nonceStr;
    public String sign;
    /**
     * 交易号
     */
    public String tradeNo;
    public String tradeType;
    public boolean isPaypassword;
    public String referer="";
    public String mwwebUrl="";
}
