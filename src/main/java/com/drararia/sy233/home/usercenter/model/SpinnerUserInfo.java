package com.drararia.sy233.home.usercenter.model;

import java.io.Serializable;

/**
 * An account offered in the login screen's drop-down: the phone (or user name) and the encrypted
 * password it logged in with. Two entries are the same account when their phones match.
 */
public class SpinnerUserInfo implements Serializable {
    static final long serialVersionUID = 1L;

    private String phone;
    private String pwdEncrypt;

    public SpinnerUserInfo() {
    }

    public SpinnerUserInfo(String phone, String pwdEncrypt) {
        this.phone = phone;
        this.pwdEncrypt = pwdEncrypt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwdEncrypt() {
        return pwdEncrypt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpinnerUserInfo)) {
            return false;
        }
        String other = ((SpinnerUserInfo) o).phone;
        return phone == null ? other == null : phone.equals(other);
    }

    @Override
    public int hashCode() {
        return phone == null ? 0 : phone.hashCode();
    }
}
