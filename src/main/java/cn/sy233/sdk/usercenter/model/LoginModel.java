package cn.sy233.sdk.usercenter.model;

import util.PasswordEncoder;

import java.io.Serializable;

/**
 * How an account logs in, kept in the login history: loginType 1 and 2 name and password, 3 QQ
 * (openId), 4 guest, 5 one-key login (jgToken). The password is kept encoded as the server
 * compares it. Two models are the same account when their user names match.
 */
public class LoginModel implements Serializable {
    static final long serialVersionUID = 1L;

    public int loginType = 1;
    public String uName = "";
    private String pwd = "";
    public String openId = "";
    public String nickname = "";
    public String usericon = "";
    public String jgToken = "";
    /**
     * Whether the SDK logs in with this account by itself when a session runs out.
     */
    public boolean isAutoLogin = true;

    public String getPwd() {
        return pwd;
    }

    /**
     * Stores the password, encoding it first when it is still as typed.
     */
    public void setPwd(String pwd, boolean encode) {
        this.pwd = encode ? PasswordEncoder.encode(pwd) : pwd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginModel)) {
            return false;
        }
        String other = ((LoginModel) o).uName;
        return uName == null ? other == null : uName.equals(other);
    }

    @Override
    public int hashCode() {
        return uName == null ? 0 : uName.hashCode();
    }
}
