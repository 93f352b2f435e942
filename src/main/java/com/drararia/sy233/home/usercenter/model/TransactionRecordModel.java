/*
 * Holds one transaction record row, with fields that are public and read through getters; there
 * are no setters. Each payment channel has its own long amount field instead of a single total. It
 * is Serializable with a fixed serialVersionUID, so an instance can be passed through Java
 * serialization, for example as an Intent extra.
 */
package com.drararia.sy233.home.usercenter.model;

import java.io.Serializable;

/**
 * One entry of the wallet's transaction record. txTypes is the kind of transaction ("2" an in-game
 * purchase, "5" an account trade, "6" a withdrawal, ...), txPayType how it was paid; the money
 * amounts are in fen (external payment mMoney, balance vMoney, platform coins pMoney, discount
 * yMoney, game agency coins pGameMoney).
 */
public class TransactionRecordModel implements Serializable {
    /**
     * A fixed value means field changes do not alter the serialized class id.
     */
    static final long serialVersionUID = 1L;

    /**
     * Kept as text here, unlike the millisecond longs in the other models.
     */
    public String time = "";
    public String txNumber = "";
    /**
     * Codes are strings such as "2", "5" or "6", so they are compared as text.
     */
    public String txTypes = "";
    public String txPayType = "";
    public String txDesc = "";
    public String txDiscount = "";
    /**
     * A long, like every money amount in this class.
     */
    public long txPrice;
    public long amount;
    /**
     * The five amounts from here on come from different channels, each in fen; for example 500
     * here means 5.00 yuan paid externally.
     */
    public long mMoney;
    public long vMoney;
    public long pMoney;
    public long yMoney;
    public long pGameMoney;
    /**
     * feesMoney, drawMoney and incomeMoney are kept apart from amount, each as its own long.
     */
    public long feesMoney;
    public long drawMoney;
    public long incomeMoney;
    /**
     * An int status, unlike the string type codes above.
     */
    public int transStatus;
    /**
     * The draw start and end times are text, like time.
     */
    public String drawStartTime = "";
    public String drawEndTime = "";
    public String drawAccount = "";
    public String gameName = "";
    public String gameOrderId = "";
    public String itemName = "";
    public String itemId = "";
    public String goodsDesc = "";

    public String getTime() {
        return time;
    }

    public String getTxNumber() {
        return txNumber;
    }

    public String getTxTypes() {
        return txTypes;
    }

    public String getTxPayType() {
        return txPayType;
    }

    public String getTxDesc() {
        return txDesc;
    }

    public String getTxDiscount() {
        return txDiscount;
    }

    public long getTxPrice() {
        return txPrice;
    }

    public long getAmount() {
        return amount;
    }

    public long getmMoney() {
        return mMoney;
    }

    public long getvMoney() {
        return vMoney;
    }

    public long getpMoney() {
        return pMoney;
    }

    public long getyMoney() {
        return yMoney;
    }

    public long getpGameMoney() {
        return pGameMoney;
    }

    public long getFeesMoney() {
        return feesMoney;
    }

    public long getDrawMoney() {
        return drawMoney;
    }

    public long getIncomeMoney() {
        return incomeMoney;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public String getDrawStartTime() {
        return drawStartTime;
    }

    public String getDrawEndTime() {
        return drawEndTime;
    }

    public String getDrawAccount() {
        return drawAccount;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }
}
