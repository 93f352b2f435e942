package com.drararia.sy233.home.transaction.model;

import java.io.Serializable;

/**
 * One small account (小号) of the user in a game, as the seller picks it for sale.
 */
public class SaleSmallAccountModel implements Serializable {
    public String sonId = "";
    public String sonNickname = "";
    public int sonExistDays; //小号存在天数
    public int totalRechargeMoney; //累计充值，分

    public String getSonId() {
        return sonId;
    }

    public String getSonNickname() {
        return sonNickname;
    }
}
