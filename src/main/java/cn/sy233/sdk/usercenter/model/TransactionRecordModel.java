package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * One entry of the player's transactions. txTypes: 1 money in, 2 money out, 3 and 4 items
 * (counted), other: money in. amount in fen (items: a count), time as the server words it.
 */
public class TransactionRecordModel implements Serializable {
    static final long serialVersionUID = 1L;

    private String tradeNo = "";
    private String txDesc = "";
    private int txTypes;
    private int amount;
    private String time = "";

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTxDesc() {
        return txDesc;
    }

    public void setTxDesc(String txDesc) {
        this.txDesc = txDesc;
    }

    public int getTxTypes() {
        return txTypes;
    }

    public void setTxTypes(int txTypes) {
        this.txTypes = txTypes;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
