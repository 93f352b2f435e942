package cn.sy233.sdk.usercenter.model;

import android.text.TextUtils;

import com.drararia.custom_library.publiccache.PublicCache;

import java.io.Serializable;
import java.util.List;

/**
 * The account logged in to the game SDK, as the server describes it at login, with the game's
 * sub-accounts ("son") and the one the player chose. Money amounts are in fen; disVal is the
 * discount in percent (100 = none) with its text disDec, pVal the platform currency's rate.
 */
public class UserInfo implements Serializable {
    static final long serialVersionUID = 1L;

    public String uid = "";
    public String outUserId = "";
    public String uName = "";
    public String phone = "";
    public String nickname = "";
    public String usericon = "";
    public String openIdQQ = "";
    public String nicknameQQ = "";
    public boolean isGuest;
    public boolean isLoginPwd;
    public boolean isPayPwd;
    public int balance;
    public int platformMoney;
    public int pGameMoney;
    public int disVal = 100;
    public String disDec = "";
    public int pVal = 100;
    /**
     * Set when a payment may have changed the money above, so that it is read again.
     */
    public boolean isReflash;
    /**
     * How this login was made (see LoginModel.loginType); 4 is a guest.
     */
    public int loginType;
    public LoginModel loginModel;
    public long lastLoginTime;
    public List<SubAccount> son;
    private SubAccount currentSubAccount;

    public int getLoginType() {
        return loginType;
    }

    /**
     * The server names isLoginPwd "loginPwd" (the reply is read by name).
     */
    public void setLoginPwd(boolean loginPwd) {
        isLoginPwd = loginPwd;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isBindPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean isBindUser() {
        return !TextUtils.isEmpty(uName);
    }

    public boolean isBindQQ() {
        return !TextUtils.isEmpty(openIdQQ);
    }

    /**
     * Takes the money, discount and pay-password state of a balance reply.
     */
    public void setMoney(UserBalance money) {
        balance = money.vMoney;
        platformMoney = money.pMoney;
        pGameMoney = money.pGameMoney;
        disVal = money.disVal;
        disDec = money.disDec;
        pVal = money.pVal;
        isPayPwd = money.isPayPwd;
    }

    public void unBindQQ() {
        openIdQQ = "";
        nicknameQQ = "";
    }

    /**
     * The sub-account the player plays with, or null before one was chosen. A new login's UserInfo
     * finds the one chosen before among its sub-accounts by the id kept under "currentSubId",
     * which logout removes.
     */
    public SubAccount getCurrentSubAccount() {
        if (currentSubAccount == null && son != null) {
            Object currentSubId = PublicCache.getInstance().get("currentSubId");
            for (SubAccount subAccount : son) {
                if (subAccount.id.equals(currentSubId)) currentSubAccount = subAccount;
            }
        }
        return currentSubAccount;
    }

    public void saveSubAccount(SubAccount subAccount) {
        this.currentSubAccount = subAccount;
        PublicCache.getInstance().put("currentSubId", subAccount.id);
    }

    /**
     * A character account of the game under this user: status 1 is usable; the role data is what
     * the game last reported for it.
     */
    public static class SubAccount implements Serializable {
        static final long serialVersionUID = 1L;

        public String id = "";
        public String nickname = "";
        public int status;
        public boolean isDefault;
        public String zoneId = "";
        public String zoneName = "";
        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";

        public boolean isAvailable() {
            return status == 1;
        }

        public void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.zoneId = zoneId;
            this.zoneName = zoneName;
        }
    }
}
