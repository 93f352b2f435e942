/*
 * Holds one record made of a long signTime, a platformCurrency string and a title, read and
 * written through accessors with no checks. signTime is 0 and the strings are null until set.
 */
package com.drararia.sy233.home.usercenter.model;

public class SignRecordModel {

    private long signTime;
    private String platformCurrency;
    private String title;

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setPlatformCurrency(String platformCurrency) {
        this.platformCurrency = platformCurrency;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getPlatformCurrency() {
        return platformCurrency;
    }

    public String getTitle() {
        return title;
    }
}
