// Stand-in for the app's server: the H5 game SDK's endpoints (cn.sy233.sdk.usercenter.controller
// UserController, PayController, GiftController; usercenter.UserCenterSdk): sub-accounts, bindings
// and passwords of the SDK, the user centre's menu and news, customer service, coupons, gift packs,
// and payments, over the "users", "subAccounts", "smsCodes", "sdkMenus", "sdkNews", "sdkNewsReads",
// "sdkVip", "sdkCoupons", "sdkGifts", "sdkGiftTakes", "customerServices" and "orders" collections.
// Payments only make orders: they stay unpaid until a test calls AppServer.markPaid; the next
// status query then settles a paid order (takes the deductions and the coupon, or credits a charge).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.PasswordEncoder;

final class SdkEndpoints {

    /** Order types of placeorder: 1 a charge of platform money, 2 a game item. */
    static final int CHARGE = 1;
    static final int GAME_ITEM = 2;
    /** payType of placeorder: 0 all by deductions, 1 WeChat, 2 Alipay. */
    static final int BY_DEDUCTIONS = 0;

    private SdkEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Sub-accounts, role data (UserController)
        t.put("/sdk/user/loginson", Endpoints.auth(SdkEndpoints::loginSubAccount));
        t.put("/sdk/user/registson", Endpoints.auth(SdkEndpoints::createSubAccount));
        t.put("/sdk/user/updateson", Endpoints.auth(SdkEndpoints::renameSubAccount));
        t.put("/sdk/user/logingame", Endpoints.auth(SdkEndpoints::loginGame));
        // Bindings and passwords (UserController)
        t.put("/sdk/user3rd/bindubind", Endpoints.auth(SdkEndpoints::bind));
        t.put("/sdk/user/pwdupdate", SdkEndpoints::changePassword);
        t.put("/sdk/user3rd/oppaypwd", Endpoints.auth(SdkEndpoints::payPassword));
        t.put("/sdk/user3rd/requestoauthurl", SdkEndpoints::oauthUrl);
        // The user centre (UserCenterSdk, UserController, GiftController)
        t.put("/sdk/user/sdkmenu", SdkEndpoints::menu);
        t.put("/sdk/user3rd/requestgamenewsurl", SdkEndpoints::newsUrl);
        t.put("/sdk/game/csinfo", SdkEndpoints::customerService);
        t.put("/sdk/user3rd/giftlist", Endpoints.auth(SdkEndpoints::gifts));
        t.put("/sdk/user3rd/receivegift", Endpoints.auth(SdkEndpoints::receiveGift));
        // Money (PayController, UserController)
        t.put("/sdk/user/balance", Endpoints.auth(SdkEndpoints::balance));
        t.put("/sdk/user3rd/couponlist", Endpoints.auth(SdkEndpoints::coupons));
        t.put("/sdk/user3rd/placeorder", Endpoints.auth(SdkEndpoints::placeOrder));
        t.put("/sdk/user/paystatus", Endpoints.auth(SdkEndpoints::payStatus));
        t.put("/sdk/user3rd/txnlist", Endpoints.auth(SdkEndpoints::transactions));
    }

    // ---- sub-accounts ---------------------------------------------------------------------

    /** The logged-in user's sub-account of this id (the SDK sends it under an empty name), or null. */
    private static JSONObject ownSubAccount(Call call, Store store, String id) {
        JSONObject sub = store.byId("subAccounts", id);
        return sub != null && call.uid().equals(sub.getString("parentId")) ? sub : null;
    }

    private static JSONObject subAccountView(JSONObject sub) {
        JSONObject view = new JSONObject(true);
        view.put("id", sub.getString("id"));
        view.put("nickname", sub.getString("nickname"));
        view.put("status", sub.getIntValue("status"));
        for (String role : new String[]{"zoneId", "zoneName", "roleId", "roleName", "roleLevel"}) {
            if (sub.getString(role) != null) {
                view.put(role, sub.getString(role));
            }
        }
        return view;
    }

    /** loginson {"": id}: plays with one of his sub-accounts, if it is usable. */
    static Reply loginSubAccount(Call call, Store store) {
        JSONObject sub = ownSubAccount(call, store, call.str(""));
        if (sub == null) {
            return Reply.failed("小号不存在");
        }
        if (sub.getIntValue("status") != 1) {
            return Reply.failed("小号不可用");
        }
        sub.put("lastLoginTime", System.currentTimeMillis());
        return Reply.ok(subAccountView(sub));
    }

    /** registson {nickname, parentid}: a new sub-account of the logged-in user; answers its id. */
    static Reply createSubAccount(Call call, Store store) {
        String nickname = call.str("nickname");
        if (nickname == null) {
            return Reply.failed("请输入小号名称");
        }
        if (!call.uid().equals(call.str("parentid"))) {
            return Reply.failed("账号不符");
        }
        JSONObject sub = new JSONObject(true);
        sub.put("parentId", call.uid());
        sub.put("nickname", nickname);
        sub.put("status", 1);
        store.add("subAccounts", sub);
        String id = sub.getString("id");
        // The SDK reads the new id under the same (empty) name it sends ids under.
        return Reply.ok(new JSONObject(true).fluentPut("id", id).fluentPut("", id));
    }

    /** updateson {"": id, nickname}. */
    static Reply renameSubAccount(Call call, Store store) {
        JSONObject sub = ownSubAccount(call, store, call.str(""));
        String nickname = call.str("nickname");
        if (sub == null) {
            return Reply.failed("小号不存在");
        }
        if (nickname == null) {
            return Reply.failed("请输入小号名称");
        }
        sub.put("nickname", nickname);
        return Reply.ok();
    }

    /** logingame {"": sub-account id, zone and role data}: keeps what the game last reported. */
    static Reply loginGame(Call call, Store store) {
        JSONObject sub = ownSubAccount(call, store, call.str(""));
        if (sub == null) {
            return Reply.failed("小号不存在");
        }
        for (String role : new String[]{"zoneId", "zoneName", "roleId", "roleName", "roleLevel"}) {
            sub.put(role, call.str(role) == null ? "" : call.str(role));
        }
        sub.put("lastGameTime", System.currentTimeMillis());
        return Reply.ok();
    }

    // ---- bindings and passwords -----------------------------------------------------------

    /** The unused code sent to this phone with this value, now used; false when there is none. */
    private static boolean useCode(Store store, String phone, String value) {
        if (phone == null || phone.isEmpty() || value == null) {
            return false;
        }
        for (JSONObject code : store.where("smsCodes", Collections.singletonMap("phone", phone))) {
            if (!code.getBooleanValue("used") && value.equals(code.getString("code"))) {
                code.put("used", true);
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * bindubind {uName, type, sCode, "": password or QQ openid}: 11 binds a user name (and sets
     * the password the account lacks), 21 binds a phone by its code (likewise), 22 unbinds the
     * phone by its code (the pay password goes with it), 31 binds QQ, 32 unbinds it.
     */
    static Reply bind(Call call, Store store) {
        JSONObject user = call.user;
        String name = call.str("uName");
        String secret = call.str("");
        switch (call.integer("type", 0)) {
            case 11:
                if (!isEmpty(user.getString("uName"))) {
                    return Reply.failed("已绑定用户名");
                }
                if (name == null || !name.matches("[A-Za-z][\\x21-\\x7e]{5,15}")) {
                    return Reply.failed("用户名格式不正确");
                }
                if (Accounts.byLoginName(store, name) != null) {
                    return Reply.failed("该用户名已存在");
                }
                user.put("uName", name);
                setMissingPassword(user, secret);
                return Reply.ok();
            case 21:
                if (!isEmpty(user.getString("phone"))) {
                    return Reply.failed("已绑定手机");
                }
                if (name == null || !name.matches("1\\d{10}")) {
                    return Reply.failed("手机号格式不正确");
                }
                if (Accounts.byLoginName(store, name) != null) {
                    return Reply.failed("该手机号已注册");
                }
                if (!useCode(store, name, call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                user.put("phone", name);
                setMissingPassword(user, secret);
                return Reply.ok();
            case 22:
                if (isEmpty(user.getString("phone"))) {
                    return Reply.failed("未绑定手机");
                }
                if (!useCode(store, user.getString("phone"), call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                user.put("phone", "");
                user.put("payPassword", "");
                return Reply.ok();
            case 31:
                if (isEmpty(secret)) {
                    return Reply.failed("QQ授权失败");
                }
                if (store.find("users", "openIdQQ", secret) != null) {
                    return Reply.failed("该QQ已绑定其它账号");
                }
                user.put("openIdQQ", secret);
                user.put("nicknameQQ", name == null ? "" : name);
                return Reply.ok();
            case 32:
                if (isEmpty(user.getString("openIdQQ"))) {
                    return Reply.failed("未绑定QQ");
                }
                user.put("openIdQQ", "");
                user.put("nicknameQQ", "");
                return Reply.ok();
            default:
                return Reply.failed("参数错误");
        }
    }

    private static void setMissingPassword(JSONObject user, String password) {
        if (isEmpty(user.getString("password")) && !isEmpty(password)) {
            user.put("password", password);
        }
    }

    /**
     * pwdupdate {uName, "": new password, sCode}: with the code sent to the account's phone, or
     * by the logged-in owner of the account. (The SDK sends the old and the new password under the
     * same empty name, so only the new one arrives.)
     */
    static Reply changePassword(Call call, Store store) {
        JSONObject user = Accounts.byLoginName(store, call.str("uName"));
        String password = call.str("");
        if (user == null) {
            return Reply.failed("账号不存在");
        }
        if (password == null) {
            return Reply.failed("请输入新密码");
        }
        String code = call.str("sCode");
        if (code != null) {
            if (!useCode(store, user.getString("phone"), code)) {
                return Reply.failed("验证码错误");
            }
        } else if (call.user == null || !call.uid().equals(user.getString("uid"))) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        user.put("password", password);
        return Reply.ok();
    }

    /**
     * oppaypwd {type, newPayPwd, oldPayPwd, sCode}: 1 sets the first pay password, 2 resets it by
     * the code sent to the bound phone, 3 changes it with the old one.
     */
    static Reply payPassword(Call call, Store store) {
        JSONObject user = call.user;
        String fresh = call.str("newPayPwd");
        if (fresh == null) {
            return Reply.failed("请输入新密码");
        }
        String current = user.getString("payPassword");
        switch (call.integer("type", 0)) {
            case 1:
                if (!isEmpty(current)) {
                    return Reply.failed("已设置支付密码");
                }
                break;
            case 2:
                if (isEmpty(user.getString("phone"))) {
                    return Reply.failed("请先绑定手机");
                }
                if (!useCode(store, user.getString("phone"), call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                break;
            case 3:
                if (isEmpty(current) || !current.equals(call.str("oldPayPwd"))) {
                    return Reply.failed("原支付密码错误");
                }
                break;
            default:
                return Reply.failed("参数错误");
        }
        user.put("payPassword", fresh);
        return Reply.ok();
    }

    /** requestoauthurl {optype 0 log in, 1 bind}: the QQ authorisation page, which says the purpose. */
    static Reply oauthUrl(Call call, Store store) {
        String url = "https://qq-auth.example/oauth2.0/authorize?response_type=code&state="
                + (call.integer("optype", 0) == 1 ? "bind" : "login");
        return Reply.ok(new JSONObject().fluentPut("url", url));
    }

    // ---- the user centre ------------------------------------------------------------------

    /** sdkmenu: the server's own menu entries, by sort. */
    static Reply menu(Call call, Store store) {
        List<JSONObject> entries = new ArrayList<>(store.all("sdkMenus"));
        entries.sort((a, b) -> a.getIntValue("sort") - b.getIntValue("sort"));
        JSONArray menu = new JSONArray();
        for (JSONObject entry : entries) {
            menu.add(entry.clone());
        }
        return Reply.ok(new JSONObject().fluentPut("menu", menu));
    }

    /**
     * requestgamenewsurl: the newest news page, and whether the logged-in user has not been given
     * it before (bUnRead; anonymous players always have).
     */
    static Reply newsUrl(Call call, Store store) {
        JSONObject newest = null;
        for (JSONObject news : store.all("sdkNews")) {
            if (newest == null || news.getLongValue("time") > newest.getLongValue("time")) {
                newest = news;
            }
        }
        if (newest == null) {
            return Reply.failed("暂无资讯");
        }
        boolean unread = true;
        if (call.user != null) {
            Map<String, Object> read = new LinkedHashMap<>();
            read.put("uid", call.uid());
            read.put("newsId", newest.getString("id"));
            unread = store.where("sdkNewsReads", read).isEmpty();
            if (unread) {
                store.add("sdkNewsReads", new JSONObject(read));
            }
        }
        return Reply.ok(new JSONObject(true).fluentPut("url", newest.getString("url")).fluentPut("bUnRead", unread));
    }

    /** csinfo: the customer service's QQ and phone. */
    static Reply customerService(Call call, Store store) {
        List<JSONObject> services = store.all("customerServices");
        if (services.isEmpty()) {
            return Reply.failed("暂无客服");
        }
        JSONObject service = services.get(0);
        return Reply.ok(new JSONObject(true).fluentPut("cQQ", service.getString("qq")).fluentPut("cTel", service.getString("tel")));
    }

    /** giftlist {sonId}: the gift packs with what is left, and the code this sub-account took. */
    static Reply gifts(Call call, Store store) {
        JSONObject sub = ownSubAccount(call, store, call.str("sonId"));
        if (sub == null) {
            return Reply.failed("小号不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject gift : store.all("sdkGifts")) {
            JSONObject view = new JSONObject(true);
            String giftId = gift.getString("giftId");
            List<JSONObject> taken = store.where("sdkGiftTakes", Collections.singletonMap("giftId", giftId));
            view.put("giftId", giftId);
            view.put("giftName", gift.getString("giftName"));
            view.put("giftDetail", gift.getString("giftDetail"));
            view.put("giftCount", gift.getJSONArray("codes").size());
            view.put("giftRemain", gift.getJSONArray("codes").size() - taken.size());
            JSONObject own = takenBy(taken, sub.getString("id"));
            view.put("isReceive", own != null);
            view.put("giftCode", own == null ? "" : own.getString("giftCode"));
            list.add(view);
        }
        return Reply.ok(list);
    }

    private static JSONObject takenBy(List<JSONObject> taken, String subId) {
        for (JSONObject take : taken) {
            if (subId.equals(take.getString("sonId"))) {
                return take;
            }
        }
        return null;
    }

    /** receivegift {giftId, sonId}: the next unused code of the pack, once per sub-account. */
    static Reply receiveGift(Call call, Store store) {
        JSONObject sub = ownSubAccount(call, store, call.str("sonId"));
        JSONObject gift = store.find("sdkGifts", "giftId", call.str("giftId"));
        if (sub == null || gift == null) {
            return Reply.failed("礼包不存在");
        }
        List<JSONObject> taken = store.where("sdkGiftTakes", Collections.singletonMap("giftId", gift.getString("giftId")));
        if (takenBy(taken, sub.getString("id")) != null) {
            return Reply.failed("已领取过该礼包");
        }
        JSONArray codes = gift.getJSONArray("codes");
        if (taken.size() >= codes.size()) {
            return Reply.failed("礼包已领完");
        }
        String code = codes.getString(taken.size());
        JSONObject take = new JSONObject(true);
        take.put("giftId", gift.getString("giftId"));
        take.put("sonId", sub.getString("id"));
        take.put("giftCode", code);
        take.put("time", System.currentTimeMillis());
        store.add("sdkGiftTakes", take);
        return Reply.ok(new JSONObject().fluentPut("giftCode", code));
    }

    // ---- money ----------------------------------------------------------------------------

    /** The player's discount in percent for game items (100: none) and its wording. */
    private static JSONObject discount(Store store, String uid) {
        JSONObject vip = store.find("sdkVip", "uid", uid);
        JSONObject discount = new JSONObject(true);
        discount.put("disVal", vip == null ? 100 : vip.getIntValue("disVal"));
        discount.put("disDec", vip == null ? "" : vip.getString("disDec"));
        return discount;
    }

    /** balance: the money (fen) a payment can use, the discount and the platform money's rate. */
    static Reply balance(Call call, Store store) {
        JSONObject user = call.user;
        JSONObject data = new JSONObject(true);
        data.put("vMoney", user.getIntValue("vMoney"));
        data.put("pMoney", user.getIntValue("pMoney"));
        data.put("pGameMoney", user.getIntValue("pGameMoney"));
        data.putAll(discount(store, call.uid()));
        data.put("pVal", 100);
        data.put("isPayPwd", !isEmpty(user.getString("payPassword")));
        return Reply.ok(data);
    }

    /** couponlist {couponUsedType: 0 unused, 1 used, 2 expired}: a page of his coupons in that state. */
    static Reply coupons(Call call, Store store) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("uid", call.uid());
        filter.put("status", call.integer("couponUsedType", 0));
        JSONObject page = Endpoints.page(call, store, "sdkCoupons", "couponList",
                store.where("sdkCoupons", filter));
        return Reply.ok(page);
    }

    /**
     * The amount a game item order leaves to pay, from the item price, the coupon's reduction,
     * the player's discount (percent; not with game money) and the deductions, all in fen; the
     * same rule as the charge dialog's (GameChargeDialog.PriceCalculator). -1 when the
     * deductions exceed what is left.
     */
    static int amountToPay(int price, int couponReduce, int disVal, int gameMoney, int platformMoney, int balance) {
        int left = price - Math.min(couponReduce, price);
        if (gameMoney == 0) {
            left = (int) Math.round(disVal / 100.0f * left + 0.4);
        }
        left -= gameMoney + platformMoney + balance;
        return left < 0 ? -1 : left;
    }

    /** The client's paysign: MD5 (upper case) of "k=v&" of the non-empty parameters by key, then "appKey=". */
    private static String paySign(JSONObject params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value != null && !"".equals(value) && !"paysign".equals(key) && !"appKey".equals(key)) {
                text.append(key).append('=').append(value).append('&');
            }
        }
        text.append("appKey=").append(params.getString("appKey"));
        return PasswordEncoder.encode(text.toString()).toUpperCase();
    }

    /**
     * placeorder: checks the signature, the amounts (coupon of his, deductions he has, the amount
     * left as the rule gives it) and, for an order paid by deductions alone, the pay password;
     * then keeps the order: one paid by deductions alone is paid and settled at once, any other
     * is unpaid, with what its pay method needs (Alipay's order string, WeChat's web pay page).
     */
    static Reply placeOrder(Call call, Store store) {
        JSONObject params = call.params;
        if (!paySign(params).equals(call.str("paysign"))) {
            return Reply.failed("签名错误");
        }
        JSONObject user = call.user;
        int type = call.integer("type", 0);
        int payType = call.integer("payType", -1);
        int price = call.integer("txAmount", 0);
        if (price <= 0) {
            return Reply.failed("支付金额太小");
        }
        if (type != CHARGE && type != GAME_ITEM) {
            return Reply.failed("订单类型错误");
        }
        if (payType != BY_DEDUCTIONS && payType != 1 && payType != 2) {
            return Reply.failed("不支持的支付方式");
        }
        JSONObject order = new JSONObject(true);
        int toPay = price;
        if (type == GAME_ITEM) {
            JSONObject sub = ownSubAccount(call, store, call.str("id"));
            if (sub == null) {
                return Reply.failed("请重新登录游戏");
            }
            int couponReduce = 0;
            String couponId = call.str("couponId");
            if (couponId != null) {
                JSONObject coupon = store.byId("sdkCoupons", couponId);
                if (coupon == null || !call.uid().equals(coupon.getString("uid")) || coupon.getIntValue("status") != 0) {
                    return Reply.failed("优惠券不可用");
                }
                if (coupon.getIntValue("limitMoney") > price) {
                    return Reply.failed("未达到优惠券使用金额");
                }
                couponReduce = coupon.getIntValue("reduceMoney");
            }
            if (call.integer("yMoney", 0) != couponReduce) {
                return Reply.failed("优惠金额不符");
            }
            int gameMoney = call.integer("pGameMoney", 0);
            int platformMoney = call.integer("pMoney", 0);
            int balance = call.integer("vMoney", 0);
            if (gameMoney < 0 || platformMoney < 0 || balance < 0 || gameMoney > user.getIntValue("pGameMoney")
                    || platformMoney > user.getIntValue("pMoney") || balance > user.getIntValue("vMoney")) {
                return Reply.failed("抵扣金额不足");
            }
            int disVal = discount(store, call.uid()).getIntValue("disVal");
            toPay = amountToPay(price, couponReduce, disVal, gameMoney, platformMoney, balance);
            if (toPay < 0 || toPay != call.integer("amountPay", -1)) {
                return Reply.failed("支付金额不符");
            }
            order.put("sonId", sub.getString("id"));
            order.put("appKey", call.str("appKey"));
            order.put("txDiscount", gameMoney == 0 && disVal < 100 ? discount(store, call.uid()).getString("disDec") : "");
            order.put("itemName", call.str("itemName"));
            order.put("itemCode", call.str("itemCode"));
            order.put("gameOrderId", call.str("gameOrderId"));
            order.put("couponId", couponId == null ? "" : couponId);
            order.put("yMoney", Math.min(couponReduce, price));
            order.put("mMoney", call.integer("mMoney", 0));
            order.put("pGameMoney", gameMoney);
            order.put("pMoney", platformMoney);
            order.put("vMoney", balance);
            for (String role : new String[]{"zoneId", "zoneName", "roleId", "roleName", "roleLevel"}) {
                order.put(role, call.str(role) == null ? "" : call.str(role));
            }
        }
        if (payType == BY_DEDUCTIONS) {
            if (toPay != 0) {
                return Reply.failed("请选择支付方式");
            }
            String payPassword = user.getString("payPassword");
            if (!isEmpty(payPassword) && !payPassword.equals(call.str("payPwd"))) {
                return Reply.failed("支付密码错误");
            }
        } else if (toPay == 0) {
            return Reply.failed("无需第三方支付");
        }
        String tradeNo = "SDK" + System.currentTimeMillis() + store.all("orders").size();
        order.put("tradeNo", tradeNo);
        order.put("uid", call.uid());
        order.put("kind", "sdk");
        order.put("type", type);
        order.put("payType", payType);
        order.put("txAmount", price);
        order.put("amountPay", toPay);
        order.put("status", payType == BY_DEDUCTIONS ? "paid" : "unpaid");
        order.put("settled", false);
        order.put("createTime", System.currentTimeMillis());
        store.add("orders", order);
        if (payType == BY_DEDUCTIONS) {
            order.put("payTime", order.getLongValue("createTime"));
            settle(store, order, user);
        }

        JSONObject data = new JSONObject(true);
        data.put("tradeNo", tradeNo);
        if (payType == 1) {
            data.put("tradeType", "wxh5");
            data.put("payUrl", "https://wx-pay.example/mweb?prepay_id=" + tradeNo);
        } else {
            String yuan = String.format("%d.%02d", toPay / 100, toPay % 100);
            data.put("responseBody", payType == 2 ? "out_trade_no=" + tradeNo + "&total_amount=" + yuan
                    + "&subject=" + (type == CHARGE ? "充值" : call.str("itemName")) : "");
        }
        return Reply.ok(data);
    }

    /**
     * paystatus {tradeNo}: 1 unpaid, 2 paid. A paid order is settled the first time it is asked
     * about: a game item takes its deductions and its coupon, a charge adds platform money.
     */
    static Reply payStatus(Call call, Store store) {
        JSONObject order = store.byId("orders", call.str("tradeNo"));
        if (order == null || !call.uid().equals(order.getString("uid"))) {
            return Reply.failed("订单不存在");
        }
        boolean paid = "paid".equals(order.getString("status"));
        if (paid && !order.getBooleanValue("settled")) {
            settle(store, order, call.user);
        }
        return Reply.ok(new JSONObject().fluentPut("status", paid ? 2 : 1));
    }

    private static void settle(Store store, JSONObject order, JSONObject user) {
        if (order.getIntValue("type") == CHARGE) {
            user.put("pMoney", user.getIntValue("pMoney") + order.getIntValue("txAmount"));
        } else {
            user.put("pGameMoney", user.getIntValue("pGameMoney") - order.getIntValue("pGameMoney"));
            user.put("pMoney", user.getIntValue("pMoney") - order.getIntValue("pMoney"));
            user.put("vMoney", user.getIntValue("vMoney") - order.getIntValue("vMoney"));
            JSONObject coupon = store.byId("sdkCoupons", order.getString("couponId"));
            if (coupon != null) {
                coupon.put("status", 1);
                coupon.put("useTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        }
        order.put("settled", true);
    }

    /** txnlist {pageSize, pageNumber}: his paid SDK orders, newest first: charges in (1), items out (2). */
    static Reply transactions(Call call, Store store) {
        List<JSONObject> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JSONObject order : store.where("orders", Collections.singletonMap("uid", call.uid()))) {
            if (!"sdk".equals(order.getString("kind")) || !"paid".equals(order.getString("status"))) {
                continue;
            }
            boolean charge = order.getIntValue("type") == CHARGE;
            JSONObject row = new JSONObject(true);
            row.put("tradeNo", order.getString("tradeNo"));
            row.put("txDesc", charge ? "充值" : order.getString("itemName"));
            row.put("txTypes", charge ? 1 : 2);
            row.put("amount", order.getIntValue("txAmount"));
            row.put("time", format.format(new Date(order.getLongValue("payTime"))));
            rows.add(0, row);
        }
        return Reply.ok(Endpoints.page(call, store, "orders", "itemList", rows));
    }
}
