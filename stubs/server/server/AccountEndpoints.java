// Stand-in for the app's server: account and user-centre endpoints (bindings, pay password,
// customer service, feedback, invitations) over the "users", "smsCodes", "customerServices",
// "feedbacks", "invitations" and "invitationCampaigns" collections of the store.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Security (app: AccountManager.bindAccount, changePayPassword, checkPayPassword)
        t.put("/app/user3rd/bindubind", Endpoints.auth(AccountEndpoints::bind));
        t.put("/app/user3rd/oppaypwd", Endpoints.auth(AccountEndpoints::payPassword));
        t.put("/app/user/paypwdcheck", Endpoints.auth(AccountEndpoints::checkPayPassword));
        // The old phone's code checked here is what a change of the bound phone shows as proof.
        Endpoints.Endpoint check = t.get("/app/user/commonCheckSMSCode");
        if (check != null) {
            t.put("/app/user/commonCheckSMSCode", markChecked(check));
        }

        // The me tab (AccountManager.getCustomerService, PublishApi.submitFeedback, GameUserApi)
        t.put("/app/game/customerService", AccountEndpoints::customerService);
        t.put("/app/user/feedback", AccountEndpoints::feedback);
        t.put("/app/promotion/invitationRecord", Endpoints.auth(AccountEndpoints::invitations));
    }

    // ---- bindings ---------------------------------------------------------------------------

    /**
     * bindubind {type, uName, pwd?, sCode?, qqid?, securitCode?}: 11 gives the account a user
     * name, 21 binds a phone (a code sent to it; changing a bound phone also needs securitCode,
     * the number of a checked code of the old one), 22 unbinds the phone, 31 binds a QQ (uName
     * is its nickname), 32 unbinds it. A password sent with 11 or 21 becomes the login password.
     */
    static Reply bind(Call call, Store store) {
        JSONObject user = call.user;
        String name = call.str("uName");
        String pwd = call.str("pwd");
        switch (call.integer("type", 0)) {
            case 11:
                if (!isEmpty(user.getString("uName"))) {
                    return Reply.failed("已绑定用户名");
                }
                if (name == null || !name.matches("[A-Za-z]\\S{5,15}")) {
                    return Reply.failed("用户名格式不正确");
                }
                if (Accounts.byLoginName(store, name) != null) {
                    return Reply.failed("该用户名已存在");
                }
                user.put("uName", name);
                break;
            case 21:
                if (name == null || !name.matches("1[2-9]\\d{9}")) {
                    return Reply.failed("手机号格式不正确");
                }
                JSONObject owner = Accounts.byLoginName(store, name);
                if (owner != null) {
                    return Reply.failed(owner == user ? "已绑定该手机号" : "该手机号已注册");
                }
                String oldPhone = user.getString("phone");
                if (!isEmpty(oldPhone)) {
                    JSONObject proof = store.byId("smsCodes", call.str("securitCode"));
                    if (proof == null || !oldPhone.equals(proof.getString("phone"))
                            || !proof.getBooleanValue("checked") || proof.getBooleanValue("used")) {
                        return Reply.failed("请先验证原手机号");
                    }
                    proof.put("used", true);
                }
                if (!useCode(store, name, call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                user.put("phone", name);
                break;
            case 22:
                if (isEmpty(user.getString("phone"))) {
                    return Reply.failed("未绑定手机号");
                }
                if (isEmpty(user.getString("uName")) && isEmpty(user.getString("openIdQQ"))) {
                    return Reply.failed("需要绑定用户名或QQ后，才能解绑手机");
                }
                user.put("phone", "");
                // The pay password is reset by a code sent to the phone: it goes with it.
                user.put("payPassword", "");
                if (isEmpty(user.getString("uName"))) {
                    user.put("password", "");
                }
                return Reply.ok();
            case 31:
                String qqId = call.str("qqid");
                if (qqId == null) {
                    return Reply.failed("QQ授权失败");
                }
                JSONObject qqOwner = store.find("users", "openIdQQ", qqId);
                if (qqOwner != null && qqOwner != user) {
                    return Reply.failed("该QQ已绑定其他账号");
                }
                user.put("openIdQQ", qqId);
                user.put("nicknameQQ", name == null ? "" : name);
                return Reply.ok();
            case 32:
                if (isEmpty(user.getString("openIdQQ"))) {
                    return Reply.failed("未绑定QQ");
                }
                if (isEmpty(user.getString("uName")) && isEmpty(user.getString("phone"))) {
                    return Reply.failed("需要绑定用户名或手机号后，才能解绑QQ");
                }
                user.put("openIdQQ", "");
                user.put("nicknameQQ", "");
                return Reply.ok();
            default:
                return Reply.failed("参数错误");
        }
        if (pwd != null) {
            user.put("password", pwd);
        }
        return Reply.ok();
    }

    /** Wraps the check of a code sent by commonSMSCode: a code that passed is marked checked. */
    private static Endpoints.Endpoint markChecked(final Endpoints.Endpoint check) {
        return (call, store) -> {
            Reply reply = check.handle(call, store);
            if (reply.code == Reply.OK) {
                JSONObject code = store.byId("smsCodes", call.str("smsCodeNumber"));
                if (code != null) {
                    code.put("checked", true);
                }
            }
            return reply;
        };
    }

    // ---- pay password -----------------------------------------------------------------------

    /**
     * oppaypwd {type, uName?, oldPayPwd?, newPayPwd, sCode?}: 0 sets a first pay password, 1
     * changes it given the old one (or sets it when there is none), 2 resets it with a code sent
     * to the user's phone, 3 clears it given the old one.
     */
    static Reply payPassword(Call call, Store store) {
        JSONObject user = call.user;
        String current = user.getString("payPassword");
        String oldPwd = call.str("oldPayPwd");
        String newPwd = call.str("newPayPwd");
        int type = call.integer("type", -1);
        if (type == 3) {
            if (isEmpty(current)) {
                return Reply.failed("未设置支付密码");
            }
            if (!current.equals(oldPwd)) {
                return Reply.failed("支付密码错误");
            }
            user.put("payPassword", "");
            return Reply.ok();
        }
        if (newPwd == null) {
            return Reply.failed("请输入新的支付密码");
        }
        switch (type) {
            case 0:
                if (!isEmpty(current)) {
                    return Reply.failed("已设置支付密码");
                }
                break;
            case 1:
                if (!isEmpty(current) && !current.equals(oldPwd)) {
                    return Reply.failed("原支付密码错误");
                }
                break;
            case 2:
                String phone = user.getString("phone");
                if (isEmpty(phone)) {
                    return Reply.failed("请先绑定手机号");
                }
                if (call.str("uName") != null && !phone.equals(call.str("uName"))) {
                    return Reply.failed("手机号与账号不符");
                }
                if (!useCode(store, phone, call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                break;
            default:
                return Reply.failed("参数错误");
        }
        user.put("payPassword", newPwd);
        return Reply.ok();
    }

    /** paypwdcheck {payPwd}: whether it is the logged-in user's pay password. */
    static Reply checkPayPassword(Call call, Store store) {
        String current = call.user.getString("payPassword");
        if (isEmpty(current)) {
            return Reply.failed("未设置支付密码");
        }
        return current.equals(call.str("payPwd")) ? Reply.ok() : Reply.failed("支付密码错误");
    }

    // ---- the me tab ---------------------------------------------------------------------------

    /** customerService: the contacts of "customerServices" as {itemList: [{cQQ, tel, qqUrl, cTime}]}. */
    static Reply customerService(Call call, Store store) {
        JSONArray items = new JSONArray();
        for (JSONObject contact : store.all("customerServices")) {
            JSONObject item = new JSONObject(true);
            item.put("cQQ", contact.getString("qq"));
            item.put("tel", contact.getString("tel"));
            item.put("qqUrl", contact.getString("qqUrl"));
            item.put("cTime", contact.getString("time"));
            items.add(item);
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items));
    }

    /**
     * feedback (multipart) {msg, file?}: keeps the text and the picture's name as a row of
     * "feedbacks", with the sender when logged in.
     */
    static Reply feedback(Call call, Store store) {
        String msg = call.str("msg");
        if (msg == null || msg.trim().isEmpty()) {
            return Reply.failed("请描述您的问题或建议");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", call.uid());
        row.put("uuid", call.deviceId);
        row.put("msg", msg);
        Object file = call.params.get("file");
        row.put("image", file instanceof JSONObject ? ((JSONObject) file).getString("fileName") : "");
        row.put("createTime", System.currentTimeMillis());
        store.add("feedbacks", row);
        return Reply.ok();
    }

    /**
     * invitationRecord: the campaign of "invitationCampaigns" as the logged-in user stands in
     * it: the friends he invited ("invitations" with his uid as inviterId) who registered and who
     * paid, what they earned him, and the latest rewards of everyone.
     */
    static Reply invitations(Call call, Store store) {
        List<JSONObject> campaigns = store.all("invitationCampaigns");
        if (campaigns.isEmpty()) {
            return Reply.failed("活动未开始");
        }
        JSONObject campaign = campaigns.get(0);
        int registered = 0;
        int consumed = 0;
        long income = 0;
        for (JSONObject invitation : store.where("invitations", Collections.singletonMap("inviterId", call.uid()))) {
            registered++;
            if (invitation.getBooleanValue("consumed")) {
                consumed++;
            }
            income += invitation.getLongValue("reward");
        }
        JSONArray rewards = new JSONArray();
        List<JSONObject> all = store.all("invitations");
        for (int i = all.size() - 1; i >= 0 && rewards.size() < 10; i--) {
            JSONObject invitation = all.get(i);
            JSONObject inviter = store.byId("users", invitation.getString("inviterId"));
            if (inviter != null && invitation.getLongValue("reward") > 0) {
                rewards.add(inviter.getString("nickname") + " 邀请好友获得 "
                        + invitation.getLongValue("reward") / 100 + " 元");
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("registerNum", registered);
        data.put("consumeNum", consumed);
        data.put("maxNumPeople", campaign.getIntValue("maxNumPeople"));
        data.put("income", income);
        data.put("rewardList", rewards);
        data.put("shareUrl", campaign.getString("shareUrl"));
        return Reply.ok(data);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Uses up the unused code of this phone with this value; false when there is none. */
    private static boolean useCode(Store store, String phone, String value) {
        if (phone == null || value == null) {
            return false;
        }
        synchronized (store) {
            for (JSONObject code : store.where("smsCodes", Collections.singletonMap("phone", phone))) {
                if (!code.getBooleanValue("used") && value.equals(code.getString("code"))) {
                    code.put("used", true);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
