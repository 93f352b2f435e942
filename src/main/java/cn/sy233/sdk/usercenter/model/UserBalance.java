package cn.sy233.sdk.usercenter.model;

/**
 * The player's money for a payment, in fen: balance (vMoney), platform money (pMoney) and the
 * game's own money (pGameMoney); the discount in percent (disVal, 100 = none) with its text, and
 * the platform money's rate pVal.
 */
public class UserBalance {
    public int vMoney;
    public int pMoney;
    public int pGameMoney;
    public int disVal = 100;
    public String disDec = "";
    public int pVal = 100;
    public boolean isPayPwd;
}
