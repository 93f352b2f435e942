/*
 * Holds the logged-in user's profile, password flags, verification state and money as one
 * Serializable object, read and written through accessors or, for the public fields, directly.
 * Every String starts as "" so a fresh instance yields empty text rather than null until a setter
 * stores another value.
 */
package com.drararia.sy233.home.usercenter.model;

import java.io.Serializable;

/**
 * The logged-in user as the server describes it at login, kept in PublicCache under "UserInfo"
 * (so it outlives the process). The password is the encrypted one the login sent; balance and
 * platform money are in fen.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets stored copies be read back after compatible edits; changing it
     * makes Java serialization reject copies written earlier with an InvalidClassException.
     */
    static final long serialVersionUID = 1L;

    private String uid = "";
    public String outUserId = "";
    private String uName = "";
    private String pwd = "";
    private String phone = "";
    private String nickname = "";
    private String usericon = "";
    private String introduce = "";
    private String openIdQQ = "";
    private String nicknameQQ = "";
    public String channelId = "";
    /**
     * setLoginPwd and isLoginPwd() work on this same public field, so writing it directly and
     * writing it through the setter have the same effect.
     */
    public boolean isLoginPwd;
    public boolean isPayPwd;
    /**
     * No accessor covers isAuth; it is read and written only as a field, separately from
     * certification.
     */
    public boolean isAuth;
    private boolean certification;
    /**
     * Whole fen in a long, so 1234 stands for 12.34 yuan.
     */
    private long balance;
    private long platformMoney;
    /**
     * How the user logged in last: 5 is the one-key login, whose token is kept in loginToken.
     */
    public int loginType;
    /**
     * Defaults to "" like the other strings, so an instance whose token was never set carries
     * empty text, not null.
     */
    public String loginToken = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOpenIdQQ() {
        return openIdQQ;
    }

    public void setOpenIdQQ(String openIdQQ) {
        this.openIdQQ = openIdQQ;
    }

    public String getNicknameQQ() {
        return nicknameQQ;
    }

    public void setNicknameQQ(String nicknameQQ) {
        this.nicknameQQ = nicknameQQ;
    }

    public boolean isLoginPwd() {
        return isLoginPwd;
    }

    public void setLoginPwd(boolean loginPwd) {
        this.isLoginPwd = loginPwd;
    }

    public boolean isPayPwd() {
        return isPayPwd;
    }

    public void setPayPwd(boolean payPwd) {
        this.isPayPwd = payPwd;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setPlatformMoney(long platformMoney) {
        this.platformMoney = platformMoney;
    }
}
