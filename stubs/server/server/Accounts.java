// Stand-in for the app's server: the account actions (codes, register, log in, sessions, profile)
// over the "users", "sessions", "smsCodes" and "follows" collections of the store.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import util.PasswordEncoder;

final class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    // ---- codes sent "by SMS" -------------------------------------------------------------

    /**
     * verifycode {uName, type}: types 1 (register) and 5 (bind) need a phone nobody has, 2 and 4
     * (forgotten passwords) a known one.
     */
    static Reply sendCode(Call call, Store store) {
        String phone = call.str("uName", "phone");
        if (phone == null) {
            return Reply.failed("请输入手机号");
        }
        String type = call.str("type");
        boolean known = byLoginName(store, phone) != null;
        if (("1".equals(type) || "5".equals(type)) && known) {
            return Reply.failed("该手机号已注册");
        }
        if (("2".equals(type) || "4".equals(type)) && !known) {
            return Reply.failed("该手机号未注册");
        }
        JSONObject code = issueCode(store, phone, type);
        return Reply.ok(new JSONObject().fluentPut("logid", code.getString("id")));
    }

    /** commonSMSCode {phone, smsCodeType}: answers the number of the code sent, for the check. */
    static Reply sendCommonCode(Call call, Store store) {
        String phone = call.str("phone");
        if (phone == null) {
            return Reply.failed("请输入手机号");
        }
        JSONObject code = issueCode(store, phone, call.str("smsCodeType"));
        return Reply.ok(new JSONObject().fluentPut("smsCodeNumber", code.getString("id")));
    }

    /** commonCheckSMSCode {phone, smsCodeNumber, sCode}. */
    static Reply checkCommonCode(Call call, Store store) {
        JSONObject code = store.byId("smsCodes", call.str("smsCodeNumber"));
        if (code == null || code.getBooleanValue("used")
                || !code.getString("phone").equals(call.str("phone"))
                || !code.getString("code").equals(call.str("sCode"))) {
            return Reply.failed("验证码错误");
        }
        return Reply.ok();
    }

    /** checksmscode {uName, type, sCode}. */
    static Reply checkCode(Call call, Store store) {
        return findCode(store, call.str("uName", "phone"), call.str("sCode")) == null
                ? Reply.failed("验证码错误") : Reply.ok();
    }

    static String lastCode(Store store, String phone) {
        synchronized (store) {
            List<JSONObject> codes = store.where("smsCodes", Collections.singletonMap("phone", phone));
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (!codes.get(i).getBooleanValue("used")) {
                    return codes.get(i).getString("code");
                }
            }
            return null;
        }
    }

    private static JSONObject issueCode(Store store, String phone, String type) {
        JSONObject code = new JSONObject(true);
        code.put("phone", phone);
        code.put("type", type);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("used", false);
        code.put("time", System.currentTimeMillis());
        store.add("smsCodes", code);
        System.out.println("[server] SMS to " + phone + ": " + code.getString("code"));
        return code;
    }

    /** The unused code of this phone with this value, or null. */
    private static JSONObject findCode(Store store, String phone, String value) {
        if (phone == null || value == null) {
            return null;
        }
        for (JSONObject code : store.where("smsCodes", Collections.singletonMap("phone", phone))) {
            if (!code.getBooleanValue("used") && value.equals(code.getString("code"))) {
                return code;
            }
        }
        return null;
    }

    private static boolean useCode(Store store, String phone, String value) {
        JSONObject code = findCode(store, phone, value);
        if (code == null) {
            return false;
        }
        code.put("used", true);
        return true;
    }

    // ---- register -------------------------------------------------------------------------

    /** getrandomaccount: a user name nobody has, and a password to go with it. */
    static Reply randomAccount(Call call, Store store) {
        String name;
        do {
            name = "sy" + (10000000 + RANDOM.nextInt(90000000));
        } while (byLoginName(store, name) != null);
        String pwd = Integer.toString(100000 + RANDOM.nextInt(900000));
        // The SDK reads the password under the same (empty) name that it sends it under.
        return Reply.ok(new JSONObject(true).fluentPut("uName", name).fluentPut("pwd", pwd).fluentPut("", pwd));
    }

    /** regist / registphone {uName: phone, pwd, sCode}: the code must be one the server sent to that phone. */
    static Reply registerPhone(Call call, Store store) {
        String phone = call.str("uName", "phone");
        String pwd = password(call);
        if (phone == null || pwd == null) {
            return Reply.failed("请输入手机号和密码");
        }
        if (byLoginName(store, phone) != null) {
            return Reply.failed("该手机号已注册");
        }
        if (!useCode(store, phone, call.str("sCode"))) {
            return Reply.failed("验证码错误");
        }
        JSONObject user = newUser(store, call, pwd);
        user.put("phone", phone);
        return Reply.ok(new JSONObject().fluentPut("uid", user.getString("uid")));
    }

    /** registaccount {uName, pwd}. */
    static Reply registerAccount(Call call, Store store) {
        String name = call.str("uName");
        String pwd = password(call);
        if (name == null || pwd == null) {
            return Reply.failed("请输入用户名和密码");
        }
        if (byLoginName(store, name) != null) {
            return Reply.failed("该用户名已存在");
        }
        JSONObject user = newUser(store, call, pwd);
        user.put("uName", name);
        return Reply.ok(new JSONObject().fluentPut("uid", user.getString("uid")));
    }

    private static JSONObject newUser(Store store, Call call, String pwd) {
        JSONObject user = new JSONObject(true);
        user.put("uid", store.nextId("users"));
        user.put("uName", "");
        user.put("phone", "");
        user.put("password", pwd);
        user.put("payPassword", "");
        user.put("nickname", "玩家" + user.getString("uid"));
        user.put("usericon", "");
        user.put("introduce", "");
        user.put("vMoney", 0);
        user.put("pMoney", 0);
        user.put("pGameMoney", 0);
        user.put("points", 0);
        user.put("channelId", call.str("channelId"));
        user.put("registerTime", System.currentTimeMillis());
        return store.add("users", user);
    }

    // ---- log in and sessions --------------------------------------------------------------

    /**
     * login {uName, pwd}: by user name or phone and password; or, with sCode instead of a
     * password, by phone and a code the server sent to it. The SDK's guest login (isguest=1)
     * logs in this device's guest user, made on its first visit.
     */
    static Reply login(Call call, Store store) {
        JSONObject user;
        if (call.integer("isguest", 0) == 1) {
            String device = call.str("uuid") != null ? call.str("uuid") : call.deviceId;
            if (device == null) {
                return Reply.failed("缺少设备信息");
            }
            user = store.find("users", "guestDevice", device);
            if (user == null) {
                user = newUser(store, call, "");
                user.put("guestDevice", device);
            }
        } else {
            String name = call.str("uName");
            user = byLoginName(store, name);
            if (user == null) {
                return Reply.failed("账号不存在");
            }
            String pwd = password(call);
            String code = call.str("sCode");
            if (pwd != null) {
                if (!pwd.equals(user.getString("password"))) {
                    return Reply.failed("密码错误");
                }
            } else if (code == null || !useCode(store, user.getString("phone"), code)) {
                return Reply.failed("验证码错误");
            }
        }
        return loggedIn(call, store, user);
    }

    /** qqLogin {openid, nickname, qqIcon}: the QQ user, registered on first log in. */
    static Reply qqLogin(Call call, Store store) {
        String openId = call.str("openid");
        if (openId == null) {
            return Reply.failed("QQ授权失败");
        }
        JSONObject user = store.find("users", "openIdQQ", openId);
        if (user == null) {
            user = newUser(store, call, "");
            user.put("openIdQQ", openId);
            user.put("nicknameQQ", call.str("nickname"));
            if (call.str("nickname") != null) {
                user.put("nickname", call.str("nickname"));
            }
            if (call.str("qqIcon", "usericon") != null) {
                user.put("usericon", call.str("qqIcon", "usericon"));
            }
        }
        return loggedIn(call, store, user);
    }

    /** auroraOneClickLogin {loginToken}: logs in again the user of a session token the server gave. */
    static Reply tokenLogin(Call call, Store store) {
        JSONObject session = store.byId("sessions", call.str("loginToken"));
        JSONObject user = session == null ? null : store.byId("users", session.getString("uid"));
        if (user == null) {
            return Reply.failed("登录已失效，请重新登录");
        }
        return loggedIn(call, store, user);
    }

    /** logout: ends the session of the token sent. */
    static Reply logout(Call call, Store store) {
        JSONObject session = store.byId("sessions", call.token);
        if (session != null) {
            store.remove("sessions", session);
        }
        return Reply.ok();
    }

    /** A new session: the token goes back in the "token" header, which the client keeps and sends. */
    private static Reply loggedIn(Call call, Store store, JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject session = new JSONObject(true);
        session.put("token", token);
        session.put("uid", user.getString("uid"));
        session.put("device", call.str("uuid") != null ? call.str("uuid") : call.deviceId);
        session.put("time", System.currentTimeMillis());
        store.add("sessions", session);
        user.put("lastLoginTime", System.currentTimeMillis());
        JSONObject info = userInfo(user);
        info.put("token", token);
        if (call.path.startsWith("/sdk/")) {
            info.put("son", subAccounts(store, user));
        }
        return Reply.ok(info).header("token", token);
    }

    /** The logged-in user as the apps' UserInfo classes read it. */
    static JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject(true);
        info.put("uid", user.getString("uid"));
        info.put("outUserId", user.getString("outUserId") == null ? user.getString("uid") : user.getString("outUserId"));
        info.put("uName", user.getString("uName"));
        info.put("phone", user.getString("phone"));
        info.put("nickname", user.getString("nickname"));
        info.put("usericon", user.getString("usericon"));
        info.put("introduce", user.getString("introduce"));
        boolean loginPwd = !isEmpty(user.getString("password"));
        boolean payPwd = !isEmpty(user.getString("payPassword"));
        info.put("loginPwd", loginPwd);
        info.put("payPwd", payPwd);
        info.put("isPayPwd", payPwd);
        info.put("balance", user.getLongValue("vMoney"));
        info.put("platformMoney", user.getLongValue("pMoney"));
        info.put("pGameMoney", user.getLongValue("pGameMoney"));
        info.put("openIdQQ", user.getString("openIdQQ") == null ? "" : user.getString("openIdQQ"));
        info.put("nicknameQQ", user.getString("nicknameQQ") == null ? "" : user.getString("nicknameQQ"));
        info.put("isAuth", !isEmpty(user.getString("idCard")));
        info.put("isGuest", user.getString("guestDevice") != null);
        info.put("channelId", user.getString("channelId") == null ? "" : user.getString("channelId"));
        return info;
    }

    /** The SDK's sub accounts ("son") of a user; the first log in through the SDK opens one. */
    private static JSONArray subAccounts(Store store, JSONObject user) {
        List<JSONObject> own = store.where("subAccounts", Collections.singletonMap("parentId", user.getString("uid")));
        if (own.isEmpty()) {
            JSONObject sub = new JSONObject(true);
            sub.put("parentId", user.getString("uid"));
            sub.put("nickname", "小号1");
            sub.put("status", 1);
            own = Collections.singletonList(store.add("subAccounts", sub));
        }
        JSONArray son = new JSONArray();
        for (JSONObject sub : own) {
            JSONObject view = new JSONObject(true);
            view.put("id", sub.getString("id"));
            view.put("nickname", sub.getString("nickname"));
            view.put("status", sub.getIntValue("status"));
            son.add(view);
        }
        return son;
    }

    // ---- the logged-in user's own data ----------------------------------------------------

    /** userupdate {action: "0" nickname, "1" introduction}. */
    static Reply updateProfile(Call call, Store store) {
        String action = call.str("action");
        if ("0".equals(action)) {
            String nickname = call.str("nickname");
            if (nickname == null) {
                return Reply.failed("昵称不能为空");
            }
            call.user.put("nickname", nickname);
        } else if ("1".equals(action)) {
            String introduction = call.str("introduction");
            call.user.put("introduce", introduction == null ? "" : introduction);
        } else {
            return Reply.failed("参数错误");
        }
        return Reply.ok();
    }

    /**
     * pwdupdate {uName, oldPwd | sCode, newPwd}: with the old password, or a code sent to the phone;
     * an account that has no login password yet sets its first with neither.
     */
    static Reply changePassword(Call call, Store store) {
        JSONObject user = byLoginName(store, call.str("uName"));
        String newPwd = call.str("newPwd");
        if (user == null) {
            return Reply.failed("账号不存在");
        }
        if (newPwd == null) {
            return Reply.failed("请输入新密码");
        }
        String oldPwd = call.str("oldPwd");
        if (oldPwd != null) {
            if (!oldPwd.equals(user.getString("password"))) {
                return Reply.failed("原密码错误");
            }
        } else if (!isEmpty(user.getString("password"))
                && !useCode(store, user.getString("phone"), call.str("sCode"))) {
            return Reply.failed("验证码错误");
        }
        user.put("password", newPwd);
        return Reply.ok();
    }

    /** balance: {vMoney, pMoney, isPayPwd}. */
    static Reply balance(Call call, Store store) {
        JSONObject data = new JSONObject(true);
        data.put("vMoney", call.user.getLongValue("vMoney"));
        data.put("pMoney", call.user.getLongValue("pMoney"));
        data.put("isPayPwd", !isEmpty(call.user.getString("payPassword")));
        return Reply.ok(data);
    }

    /** userAuthentication {realName, idCard}. */
    static Reply authenticate(Call call, Store store) {
        String name = call.str("realName");
        String idCard = call.str("idCard");
        if (name == null || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return Reply.failed("姓名或身份证号不正确");
        }
        call.user.put("realName", name);
        call.user.put("idCard", idCard);
        return Reply.ok();
    }

    /** getUserAuthenticationInfo: {realName, idCard}, the number shown only in part. */
    static Reply authenticationInfo(Call call, Store store) {
        String idCard = call.user.getString("idCard");
        if (isEmpty(idCard)) {
            return Reply.failed("未实名认证");
        }
        JSONObject data = new JSONObject(true);
        data.put("realName", call.user.getString("realName"));
        data.put("idCard", idCard.substring(0, 3) + "***********" + idCard.substring(idCard.length() - 4));
        return Reply.ok(data);
    }

    /**
     * personalInformation {userId}: a user's public page, the logged-in user's own without
     * userId. attentionState is the viewer's: 0 not following, 1 following, 2 following each other.
     */
    static Reply personalInformation(Call call, Store store) {
        String uid = call.str("userId") != null ? call.str("userId") : call.uid();
        JSONObject user = store.byId("users", uid);
        if (user == null) {
            return call.str("userId") == null
                    ? Reply.error(Reply.NOT_LOGGED_IN, "请先登录") : Reply.failed("用户不存在");
        }
        JSONObject data = publicProfile(store, user);
        String viewer = call.uid();
        int state = 0;
        if (viewer != null && !viewer.equals(uid)) {
            boolean follows = follows(store, viewer, uid);
            boolean followed = follows(store, uid, viewer);
            state = follows ? (followed ? 2 : 1) : 0;
        }
        data.put("attentionState", String.valueOf(state));
        return Reply.ok(data);
    }

    /** attentionUser {userId}: the logged-in user follows him; attentionState 1, or 2 when mutual. */
    static Reply follow(Call call, Store store) {
        String target = call.str("userId");
        if (store.byId("users", target) == null) {
            return Reply.failed("用户不存在");
        }
        if (target.equals(call.uid())) {
            return Reply.failed("不能关注自己");
        }
        if (!follows(store, call.uid(), target)) {
            JSONObject follow = new JSONObject(true);
            follow.put("uid", call.uid());
            follow.put("targetId", target);
            follow.put("createTime", System.currentTimeMillis());
            store.add("follows", follow);
        }
        int state = follows(store, target, call.uid()) ? 2 : 1;
        return Reply.ok(new JSONObject().fluentPut("attentionState", state));
    }

    /** unsubscribeUsers {userId}: the logged-in user stops following him. */
    static Reply unfollow(Call call, Store store) {
        String target = call.str("userId");
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("targetId", target);
        for (JSONObject follow : store.where("follows", key)) {
            store.remove("follows", follow);
        }
        return Reply.ok();
    }

    /** A user as others see him: no names to log in with, no passwords, no money. */
    static JSONObject publicProfile(Store store, JSONObject user) {
        String uid = user.getString("uid");
        JSONObject data = new JSONObject(true);
        data.put("uid", uid);
        data.put("userId", uid);
        data.put("nickname", user.getString("nickname"));
        data.put("icon", user.getString("usericon"));
        data.put("usericon", user.getString("usericon"));
        data.put("introduction", user.getString("introduce"));
        data.put("certification", user.getString("certification") == null ? "1" : user.getString("certification"));
        data.put("officialDescription", user.getString("officialDescription") == null ? "" : user.getString("officialDescription"));
        data.put("follower", store.where("follows", Collections.singletonMap("uid", uid)).size());
        data.put("fans", store.where("follows", Collections.singletonMap("targetId", uid)).size());
        return data;
    }

    static boolean follows(Store store, String uid, String targetUid) {
        for (JSONObject follow : store.where("follows", Collections.singletonMap("uid", uid))) {
            if (targetUid.equals(follow.getString("targetId"))) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers --------------------------------------------------------------------------

    /**
     * The seed gives passwords as typed ("plainPassword"); the store keeps them as the app sends
     * them, encoded by the app's util.PasswordEncoder.
     */
    static void encodeSeedPasswords(Store store) {
        for (JSONObject user : store.all("users")) {
            String plain = user.getString("plainPassword");
            if (plain != null) {
                user.remove("plainPassword");
                user.put("password", PasswordEncoder.encode(plain));
            }
        }
    }

    /** The user whose user name or phone this is, or null. */
    static JSONObject byLoginName(Store store, String name) {
        if (isEmpty(name)) {
            return null;
        }
        JSONObject user = store.find("users", "uName", name);
        return user != null ? user : store.find("users", "phone", name);
    }

    /** The password sent: "pwd" from the app, the SDK sends it under an empty name. */
    private static String password(Call call) {
        return call.str("pwd", "");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
