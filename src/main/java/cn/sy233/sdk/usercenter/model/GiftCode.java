package cn.sy233.sdk.usercenter.model;

/** The reply of a gift taken: its code. */
public class GiftCode {
    public String giftCode = "";
}
