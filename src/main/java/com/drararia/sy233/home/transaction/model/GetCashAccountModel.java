/*
 * Serializable record of one withdrawal: destination account, time and amounts, with money fields
 * in fen as their comments say and the minimum consumption counted in yuanbao.
 */
package com.drararia.sy233.home.transaction.model;

import java.io.Serializable;

public class GetCashAccountModel implements Serializable {

    public String withdrawId;
    public int accountType;
    public String account;
    public String realName;
    public long WithdrawTime;
    public int withdrawTotalAmount;     // 转账总金额，分
    public int serviceCharge;           // 体现手续费，分
    public int drawFees;                // 体现手续费（折扣后），分
    public int withdrawActualAmount;    // 实得金额，分
    public int minDrawMoney;          // 最小提现额度，分
    public int minDrawFees;         // 最小消耗，单位元宝
    public String desc="";          // 说明，来自后台

}
