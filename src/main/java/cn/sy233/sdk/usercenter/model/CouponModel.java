package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * A coupon of the player for in-game payments: reduceMoney off an order of at least limitMoney
 * (0: any order), both in fen; limitTime and useTime as the server words them. couponPrice is the
 * amount the charge dialog deducts; isSelect marks the chosen one, isNull stands for "no coupon".
 */
public class CouponModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String couponId = "";
    public String couponName = "";
    public String couponDesc = "";
    public int reduceMoney;
    public int limitMoney;
    public String limitTime = "";
    public String useTime = "";
    public int couponPrice;
    public boolean isSelect;
    public boolean isNull;
}
