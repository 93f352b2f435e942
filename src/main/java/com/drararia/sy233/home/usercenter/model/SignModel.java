/*
 * Holds sign-in data as plain fields behind accessors that store and return values without checks
 * or conversion. These fields are a long pMoney, today's status flag, signDay, signMoney, a rules
 * text, a list of Long signTime values and seven ints d0 to d6. Each int field defaults to 0, the
 * flag to false and the references to null until set. The boolean getter is named getTodayStatus
 * rather than isTodayStatus.
 */
package com.drararia.sy233.home.usercenter.model;

import java.util.List;

public class SignModel {

    /**
     * The only long field besides the signTime entries; every other number here is an int.
     */
    private long pMoney;
    private boolean todayStatus;
    private int signDay;
    private int d6;
    private int d0;
    private int d1;
    private int d2;
    private int d3;
    private int d4;
    private int signMoney;
    private int d5;
    private String signInRules;
    /**
     * setSignTime stores the caller's list reference itself, so later changes to that list show
     * through getSignTime.
     */
    private List<Long> signTime;

    public void setPMoney(long pMoney) {
        this.pMoney = pMoney;
    }

    public void setTodayStatus(boolean todayStatus) {
        this.todayStatus = todayStatus;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public void setD6(int d6) {
        this.d6 = d6;
    }

    public void setD0(int d0) {
        this.d0 = d0;
    }

    public void setD1(int d1) {
        this.d1 = d1;
    }

    public void setD2(int d2) {
        this.d2 = d2;
    }

    public void setD3(int d3) {
        this.d3 = d3;
    }

    public void setD4(int d4) {
        this.d4 = d4;
    }

    public void setSignMoney(int signMoney) {
        this.signMoney = signMoney;
    }

    public void setD5(int d5) {
        this.d5 = d5;
    }

    public void setSignInRules(String signInRules) {
        this.signInRules = signInRules;
    }

    public long getPMoney() {
        return pMoney;
    }

    public boolean getTodayStatus() {
        return todayStatus;
    }

    public int getSignDay() {
        return signDay;
    }

    public int getD6() {
        return d6;
    }

    public int getD0() {
        return d0;
    }

    public int getD1() {
        return d1;
    }

    public int getD2() {
        return d2;
    }

    public int getD3() {
        return d3;
    }

    public int getD4() {
        return d4;
    }

    public int getD5() {
        return d5;
    }

    public int getSignMoney() {
        return signMoney;
    }

    public String getSignInRules() {
        return signInRules;
    }

    public void setSignTime(List<Long> signTime) {
        this.signTime = signTime;
    }

    public List<Long> getSignTime() {
        return signTime;
    }
}
