package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/** An order placed for Alipay: its number and the order string that Alipay's PayTask takes. */
public class AlipayModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String tradeNo = "";
    public String responseBody = "";
}
