// Stand-in for the app's server: wallet endpoints (app.account.AccountManager's wallet calls,
// app.account.PayController, GameUserApi.makeMoney/register, the month card and mystery box
// screens). Payments only make orders in "orders" (kinds "recharge", "rechargeOther", "vip",
// "box"): they stay unpaid until a test calls AppServer.markPaid, and a paid order is settled the
// next time any of these endpoints (or /app/user/balance) is asked: a recharge adds to the balance
// (vMoney) of its user or of the account it was for, a month card adds days to the user's card
// ("vipCards"). Box orders are settled by their draws (lotteryDraw): each draw of a paid order gets
// its share of the guaranteed coins and, with the probability of the order's option
// ("boxOptions"), an extra reward; the coins go to pMoney. The draws use a seeded random only when
// a test puts a "seed" into "boxSettings". Other collections: "walletSettings",
// "vipGoods", "vipSettings", "coinRecords", "proxyCurrencies", "proxyCurrencyRecords".
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class WalletEndpoints {

    /** placeorder's order types (PayController.PayParams.type). */
    static final int TYPE_RECHARGE = 1;
    static final int TYPE_MONTH_CARD = 9;
    static final int TYPE_BOX = 10;
    /** payType: 1 WeChat, 2 Alipay. */
    static final int WECHAT = 1;
    static final int ALIPAY = 2;
    static final long DAY = 24L * 60 * 60 * 1000;

    private WalletEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // The wallet (AccountManager, GameUserApi)
        t.put("/app/user3rd/myPurse", wallet(true, WalletEndpoints::purse));
        t.put("/app/user3rd/txnlist", wallet(true, WalletEndpoints::transactions));
        t.put("/app/user3rd/getProxyCurrencyList", wallet(true, WalletEndpoints::proxyCurrencies));
        t.put("/app/user3rd/getProxyCurrencyRecordList", wallet(true, WalletEndpoints::proxyCurrencyRecords));
        t.put("/app/user/checkRechargeAccount", wallet(true, WalletEndpoints::checkRechargeAccount));
        t.put("/app/game3rd/makeMoney", wallet(false, WalletEndpoints::makeMoney));
        t.put("/app/game3rd/registration", wallet(true, WalletEndpoints::registration));
        t.put("/static/homePop/earnBalance.html", WalletEndpoints::earnBalancePage);
        Endpoints.Endpoint balance = t.get("/app/user/balance");
        if (balance != null) {
            t.put("/app/user/balance", wallet(false, balance));
        }
        // Payments (app.account.PayController)
        t.put("/app/user/placeorder", wallet(true, WalletEndpoints::placeOrder));
        t.put("/app/user/rechargeForOthers", wallet(true, WalletEndpoints::rechargeForOthers));
        t.put("/app/user/paystatus", wallet(true, WalletEndpoints::payStatus));
        t.put("/app/user/changeTxnStatus", wallet(true, WalletEndpoints::payStatus));
        // The month card (BuyVipActivity, VipRecordActivity)
        t.put("/app/monthlycard/list", wallet(false, WalletEndpoints::monthCards));
        t.put("/app/monthlycard/buylist", wallet(true, WalletEndpoints::monthCardRecords));
        t.put("/app/monthlycard/scrollinginfo", wallet(false, WalletEndpoints::monthCardNotices));
        // The mystery box (unknowbox screens)
        t.put("/app/mysterbox/v16/earlyPublicity", wallet(false, WalletEndpoints::boxInfo));
        t.put("/app/mysterbox/v16/probabilityValue", wallet(false, WalletEndpoints::boxOptions));
        t.put("/app/mysterbox/v16/lotteryDraw", wallet(true, WalletEndpoints::draw));
        t.put("/app/mysterbox/v16/ranking", wallet(false, WalletEndpoints::ranking));
    }

    /** Settles the paid orders first, then answers (401 first when a session is needed and none is sent). */
    private static Endpoints.Endpoint wallet(boolean needsLogin, Endpoints.Endpoint inner) {
        Endpoints.Endpoint settled = (call, store) -> {
            synchronized (store) {
                settle(store);
                return inner.handle(call, store);
            }
        };
        return needsLogin ? Endpoints.auth(settled) : settled;
    }

    // ---- orders -------------------------------------------------------------------------------

    /**
     * Settles each paid order of the wallet's kinds once: a recharge adds its amount to the
     * balance of the user it was for; a month card extends that user's card by its days. Box
     * orders wait for their draws.
     */
    static void settle(Store store) {
        for (JSONObject order : store.all("orders")) {
            String kind = order.getString("kind");
            if (!"paid".equals(order.getString("status")) || order.getBooleanValue("settled")
                    || !("recharge".equals(kind) || "rechargeOther".equals(kind) || "vip".equals(kind))) {
                continue;
            }
            order.put("settled", true);
            if ("vip".equals(kind)) {
                JSONObject card = store.find("vipCards", "uid", order.getString("uid"));
                if (card == null) {
                    card = store.add("vipCards", new JSONObject(true).fluentPut("uid", order.getString("uid")));
                }
                long from = Math.max(card.getLongValue("endTime"), order.getLongValue("payTime"));
                card.put("endTime", from + order.getIntValue("dayCount") * DAY);
            } else {
                JSONObject user = store.byId("users", order.getString("forUid"));
                if (user != null) {
                    user.put("vMoney", user.getLongValue("vMoney") + order.getIntValue("txAmount"));
                }
            }
        }
    }

    private static JSONObject newOrder(Call call, Store store, String kind, int payType, int txAmount) {
        JSONObject order = new JSONObject(true);
        order.put("tradeNo", "W" + System.currentTimeMillis() + store.all("orders").size());
        order.put("uid", call.uid());
        order.put("forUid", call.uid());
        order.put("kind", kind);
        order.put("payType", payType);
        order.put("txAmount", txAmount);
        order.put("status", "unpaid");
        order.put("settled", false);
        order.put("createTime", System.currentTimeMillis());
        return order;
    }

    /** The reply the app's pay models read: WxPayModel (wxh5, its pay page) or AliPayModel. */
    private static JSONObject payReply(JSONObject order, String subject) {
        String tradeNo = order.getString("tradeNo");
        JSONObject data = new JSONObject(true);
        data.put("tradeNo", tradeNo);
        if (order.getIntValue("payType") == WECHAT) {
            data.put("tradeType", "wxh5");
            data.put("mwwebUrl", "https://wx-pay.example/mweb?prepay_id=" + tradeNo);
            data.put("referer", "https://app.example");
        } else {
            data.put("tradeType", "ali");
            // The Alipay order string here holds only out_trade_no, total_amount and subject,
            // unsigned and at the top level. An order string from Alipay's app payment API puts
            // those three inside biz_content and adds app_id, method, charset, timestamp,
            // sign_type and sign. A parser that looks for those fields finds none of them in this
            // stub's reply.
            data.put("responseBody", "out_trade_no=" + tradeNo + "&total_amount=" + yuan(order.getIntValue("txAmount"))
                    + "&subject=" + subject);
        }
        return data;
    }

    /**
     * placeorder {type, payType, txAmount}: a recharge of the user's balance (type 1), a month
     * card (type 9, the card of that price) or mystery boxes (type 10, the option of that price).
     */
    static Reply placeOrder(Call call, Store store) {
        int type = call.integer("type", 0);
        int payType = call.integer("payType", 0);
        int txAmount = call.integer("txAmount", 0);
        if (payType != WECHAT && payType != ALIPAY) {
            return Reply.failed("请选择支付方式");
        }
        if (txAmount <= 0) {
            return Reply.failed("金额不正确");
        }
        JSONObject order;
        String subject;
        if (type == TYPE_RECHARGE) {
            order = newOrder(call, store, "recharge", payType, txAmount);
            subject = "余额充值";
        } else if (type == TYPE_MONTH_CARD) {
            JSONObject goods = null;
            for (JSONObject each : store.all("vipGoods")) {
                if (goods == null && fen(each.getString("curPrice")) == txAmount) {
                    goods = each;
                }
            }
            if (goods == null) {
                return Reply.failed("月卡不存在");
            }
            int limit = goods.getIntValue("buyCount");
            if (limit >= 0 && boughtCount(store, call.uid(), goods.getString("id")) >= limit) {
                return Reply.failed("该月卡已达限购次数");
            }
            order = newOrder(call, store, "vip", payType, txAmount);
            order.put("goodsId", goods.getString("id"));
            order.put("goodsName", goods.getString("goodsName"));
            order.put("dayCount", goods.getIntValue("dayCount"));
            subject = goods.getString("goodsName");
        } else if (type == TYPE_BOX) {
            JSONObject option = store.find("boxOptions", "txAmount", txAmount);
            if (option == null) {
                return Reply.failed("盲盒不存在");
            }
            order = newOrder(call, store, "box", payType, txAmount);
            order.put("drawCounts", option.getIntValue("drawCount"));
            order.put("drawn", false);
            subject = option.getIntValue("drawCount") + "个盲盒";
        } else {
            return Reply.failed("订单类型错误");
        }
        store.add("orders", order);
        return Reply.ok(payReply(order, subject));
    }

    /** The user named by a recharge account: his phone, user name or uid. */
    private static JSONObject accountUser(Store store, String account) {
        if (account == null) {
            return null;
        }
        JSONObject user = store.find("users", "phone", account);
        if (user == null) {
            user = store.find("users", "uName", account);
        }
        return user == null ? store.byId("users", account) : user;
    }

    /** checkRechargeAccount {rechargeAccount}: succeeds when the account exists. */
    static Reply checkRechargeAccount(Call call, Store store) {
        return accountUser(store, call.str("rechargeAccount")) == null ? Reply.failed("充值账号不存在") : Reply.ok();
    }

    /** rechargeForOthers {type, payType, txAmount, rechargeAccount}: a recharge of another user's balance. */
    static Reply rechargeForOthers(Call call, Store store) {
        JSONObject target = accountUser(store, call.str("rechargeAccount"));
        if (target == null) {
            return Reply.failed("充值账号不存在");
        }
        int payType = call.integer("payType", 0);
        int txAmount = call.integer("txAmount", 0);
        if (payType != WECHAT && payType != ALIPAY) {
            return Reply.failed("请选择支付方式");
        }
        if (txAmount <= 0) {
            return Reply.failed("金额不正确");
        }
        JSONObject order = newOrder(call, store, "rechargeOther", payType, txAmount);
        order.put("forUid", target.getString("uid"));
        order.put("rechargeAccount", call.str("rechargeAccount"));
        store.add("orders", order);
        return Reply.ok(payReply(order, "为他人充值"));
    }

    /**
     * paystatus / changeTxnStatus {tradeNo}: the state of one of the user's orders (his own, or
     * a trade order he buys): 1 awaiting payment, 2 paid, 3 closed.
     */
    static Reply payStatus(Call call, Store store) {
        JSONObject order = store.byId("orders", call.str("tradeNo"));
        if (order == null) {
            return Reply.failed("订单不存在");
        }
        int status;
        if ("trade".equals(order.getString("kind"))) {
            if (!call.uid().equals(order.getString("buyerId"))) {
                return Reply.failed("订单不存在");
            }
            int tradeStatus = TradeEndpoints.orderStatus(order, System.currentTimeMillis());
            status = tradeStatus == 1 ? 2 : tradeStatus == 0 ? 1 : 3;
        } else {
            if (!call.uid().equals(order.getString("uid"))) {
                return Reply.failed("订单不存在");
            }
            status = "paid".equals(order.getString("status")) ? 2 : 1;
        }
        return Reply.ok(new JSONObject(true).fluentPut("status", status).fluentPut("tradeNo", order.getString("tradeNo")));
    }

    private static List<JSONObject> paidOrders(Store store, String kind) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject order : store.where("orders", Collections.singletonMap("kind", kind))) {
            if ("paid".equals(order.getString("status"))) {
                paid.add(order);
            }
        }
        return paid;
    }

    // ---- the wallet ---------------------------------------------------------------------------

    /** myPurse: PersonalWalletModel {balance, platformCurrency (fen), couponCount, pointsValue}. */
    static Reply purse(Call call, Store store) {
        long now = System.currentTimeMillis();
        int coupons = 0;
        for (JSONObject record : store.where("couponRecords", Collections.singletonMap("uid", call.uid()))) {
            JSONObject coupon = store.byId("coupons", record.getString("couponId"));
            long limit = coupon == null ? 0 : WelfareEndpoints.limitTime(record, coupon);
            if (coupon != null && !record.getBooleanValue("isUsed") && (limit <= 0 || limit >= now)) {
                coupons++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("balance", call.user.getLongValue("vMoney"));
        data.put("platformCurrency", call.user.getLongValue("pMoney"));
        data.put("couponCount", coupons);
        data.put("pointsValue", call.user.getIntValue("points"));
        return Reply.ok(data);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static JSONObject row(String type, long time, long amount) {
        JSONObject row = new JSONObject(true);
        row.put("txTypes", type);
        row.put("when", time);
        row.put("time", time(time));
        row.put("amount", amount);
        return row;
    }

    /** A paid game item order of the H5 games (SdkEndpoints placeorder) as a purchase row (2), named by the game of its appKey. */
    private static JSONObject gameItemRow(Store store, JSONObject order, long amount) {
        JSONObject row = row("2", order.getLongValue("payTime"), amount);
        JSONObject game = store.find("games", "appKey", order.getString("appKey"));
        row.put("gameName", game == null ? "" : game.getString("gameName"));
        row.put("txDiscount", order.getString("txDiscount"));
        row.put("gameOrderId", order.getString("gameOrderId"));
        row.put("itemId", order.getString("itemCode"));
        row.put("itemName", order.getString("itemName"));
        row.put("txPrice", order.getIntValue("txAmount"));
        row.put("vMoney", order.getIntValue("vMoney"));
        row.put("pMoney", order.getIntValue("pMoney"));
        row.put("yMoney", order.getIntValue("yMoney"));
        row.put("pGameMoney", order.getIntValue("pGameMoney"));
        row.put("mMoney", order.getIntValue("amountPay"));
        row.put("txPayType", String.valueOf(order.getIntValue("payType")));
        return row;
    }

    /**
     * txnlist {action, pageSize, pageNumber}: the user's records, newest first (TransactionRecordModel).
     * Action 0, money: recharges (1), purchases of month cards, boxes and game items (2), trades of
     * game accounts (5), withdrawals (6), recharges for or from others (7). Action 1, platform coins:
     * coins given (3: box draws, the new user's coins) and those spent in games (2).
     */
    static Reply transactions(Call call, Store store) {
        String uid = call.uid();
        List<JSONObject> rows = new ArrayList<>();
        if (call.integer("action", 0) == 0) {
            for (JSONObject order : store.all("orders")) {
                if (!"paid".equals(order.getString("status"))) {
                    continue;
                }
                String kind = order.getString("kind");
                long paidAt = order.getLongValue("payTime");
                int amount = order.getIntValue("txAmount");
                JSONObject row = null;
                if ("recharge".equals(kind) && uid.equals(order.getString("uid"))) {
                    row = row("1", paidAt, amount);
                } else if ("rechargeOther".equals(kind) && uid.equals(order.getString("uid"))) {
                    row = row("7", paidAt, -amount);
                    row.put("txDesc", "为" + order.getString("rechargeAccount") + "充值");
                } else if ("rechargeOther".equals(kind) && uid.equals(order.getString("forUid"))) {
                    JSONObject payer = store.byId("users", order.getString("uid"));
                    row = row("7", paidAt, amount);
                    row.put("txDesc", "来自" + (payer == null ? "" : payer.getString("nickname")) + "的充值");
                } else if (("vip".equals(kind) || "box".equals(kind)) && uid.equals(order.getString("uid"))) {
                    row = row("2", paidAt, -amount);
                    row.put("gameName", "vip".equals(kind) ? "月卡" : "盲盒");
                    row.put("itemName", "vip".equals(kind) ? order.getString("goodsName") : order.getIntValue("drawCounts") + "个盲盒");
                    row.put("itemId", "vip".equals(kind) ? order.getString("goodsId") : "box" + order.getIntValue("drawCounts"));
                    row.put("txPrice", amount);
                    row.put("mMoney", amount);
                } else if ("trade".equals(kind) && (uid.equals(order.getString("buyerId")) || uid.equals(order.getString("sellerId")))) {
                    boolean sold = uid.equals(order.getString("sellerId"));
                    JSONObject goods = store.byId("tradeGoods", order.getString("goodsId"));
                    int price = order.getIntValue("price");
                    row = row("5", paidAt, sold ? order.getIntValue("income") : -price);
                    row.put("txPrice", price);
                    row.put("feesMoney", price - order.getIntValue("income"));
                    JSONObject game = goods == null ? null : store.byId("games", goods.getString("gameId"));
                    row.put("gameName", game == null ? "" : game.getString("gameName"));
                    row.put("goodsDesc", goods == null ? "" : goods.getString("goodsTitle"));
                    row.put("txPayType", "alipay".equals(order.getString("payType")) ? "2" : "1");
                    if (!sold) {
                        row.put("vMoney", "balance".equals(order.getString("payType")) ? price : 0);
                        row.put("mMoney", "balance".equals(order.getString("payType")) ? 0 : price);
                    }
                } else if ("sdk".equals(kind) && order.getIntValue("type") == SdkEndpoints.GAME_ITEM && uid.equals(order.getString("uid"))
                        && order.getIntValue("vMoney") + order.getIntValue("amountPay") > 0) {
                    row = gameItemRow(store, order, -(order.getIntValue("vMoney") + order.getIntValue("amountPay")));
                }
                if (row != null) {
                    row.put("txNumber", order.getString("tradeNo"));
                    if (!row.containsKey("txPayType")) {
                        row.put("txPayType", String.valueOf(order.getIntValue("payType")));
                    }
                    rows.add(row);
                }
            }
            for (JSONObject withdrawal : store.where("withdrawals", Collections.singletonMap("uid", uid))) {
                long at = withdrawal.getLongValue("WithdrawTime");
                JSONObject row = row("6", at, -withdrawal.getIntValue("withdrawTotalAmount"));
                row.put("txNumber", "D" + withdrawal.getString(store.idKey("withdrawals")));
                row.put("drawMoney", withdrawal.getIntValue("withdrawTotalAmount"));
                row.put("feesMoney", withdrawal.getIntValue("serviceCharge"));
                row.put("incomeMoney", withdrawal.getIntValue("withdrawActualAmount"));
                row.put("transStatus", 0);
                row.put("drawStartTime", time(at));
                row.put("drawAccount", withdrawal.getString("drawAccount"));
                rows.add(row);
            }
        } else {
            for (JSONObject record : store.where("coinRecords", Collections.singletonMap("uid", uid))) {
                JSONObject row = row("3", record.getLongValue("time"), record.getIntValue("amount"));
                row.put("txNumber", record.getString("tradeNo"));
                row.put("txDesc", record.getString("desc"));
                rows.add(row);
            }
            for (JSONObject order : store.where("orders", Collections.singletonMap("kind", "sdk"))) {
                if (uid.equals(order.getString("uid")) && "paid".equals(order.getString("status"))
                        && order.getIntValue("pMoney") > 0) {
                    JSONObject row = gameItemRow(store, order, -order.getIntValue("txAmount"));
                    row.put("txNumber", order.getString("tradeNo"));
                    rows.add(row);
                }
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("when")).reversed());
        for (JSONObject row : rows) {
            row.remove("when");
        }
        return Reply.ok(PointsEndpoints.itemPage(call, rows));
    }

    /** getProxyCurrencyList {pageSize, pageNumber}: the games the user holds agency coins for (ProxyCurrencyModel). */
    static Reply proxyCurrencies(Call call, Store store) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject holding : store.where("proxyCurrencies", Collections.singletonMap("uid", call.uid()))) {
            JSONObject game = store.byId("games", holding.getString("gameId"));
            JSONObject row = new JSONObject(true);
            row.put("gameId", holding.getString("gameId"));
            row.put("gameName", game == null ? "" : game.getString("gameName"));
            row.put("gameIcon", game == null ? "" : game.getString("gameIcon"));
            row.put("money", holding.getLongValue("money"));
            rows.add(row);
        }
        return Reply.ok(PointsEndpoints.itemPage(call, rows));
    }

    /** getProxyCurrencyRecordList {gameId, pageSize, pageNumber}: that game's agency coin changes, newest first. */
    static Reply proxyCurrencyRecords(Call call, Store store) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("gameId", call.str("gameId") == null ? "" : call.str("gameId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : store.where("proxyCurrencyRecords", key)) {
            rows.add(0, new JSONObject(true).fluentPut("title", record.getString("title"))
                    .fluentPut("time", record.getLongValue("time")).fluentPut("money", record.getLongValue("money")));
        }
        return Reply.ok(PointsEndpoints.itemPage(call, rows));
    }

    static void addCoins(Store store, JSONObject user, int amount, String desc, String tradeNo) {
        user.put("pMoney", user.getLongValue("pMoney") + amount);
        JSONObject record = new JSONObject(true);
        record.put("uid", user.getString("uid"));
        record.put("desc", desc);
        record.put("amount", amount);
        record.put("tradeNo", tradeNo);
        record.put("time", System.currentTimeMillis());
        store.add("coinRecords", record);
    }

    private static JSONObject settings(Store store, String collection) {
        List<JSONObject> all = store.all(collection);
        return all.isEmpty() ? new JSONObject() : all.get(0);
    }

    private static boolean receivedNewUserCoins(Store store, String uid) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("kind", "newUser");
        return !store.where("coinRecords", key).isEmpty();
    }

    /**
     * makeMoney: the data of the earn-platform-coins page: {pMoney, isGet (the new user's coins
     * taken), phone (a phone is bound), isSign (signed in today)}.
     */
    static Reply makeMoney(Call call, Store store) {
        JSONObject data = new JSONObject(true);
        JSONObject user = call.user;
        data.put("pMoney", user == null ? 0 : user.getLongValue("pMoney"));
        data.put("isGet", user != null && receivedNewUserCoins(store, call.uid()));
        data.put("phone", user != null && user.getString("phone") != null && !user.getString("phone").isEmpty());
        Map<String, Object> today = new LinkedHashMap<>();
        today.put("uid", call.uid());
        today.put("day", PointsEndpoints.today());
        data.put("isSign", user != null && !store.where("pointsSigns", today).isEmpty());
        data.put("registerPcoin", settings(store, "walletSettings").getIntValue("registerPcoin"));
        return Reply.ok(data);
    }

    /**
     * The earn-platform-coins page (PlatformCurrencyActivity): the app hands it the makeMoney data
     * through renderPage(data) and the outcome of a claim through successCallback(status, msg);
     * the page asks the app to claim the new user's coins through jsInterface.collectPlatformCurrency().
     */
    static Reply earnBalancePage(Call call, Store store) {
        return HomeEndpoints.page("赚平台币", "<p>我的平台币：<span id=\"pMoney\">0</span>个</p>"
                + "<p>新用户绑定手机即可领取<span id=\"gift\">0</span>个平台币</p>"
                + "<button id=\"get\" onclick=\"window.jsInterface.collectPlatformCurrency()\">立即领取</button>"
                + "<p id=\"msg\"></p><script>"
                + "function renderPage(d){document.getElementById('pMoney').innerText=d.pMoney;"
                + "document.getElementById('gift').innerText=d.registerPcoin;"
                + "var b=document.getElementById('get');b.disabled=d.isGet;b.innerText=d.isGet?'已领取':'立即领取';}"
                + "function successCallback(status,msg){document.getElementById('msg').innerText=msg;}"
                + "</script>");
    }

    /** registration: the new user's platform coins, once, for a user with a phone. Answers {pMoney: the coins given}. */
    static Reply registration(Call call, Store store) {
        String phone = call.user.getString("phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.failed("请先绑定手机号");
        }
        if (receivedNewUserCoins(store, call.uid())) {
            return Reply.failed("您已经领取过了");
        }
        int coins = settings(store, "walletSettings").getIntValue("registerPcoin");
        addCoins(store, call.user, coins, "新用户领取平台币", "");
        List<JSONObject> records = store.where("coinRecords", Collections.singletonMap("uid", call.uid()));
        records.get(records.size() - 1).put("kind", "newUser");
        return Reply.ok(new JSONObject(true).fluentPut("pMoney", coins));
    }

    // ---- the month card -----------------------------------------------------------------------

    private static int boughtCount(Store store, String uid, String goodsId) {
        int count = 0;
        for (JSONObject order : paidOrders(store, "vip")) {
            if (uid != null && uid.equals(order.getString("uid")) && goodsId.equals(order.getString("goodsId"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * monthlycard/list: VipGoodsParser: the cards on sale (with what the user bought of each), his
     * card (monthlyCardStatus 2 while it runs, endTime), whether he had a 7-day card, and the
     * card's coupon (vipSettings.couponId, a coupon of "coupons") with whether he took it.
     */
    static Reply monthCards(Call call, Store store) {
        String uid = call.uid();
        JSONObject data = new JSONObject(true);
        JSONArray goodsList = new JSONArray();
        boolean had7Days = false;
        for (JSONObject goods : store.all("vipGoods")) {
            JSONObject view = goods.clone();
            int bought = boughtCount(store, uid, goods.getString("id"));
            view.put("userBuyCount", bought);
            goodsList.add(view);
            if (goods.getIntValue("dayCount") == 7 && bought > 0) {
                had7Days = true;
            }
        }
        data.put("itemList", goodsList);
        data.put("exist7daysCard", had7Days);
        JSONObject card = uid == null ? null : store.find("vipCards", "uid", uid);
        long end = card == null ? 0 : card.getLongValue("endTime");
        data.put("monthlyCardStatus", end > System.currentTimeMillis() ? 2 : 1);
        data.put("endTime", end == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)));
        JSONObject coupon = store.byId("coupons", settings(store, "vipSettings").getString("couponId"));
        if (coupon != null) {
            JSONObject view = WelfareEndpoints.coupon(store, coupon, uid);
            data.put("coupon", view);
            data.put("existCurCoupon", view.getBooleanValue("isReceive"));
            data.put("CouponEndTime", coupon.getLongValue("limitTime"));
        } else {
            data.put("coupon", new JSONObject());
            data.put("existCurCoupon", false);
        }
        return Reply.ok(data);
    }

    /** monthlycard/buylist {pageNumber, pageSize}: the user's paid cards, newest first (RecordModel). */
    static Reply monthCardRecords(Call call, Store store) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : paidOrders(store, "vip")) {
            if (call.uid().equals(order.getString("uid"))) {
                JSONObject row = new JSONObject(true);
                row.put("goodsName", order.getString("goodsName"));
                row.put("curPrice", yuan(order.getIntValue("txAmount")));
                row.put("createDate", time(order.getLongValue("payTime")));
                rows.add(0, row);
            }
        }
        return Reply.ok(PointsEndpoints.itemPage(call, rows));
    }

    /** monthlycard/scrollinginfo: the latest ten cards bought by anyone, as lines {info}. */
    static Reply monthCardNotices(Call call, Store store) {
        JSONArray items = new JSONArray();
        List<JSONObject> paid = paidOrders(store, "vip");
        for (int i = paid.size() - 1; i >= 0 && items.size() < 10; i--) {
            JSONObject order = paid.get(i);
            JSONObject user = store.byId("users", order.getString("uid"));
            items.add(new JSONObject(true).fluentPut("info",
                    (user == null ? "" : user.getString("nickname")) + " 购买了" + order.getString("goodsName")));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items));
    }

    // ---- the mystery box ----------------------------------------------------------------------

    /** probabilityValue: the options of 1, 5 and 10 draws (ProbabilityModel). */
    static Reply boxOptions(Call call, Store store) {
        JSONObject data = new JSONObject(true);
        String[] names = {"One", "Five", "Ten"};
        int[] counts = {1, 5, 10};
        for (int i = 0; i < counts.length; i++) {
            JSONObject option = store.find("boxOptions", "drawCount", counts[i]);
            if (option == null) {
                return Reply.failed("盲盒未开放");
            }
            data.put("probabilityVaule" + names[i], option.getDoubleValue("probability"));
            data.put("minPcoin" + names[i], option.getIntValue("minPcoin"));
            data.put("txAmount" + names[i], option.getIntValue("txAmount"));
        }
        return Reply.ok(data);
    }

    /** Each player's box totals {uid, totalPcoin, drawCounts}, most coins first. */
    private static List<JSONObject> boxTotals(Store store) {
        Map<String, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject order : store.where("orders", Collections.singletonMap("kind", "box"))) {
            if (!order.getBooleanValue("drawn")) {
                continue;
            }
            JSONObject total = byUser.get(order.getString("uid"));
            if (total == null) {
                total = new JSONObject(true).fluentPut("uid", order.getString("uid"));
                byUser.put(order.getString("uid"), total);
            }
            total.put("totalPcoin", total.getIntValue("totalPcoin") + order.getIntValue("totalPcoin"));
            total.put("drawCounts", total.getIntValue("drawCounts") + order.getIntValue("drawCounts"));
        }
        List<JSONObject> totals = new ArrayList<>(byUser.values());
        totals.sort((a, b) -> Integer.compare(b.getIntValue("totalPcoin"), a.getIntValue("totalPcoin")));
        return totals;
    }

    /**
     * earlyPublicity: MyBoxInfo: the user's draws, coins won, rank and platform coins; his oldest
     * paid order still to be drawn (completionStatus false, txNumber, drawCounts); and the
     * latest ten opened orders of everyone.
     */
    static Reply boxInfo(Call call, Store store) {
        JSONObject data = new JSONObject(true);
        String uid = call.uid();
        List<JSONObject> totals = boxTotals(store);
        int rank = 0;
        JSONObject mine = null;
        for (int i = 0; i < totals.size(); i++) {
            if (totals.get(i).getString("uid").equals(uid)) {
                rank = i + 1;
                mine = totals.get(i);
            }
        }
        data.put("currentUserDrawCouts", mine == null ? 0 : mine.getIntValue("drawCounts"));
        data.put("currentUserTotalPcoin", mine == null ? 0 : mine.getIntValue("totalPcoin"));
        data.put("currentUserNo", rank);
        data.put("leftPcoin", call.user == null ? 0 : call.user.getLongValue("pMoney"));
        data.put("completionStatus", true);
        data.put("txNumber", "");
        data.put("drawCounts", 0);
        JSONArray latest = new JSONArray();
        List<JSONObject> orders = store.where("orders", Collections.singletonMap("kind", "box"));
        for (JSONObject order : orders) {
            if (uid != null && uid.equals(order.getString("uid")) && "paid".equals(order.getString("status"))
                    && !order.getBooleanValue("drawn")) {
                data.put("completionStatus", false);
                data.put("txNumber", order.getString("tradeNo"));
                data.put("drawCounts", order.getIntValue("drawCounts"));
                break;
            }
        }
        for (int i = orders.size() - 1; i >= 0 && latest.size() < 10; i--) {
            JSONObject order = orders.get(i);
            if (order.getBooleanValue("drawn")) {
                JSONObject user = store.byId("users", order.getString("uid"));
                latest.add(new JSONObject(true).fluentPut("nickname", user == null ? "" : user.getString("nickname"))
                        .fluentPut("totalPcoin", order.getIntValue("totalPcoin")));
            }
        }
        data.put("itemList", latest);
        return Reply.ok(data);
    }

    /**
     * lotteryDraw {txNumber}: the draws of one of the user's paid box orders (PayResultModel),
     * made once: each draw gets an equal share of the option's guaranteed coins and, with the
     * option's probability, an extra reward between its extPcoinMin and extPcoinMax; all the coins
     * go to the user's platform coins. Asked again, it answers the same draws.
     */
    static Reply draw(Call call, Store store) {
        JSONObject order = store.byId("orders", call.str("txNumber"));
        if (order == null || !"box".equals(order.getString("kind")) || !call.uid().equals(order.getString("uid"))) {
            return Reply.failed("订单不存在");
        }
        if (!"paid".equals(order.getString("status"))) {
            return Reply.failed("订单未支付");
        }
        if (!order.getBooleanValue("drawn")) {
            int count = order.getIntValue("drawCounts");
            JSONObject option = store.find("boxOptions", "drawCount", count);
            if (option == null) {
                return Reply.failed("盲盒不存在");
            }
            Random random = random(store, order.getString("tradeNo"));
            int minPcoin = option.getIntValue("minPcoin");
            double probability = option.getDoubleValue("probability");
            int extMin = option.getIntValue("extPcoinMin");
            int extMax = Math.max(extMin, option.getIntValue("extPcoinMax"));
            JSONArray items = new JSONArray();
            int total = minPcoin;
            for (int no = 1; no <= count; no++) {
                int ext = random.nextDouble() < probability ? extMin + random.nextInt(extMax - extMin + 1) : 0;
                total += ext;
                items.add(new JSONObject(true).fluentPut("no", no).fluentPut("minPcoin", minPcoin / count)
                        .fluentPut("extPcoin", ext));
            }
            order.put("drawn", true);
            order.put("settled", true);
            order.put("minPcoin", minPcoin);
            order.put("draws", items);
            order.put("totalPcoin", total);
            order.put("drawTime", System.currentTimeMillis());
            addCoins(store, call.user, total, "开盲盒获得平台币", order.getString("tradeNo"));
        }
        JSONObject data = new JSONObject(true);
        data.put("txNumber", order.getString("tradeNo"));
        data.put("minPcoin", order.getIntValue("minPcoin"));
        data.put("itemList", order.getJSONArray("draws"));
        return Reply.ok(data);
    }

    /** A seeded random (per order) when "boxSettings" holds a "seed" (tests only), else a new one. */
    private static Random random(Store store, String tradeNo) {
        JSONObject settings = settings(store, "boxSettings");
        return settings.containsKey("seed") ? new Random(settings.getLongValue("seed") ^ tradeNo.hashCode()) : new Random();
    }

    /** ranking {pageNumber, pageSize}: the players by box coins won (RankingModel: no, nickname, usericon, totalPcoin). */
    static Reply ranking(Call call, Store store) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> totals = boxTotals(store);
        for (int i = 0; i < totals.size(); i++) {
            JSONObject total = totals.get(i);
            JSONObject user = store.byId("users", total.getString("uid"));
            JSONObject row = new JSONObject(true);
            row.put("no", i + 1);
            row.put("nickname", user == null ? "" : user.getString("nickname"));
            row.put("usericon", user == null ? "" : user.getString("usericon"));
            row.put("totalPcoin", total.getIntValue("totalPcoin"));
            row.put("drawCounts", total.getIntValue("drawCounts"));
            rows.add(row);
        }
        return Reply.ok(PointsEndpoints.itemPage(call, rows));
    }

    // ---- money --------------------------------------------------------------------------------

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    /** A price in yuan as text ("25", "6.5") in fen; -1 when it is no number. */
    static int fen(String yuan) {
        try {
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}
