package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * An order placed for WeChat pay. tradeType "wx" pays through the cashier app with the prepay
 * fields of a WeChat PayReq; "wxh5" pays on the web page payUrl.
 */
public class WxPayModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String tradeNo = "";
    public String tradeType = "";
    public String payUrl = "";
    public String appId = "";
    public String partnerId = "";
    public String prepayId = "";
    public String nonceStr = "";
    public String timeStamp = "";
    public String packageValue = "";
    public String sign = "";
}
