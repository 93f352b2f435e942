package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * A gift pack of the game: giftCount packs in all, giftRemain left; isReceive with the code once
 * the sub-account has taken one.
 */
public class GiftModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String giftId = "";
    public String giftName = "";
    public String giftDetail = "";
    public int giftCount;
    public int giftRemain;
    public boolean isReceive;
    public String giftCode = "";
}
