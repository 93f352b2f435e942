/*
 * Holds four strings, cQQ, tel, qqUrl and cTime, each behind a getter and setter that store and
 * return the value unchanged. Every field stays null until its setter is called.
 */
package com.drararia.sy233.home.usercenter.model;

public class ServiceQQModel {

    private String cQQ;
    private String tel;
    private String qqUrl;
    private String cTime;

    public String getCQQ() {
        return cQQ;
    }

    public void setCQQ(String cQQ) {
        this.cQQ = cQQ;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getQqUrl() {
        return qqUrl;
    }

    public void setQqUrl(String qqUrl) {
        this.qqUrl = qqUrl;
    }

    public String getCTime() {
        return cTime;
    }

    public void setCTime(String cTime) {
        this.cTime = cTime;
    }
}
