/*
 * Result of one lottery draw: result type, prize value and win status.
 */
package com.drararia.sy233.home.points.model;

public class LotteryResultModel{
    public int lotteryResultType;       //抽奖结果类型
    public int prizeValue;              //奖品价值
    public int lotteryResult;           // 中奖状态
}
