// Stand-in for the app's server: account trading endpoints (app: app.account.GoodsApi, PublishApi
// publishProduct, PayController payForOrder/checkTxnStatus, AccountManager withdraw). Goods for
// sale ("tradeGoods"), the sellers' small accounts in games ("gameSubAccounts"), trade orders (in
// "orders", kind "trade", keyed by tradeNo = the app's orderId), likes and collections of goods
// ("goodsLikes", "goodsCollections"), goods seen ("goodsViews"), withdrawal accounts and
// withdrawals ("withdrawAccounts", "withdrawals") and the rates ("tradeSettings").
//
// Goods status (GoodsInfo.status): 0 awaiting review, 1 in review, 2 review failed, 3 on sale,
// 4 off the shelf, 5 in a trade (an unpaid order), 6 sold. Review is the staff's: nothing here
// moves goods from 0 to 3. Order status (GoodsInfo.orderStatus): 0 awaiting payment, 1 paid,
// 2 failed, 3 closed (time ran out or the buyer removed it). Payments answer unpaid; only a
// test's AppServer.markPaid marks an order paid, and the next request settles it: the goods are
// sold, the seller's balance gets the income and, when the buyer chose his balance, the price
// leaves it.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TradeEndpoints {

    static final int ON_SALE = 3;
    static final int OFF_SHELF = 4;
    static final int IN_TRADE = 5;
    static final int SOLD = 6;
    /** Highest price a seller may ask: 99999 yuan, in fen. */
    static final int MAX_PRICE = 9999900;

    private TradeEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Buying (GoodsApi): the market, goods, likes, collections, goods seen
        t.put("/app/gameFour/getHeadBuyerInfo", trade(true, TradeEndpoints::buyerHeader));
        t.put("/app/gameFour/getMainBuyerInfo", trade(false, TradeEndpoints::market));
        t.put("/app/gameFour/getGameTransList", trade(false, TradeEndpoints::gameGoods));
        t.put("/app/gameFour/getGoodsDetail", trade(false, TradeEndpoints::goodsDetail));
        t.put("/app/gameFour/operateLike", trade(true, relate("goodsLikes")));
        t.put("/app/gameFour/operateCollection", trade(true, relate("goodsCollections")));
        t.put("/app/gameFour/getGoodsLikeList", trade(false, TradeEndpoints::likers));
        t.put("/app/gameFour/getBuyerLikedGoodsList", trade(true, TradeEndpoints::interested));
        t.put("/app/gameFour/deleteInterestedGoods", trade(true, TradeEndpoints::deleteInterested));
        t.put("/app/gameFour/getSellerOtherGoods", trade(false, TradeEndpoints::sellerGoodsOnShow));
        t.put("/app/gameFour/getAllTransaction", trade(false, TradeEndpoints::soldGoods));
        // app.account.GameUserApi (a user's page, its 商品 tab)
        t.put("/app/game3rd/myTransaction", trade(false, TradeEndpoints::userGoods));
        t.put("/app/gameFour/getGoodsByPlayedGame", trade(true, TradeEndpoints::playedGames));
        t.put("/app/gameFour/getAllGame", trade(false, TradeEndpoints::allGames));
        // Orders and payment (GoodsApi, PayController)
        t.put("/app/gameFour/placeInternalOrder", trade(true, TradeEndpoints::placeOrder));
        t.put("/app/gameFour/getOrderDetail", trade(true, TradeEndpoints::orderDetail));
        t.put("/app/gameFour/payOrderByBalance", trade(true, TradeEndpoints::payByBalance));
        t.put("/app/gameFour/payForOrder", trade(true, TradeEndpoints::payForOrder));
        t.put("/app/gameFour/checkTxnStatus", trade(true, TradeEndpoints::payStatus));
        t.put("/app/gameFour/getBuyerOrderList", trade(true, TradeEndpoints::buyerOrders));
        t.put("/app/gameFour/deleteOrder", trade(true, TradeEndpoints::deleteOrder));
        // Selling (GoodsApi, PublishApi)
        t.put("/app/gameFour/merchants", trade(true, TradeEndpoints::sellerCounts));
        t.put("/app/gameFour/commodityManagement", trade(true, TradeEndpoints::ownGoods));
        t.put("/app/gameFour/getOrderList", trade(true, TradeEndpoints::sellerOrders));
        t.put("/app/gameFour/getSellerGoodsDetail", trade(true, TradeEndpoints::ownGoodsDetail));
        t.put("/app/gameFour/updateGoods", trade(true, TradeEndpoints::ownGoodsDetail));
        t.put("/app/gameFour/deleteGoods", trade(true, TradeEndpoints::deleteGoods));
        t.put("/app/gameFour/publishProduct", trade(true, TradeEndpoints::publish));
        t.put("/app/gameFour/searchTrumpet", trade(true, TradeEndpoints::smallAccounts));
        t.put("/app/gameFour/playgame4", trade(true, TradeEndpoints::playedGames));
        t.put("/app/search/searchUser", TradeEndpoints::searchUser);
        // Withdrawals (AccountManager.withdraw, cancelWithdraw)
        t.put("/app/user/withdrawCash", trade(true, TradeEndpoints::withdrawCash));
        // The balance a buyer or seller asks for counts the orders settled by then.
        Endpoints.Endpoint balance = t.get("/app/user/balance");
        if (balance != null) {
            t.put("/app/user/balance", trade(false, balance));
        }
    }

    /** Answers (401 first when a session is needed and none is sent); AppServer settles the orders before each call. */
    private static Endpoints.Endpoint trade(boolean needsLogin, Endpoints.Endpoint inner) {
        return needsLogin ? Endpoints.auth(inner) : inner;
    }

    // ---- rules ------------------------------------------------------------------------------

    static JSONObject settings(Store store) {
        List<JSONObject> all = store.all("tradeSettings");
        return all.isEmpty() ? new JSONObject() : all.get(0);
    }

    /**
     * The platform's fee for a price (fen): the rate in percent of the price, at least the
     * minimum, at most the price itself.
     */
    static int serviceCharge(int price, int ratePercent, int minimum) {
        int fee = Math.max(price * ratePercent / 100, minimum);
        return Math.min(fee, price);
    }

    /** What the seller gets for a price (fen): the price less the fee, never below 0. */
    static int income(int price, int ratePercent, int minimum) {
        return Math.max(price - serviceCharge(price, ratePercent, minimum), 0);
    }

    /** Why a price (fen) may not be asked, or null: whole yuan, not below the floor, at most 99999 yuan. */
    static String priceProblem(int price, int minSalePrice) {
        if (price <= 0 || price % 100 != 0) {
            return "售价格式不正确";
        }
        if (price < minSalePrice || price > MAX_PRICE) {
            return "出售金额范围：" + yuan(minSalePrice) + "~99999 元";
        }
        return null;
    }

    /** The fee of a withdrawal (fen): rate percent of the amount, at least the minimum. */
    static int withdrawFee(int amount, int ratePercent, int minimum) {
        return Math.max(amount * ratePercent / 100, minimum);
    }

    /**
     * The app's order status of a stored order at a time: 1 paid, 3 closed (or unpaid past its
     * close time), 0 awaiting payment.
     */
    static int orderStatus(JSONObject order, long now) {
        String status = order.getString("status");
        if ("paid".equals(status)) {
            return 1;
        }
        if ("failed".equals(status)) {
            return 2;
        }
        if ("closed".equals(status) || now >= order.getLongValue("closeTime")) {
            return 3;
        }
        return 0;
    }

    /**
     * Closes unpaid orders whose time ran out (their goods go back on sale) and settles the
     * orders that were marked paid.
     */
    static void settle(Store store) {
        long now = System.currentTimeMillis();
        for (JSONObject order : tradeOrders(store)) {
            JSONObject goods = store.byId("tradeGoods", order.getString("goodsId"));
            String status = order.getString("status");
            if ("unpaid".equals(status) && now >= order.getLongValue("closeTime")) {
                order.put("status", "closed");
                if (goods != null && goods.getIntValue("status") == IN_TRADE) {
                    goods.put("status", ON_SALE);
                }
            } else if ("paid".equals(status) && !order.getBooleanValue("settled")) {
                order.put("settled", true);
                if (goods != null) {
                    goods.put("status", SOLD);
                    goods.put("payTime", order.getLongValue("payTime"));
                    goods.put("soldTo", order.getString("buyerId"));
                    // the small account is the buyer's now
                    JSONObject son = store.byId("gameSubAccounts", goods.getString("sonId"));
                    if (son != null) {
                        son.put("uid", order.getString("buyerId"));
                    }
                }
                JSONObject seller = store.byId("users", order.getString("sellerId"));
                if (seller != null) {
                    seller.put("vMoney", seller.getLongValue("vMoney") + order.getIntValue("income"));
                }
                JSONObject buyer = store.byId("users", order.getString("buyerId"));
                if (buyer != null && "balance".equals(order.getString("payType"))) {
                    buyer.put("vMoney", buyer.getLongValue("vMoney") - order.getIntValue("price"));
                }
            }
        }
    }

    static List<JSONObject> tradeOrders(Store store) {
        return store.where("orders", Collections.singletonMap("kind", "trade"));
    }

    // ---- views --------------------------------------------------------------------------------

    /** Goods as the app's GoodsInfo reads them; the account password only for its seller. */
    static JSONObject goodsView(Store store, JSONObject goods, String viewer) {
        JSONObject settings = settings(store);
        JSONObject view = new JSONObject(true);
        int price = goods.getIntValue("goodsPrice");
        view.put("goodsId", goods.getString("goodsId"));
        view.put("goodsPrice", price);
        view.put("gameId", goods.getString("gameId"));
        JSONObject game = store.byId("games", goods.getString("gameId"));
        view.put("gameName", game == null ? "" : game.getString("gameName"));
        view.put("gameIcon", game == null ? "" : game.getString("gameIcon"));
        view.put("sonId", goods.getString("sonId"));
        JSONObject son = store.byId("gameSubAccounts", goods.getString("sonId"));
        view.put("sonNickname", son == null ? "" : son.getString("sonNickname"));
        view.put("sonExistDays", son == null ? 0 : days(son.getLongValue("createTime")));
        view.put("totalRechargeMoney", son == null ? 0 : son.getIntValue("totalRechargeMoney"));
        view.put("txService", text(goods, "txService"));
        view.put("goodsTitle", text(goods, "goodsTitle"));
        view.put("goodsDesc", text(goods, "goodsDesc"));
        JSONArray pics = goods.getJSONArray("picPaths");
        view.put("picPaths", pics == null ? new JSONArray() : pics);
        view.put("goodsPic", pics == null || pics.isEmpty() ? "" : pics.getString(0));
        view.put("status", goods.getIntValue("status"));
        view.put("feedback", text(goods, "feedback"));
        view.put("createTime", goods.getLongValue("createTime"));
        view.put("updateTime", goods.getLongValue("updateTime"));
        view.put("onSaleTime", goods.getLongValue("onSaleTime"));
        view.put("payTime", goods.getLongValue("payTime"));
        view.put("showCount", goods.getIntValue("showCount"));
        view.put("serviceCharge", serviceCharge(price, settings.getIntValue("fees"), settings.getIntValue("minimumConsumption")));
        view.put("income", income(price, settings.getIntValue("fees"), settings.getIntValue("minimumConsumption")));
        String sellerId = goods.getString("uid");
        view.put("sellerId", sellerId);
        JSONObject seller = store.byId("users", sellerId);
        view.put("sellerNickname", seller == null ? "" : seller.getString("nickname"));
        view.put("sellerIcon", seller == null ? "" : seller.getString("usericon"));
        String buyerId = text(goods, "buyerId");
        view.put("buyerId", buyerId);
        JSONObject buyer = buyerId.isEmpty() ? null : store.byId("users", buyerId);
        view.put("buyerNickname", buyer == null ? "" : buyer.getString("nickname"));
        view.put("buyerOutId", buyer == null ? "" : outId(buyer));
        // a sold goods as the viewer took part: 1 sold it, 2 bought it
        boolean sold = goods.getIntValue("status") == 6;
        view.put("roleState", sold && sellerId.equals(viewer) ? 1 : sold && text(goods, "soldTo").equals(viewer) ? 2 : 0);
        view.put("likeCount", store.where("goodsLikes", Collections.singletonMap("targetId", goods.getString("goodsId"))).size());
        view.put("shareUrl", "http://app.example/static/goods/" + goods.getString("goodsId") + ".html");
        view.put("password", sellerId.equals(viewer) ? text(goods, "password") : "");
        return view;
    }

    /** An order as GoodsInfo reads it: its goods, the order's numbers and times and the buyer. */
    static JSONObject orderView(Store store, JSONObject order, String viewer) {
        long now = System.currentTimeMillis();
        JSONObject goods = store.byId("tradeGoods", order.getString("goodsId"));
        goods = goods == null ? order.getJSONObject("goods") : goods;
        JSONObject view = goods == null ? new JSONObject(true) : goodsView(store, goods, viewer);
        int status = orderStatus(order, now);
        view.put("orderId", order.getString("tradeNo"));
        view.put("orderNumber", order.getString("tradeNo"));
        view.put("orderStatus", status);
        view.put("orderTime", order.getLongValue("createTime"));
        view.put("payTime", order.getLongValue("payTime"));
        view.put("orderOffTime", order.getLongValue("closeTime"));
        view.put("orderDuration", status == 0 ? order.getLongValue("closeTime") - now : 0);
        view.put("goodsPrice", order.getIntValue("price"));
        view.put("serviceCharge", order.getIntValue("serviceCharge"));
        view.put("income", order.getIntValue("income"));
        JSONObject buyer = store.byId("users", order.getString("buyerId"));
        view.put("buyerNickname", buyer == null ? "" : buyer.getString("nickname"));
        view.put("buyerOutId", buyer == null ? "" : outId(buyer));
        // The buyer of a paid order gets the account's password.
        if (status == 1 && order.getString("buyerId").equals(viewer) && goods != null) {
            view.put("password", text(goods, "password"));
        }
        view.put("tips", status == 0 ? "请在" + minutes(order.getLongValue("closeTime") - now) + "分钟内完成支付，超时订单将自动关闭" : "");
        return view;
    }

    /** A game as the app's GameInfo reads it, with the number of its goods on sale. */
    static JSONObject gameView(Store store, JSONObject game) {
        JSONObject view = Endpoints.view(store, "games", game);
        view.put("onsaleNum", onSaleCount(store, game.getString("gameId")));
        return view;
    }

    /** A page as GoodsListParse and GameListParse read it: {itemList, pageTotal, pageCurrent, itemTotal, pageNext}. */
    static JSONObject page(Call call, List<JSONObject> items) {
        // a request that names no page (the buy page's played games) has the whole list
        boolean whole = call.str("pageNumber") == null && call.str("pageSize") == null;
        int pageSize = Math.max(1, call.integer("pageSize", whole ? items.size() : 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(items.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(items.size(), from + pageSize);
        JSONObject data = new JSONObject(true);
        data.put("itemList", new JSONArray(new ArrayList<Object>(items.subList(from, to))));
        data.put("pageTotal", (items.size() + pageSize - 1) / pageSize);
        data.put("pageCurrent", pageNumber);
        data.put("itemTotal", items.size());
        data.put("pageNext", to < items.size());
        return data;
    }

    // ---- buying -------------------------------------------------------------------------------

    /** getHeadBuyerInfo: the buyer's order counts and the games he played, with goods on sale. */
    static Reply buyerHeader(Call call, Store store) {
        long now = System.currentTimeMillis();
        int unpaid = 0;
        int paid = 0;
        int all = 0;
        long nextClose = 0;
        for (JSONObject order : buyerOrderRecords(store, call.uid())) {
            int status = orderStatus(order, now);
            all++;
            if (status == 0) {
                unpaid++;
                long left = order.getLongValue("closeTime") - now;
                nextClose = nextClose == 0 ? left : Math.min(nextClose, left);
            } else if (status == 1) {
                paid++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("notPayOrderNum", unpaid);
        data.put("payedOrderNum", paid);
        data.put("allOrderNum", all);
        data.put("orderDuration", nextClose);
        data.put("itemList", playedGameViews(store, call.uid()));
        return Reply.ok(data);
    }

    /** getMainBuyerInfo {gameId?, priceSort, pageNumber, pageSize}: goods on sale; 0 newest, 1 cheapest, 2 dearest first. */
    static Reply market(Call call, Store store) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("status", ON_SALE);
        if (call.str("gameId") != null) {
            filter.put("gameId", call.str("gameId"));
        }
        List<JSONObject> goods = store.where("tradeGoods", filter);
        sortGoods(goods, call.integer("priceSort", 0));
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    static void sortGoods(List<JSONObject> goods, int priceSort) {
        Comparator<JSONObject> newest = (a, b) -> Long.compare(b.getLongValue("onSaleTime"), a.getLongValue("onSaleTime"));
        Comparator<JSONObject> cheapest = (a, b) -> Integer.compare(a.getIntValue("goodsPrice"), b.getIntValue("goodsPrice"));
        goods.sort(priceSort == 1 ? cheapest : priceSort == 2 ? cheapest.reversed() : newest);
    }

    /** getGameTransList {gameId}: one game's goods on sale, newest first. */
    static Reply gameGoods(Call call, Store store) {
        List<JSONObject> goods = onSale(store, call.str("gameId"));
        sortGoods(goods, 0);
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    /** How many goods of the game are on sale (the count on the game page's 交易 tab). */
    static int onSaleCount(Store store, String gameId) {
        return onSale(store, gameId).size();
    }

    private static List<JSONObject> onSale(Store store, String gameId) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("status", ON_SALE);
        filter.put("gameId", gameId == null ? "" : gameId);
        return store.where("tradeGoods", filter);
    }

    /**
     * getGoodsDetail {goodsId}: the goods with its likers' faces, the viewer's like and collect,
     * the seller's counts and other goods of the game; counts the view and keeps it in the
     * viewer's goods seen.
     */
    static Reply goodsDetail(Call call, Store store) {
        JSONObject goods = store.byId("tradeGoods", call.str("goodsId"));
        if (goods == null) {
            return Reply.failed("商品不存在");
        }
        String goodsId = goods.getString("goodsId");
        goods.put("showCount", goods.getIntValue("showCount") + 1);
        String viewer = call.uid();
        if (viewer != null) {
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("uid", viewer);
            key.put("targetId", goodsId);
            for (JSONObject seen : store.where("goodsViews", key)) {
                store.remove("goodsViews", seen);
            }
            JSONObject seen = new JSONObject(true);
            seen.putAll(key);
            seen.put("createTime", System.currentTimeMillis());
            store.add("goodsViews", seen);
        }
        JSONObject view = goodsView(store, goods, viewer);
        List<JSONObject> likes = store.where("goodsLikes", Collections.singletonMap("targetId", goodsId));
        JSONArray faces = new JSONArray();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JSONObject user = store.byId("users", likes.get(i).getString("uid"));
            if (user != null) {
                faces.add(user.getString("usericon"));
            }
        }
        view.put("likeList", faces);
        view.put("isLiked", viewer != null && relates(store, "goodsLikes", viewer, goodsId));
        view.put("isCollected", viewer != null && relates(store, "goodsCollections", viewer, goodsId));
        String sellerId = goods.getString("uid");
        view.put("onSale", countGoods(store, sellerId, ON_SALE));
        view.put("isSaled", countGoods(store, sellerId, SOLD));
        JSONObject seller = store.byId("users", sellerId);
        view.put("sellerExistDays", seller == null ? 0 : days(seller.getLongValue("registerTime")));
        Map<String, Object> sameGame = new LinkedHashMap<>();
        sameGame.put("gameId", goods.getString("gameId"));
        sameGame.put("status", ON_SALE);
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject other : store.where("tradeGoods", sameGame)) {
            if (!other.getString("goodsId").equals(goodsId) && related.size() < 3) {
                related.add(goodsView(store, other, viewer));
            }
        }
        view.put("relatedGoodsList", related);
        return Reply.ok(view);
    }

    /** operateLike, operateCollection {goodsId}: the viewer likes or collects the goods (again is no change). */
    static Endpoints.Endpoint relate(String relation) {
        return (call, store) -> {
            if (store.byId("tradeGoods", call.str("goodsId")) == null) {
                return Reply.failed("商品不存在");
            }
            return Endpoints.relate(relation, "goodsId", true).handle(call, store);
        };
    }

    /** getGoodsLikeList {goodsId}: the people who like the goods, latest first, as a ZanListParser page. */
    static Reply likers(Call call, Store store) {
        List<JSONObject> likes = store.where("goodsLikes", Collections.singletonMap("targetId", call.str("goodsId")));
        Collections.reverse(likes);
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject like : likes) {
            JSONObject user = store.byId("users", like.getString("uid"));
            if (user == null) {
                continue;
            }
            String uid = user.getString("uid");
            int state = 0;
            if (call.uid() != null && !call.uid().equals(uid) && Accounts.follows(store, call.uid(), uid)) {
                state = Accounts.follows(store, uid, call.uid()) ? 2 : 1;
            }
            people.add(new JSONObject(true).fluentPut("userId", uid)
                    .fluentPut("nickname", user.getString("nickname"))
                    .fluentPut("userIcon", user.getString("usericon"))
                    .fluentPut("introduction", text(user, "introduce"))
                    .fluentPut("certification", user.getString("certification") == null ? "1" : user.getString("certification"))
                    .fluentPut("attentionState", String.valueOf(state)));
        }
        JSONObject page = page(call, people);
        return Reply.ok(new JSONObject(true).fluentPut("itemTotal", people.size())
                .fluentPut("resultList", page.getJSONArray("itemList")).fluentPut("pageNext", page.getBooleanValue("pageNext")));
    }

    /** getBuyerLikedGoodsList {likedType}: 0 the goods the viewer saw, 1 those he collected; latest first. */
    static Reply interested(Call call, Store store) {
        String relation = call.integer("likedType", 0) == 1 ? "goodsCollections" : "goodsViews";
        List<JSONObject> links = store.where(relation, Collections.singletonMap("uid", call.uid()));
        Collections.reverse(links);
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject link : links) {
            JSONObject one = store.byId("tradeGoods", link.getString("targetId"));
            if (one != null) {
                goods.add(one);
            }
        }
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    /** deleteInterestedGoods {type, goodsIdList "id,id,"}: forgets goods seen (0) or collected (1). */
    static Reply deleteInterested(Call call, Store store) {
        String relation = call.integer("type", 0) == 1 ? "goodsCollections" : "goodsViews";
        String list = call.str("goodsIdList");
        if (list == null) {
            return Reply.failed("请选择商品");
        }
        for (String goodsId : list.split(",")) {
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("uid", call.uid());
            key.put("targetId", goodsId.trim());
            for (JSONObject link : store.where(relation, key)) {
                store.remove(relation, link);
            }
        }
        return Reply.ok();
    }

    /** getSellerOtherGoods {sellerId, goodsStatus}: a seller's goods, 0 on sale, 1 sold. */
    static Reply sellerGoodsOnShow(Call call, Store store) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("uid", call.str("sellerId") == null ? "" : call.str("sellerId"));
        filter.put("status", call.integer("goodsStatus", 0) == 1 ? SOLD : ON_SALE);
        List<JSONObject> goods = store.where("tradeGoods", filter);
        sortGoods(goods, 0);
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    /**
     * myTransaction {userId?}: the goods that user (the caller without one) put up and others see:
     * on sale, in a trade or sold.
     */
    static Reply userGoods(Call call, Store store) {
        String uid = call.str("userId") != null ? call.str("userId") : call.uid();
        List<JSONObject> goods = shownGoods(store, uid);
        sortGoods(goods, 0);
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    /** How many goods a user's page counts on its 交易 tab (those myTransaction lists). */
    static int userGoodsCount(Store store, String uid) {
        return shownGoods(store, uid).size();
    }

    private static List<JSONObject> shownGoods(Store store, String uid) {
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject each : store.where("tradeGoods", Collections.singletonMap("uid", uid == null ? "" : uid))) {
            int status = each.getIntValue("status");
            if (status == ON_SALE || status == IN_TRADE || status == SOLD) {
                goods.add(each);
            }
        }
        return goods;
    }

    /** getAllTransaction: the goods sold on the market, latest sale first. */
    static Reply soldGoods(Call call, Store store) {
        List<JSONObject> goods = store.where("tradeGoods", Collections.singletonMap("status", SOLD));
        goods.sort((a, b) -> Long.compare(b.getLongValue("payTime"), a.getLongValue("payTime")));
        return Reply.ok(page(call, goodsViews(store, goods, call.uid())));
    }

    /** getGoodsByPlayedGame, playgame4: the games the user played, latest first, with goods on sale. */
    static Reply playedGames(Call call, Store store) {
        List<JSONObject> games = playedGameViews(store, call.uid());
        return Reply.ok(page(call, games));
    }

    /** getAllGame: every game, with its goods on sale. */
    static Reply allGames(Call call, Store store) {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject game : store.all("games")) {
            games.add(gameView(store, game));
        }
        JSONObject data = new JSONObject(true);
        data.put("itemList", games);
        data.put("pageTotal", 1);
        data.put("pageCurrent", 1);
        data.put("itemTotal", games.size());
        data.put("pageNext", false);
        return Reply.ok(data);
    }

    // ---- orders -------------------------------------------------------------------------------

    /**
     * placeInternalOrder {goodsId}: an unpaid order of the goods for the viewer, open for the
     * settings' orderDuration; the goods go into trade. Not for goods off sale, one's own goods,
     * or goods kept for another buyer.
     */
    static Reply placeOrder(Call call, Store store) {
        JSONObject goods = store.byId("tradeGoods", call.str("goodsId"));
        if (goods == null) {
            return Reply.failed("商品不存在");
        }
        String buyer = call.uid();
        if (goods.getIntValue("status") != ON_SALE) {
            return Reply.failed(goods.getIntValue("status") == IN_TRADE ? "商品交易中" : "商品暂未上架");
        }
        if (buyer.equals(goods.getString("uid"))) {
            return Reply.failed("不能购买自己的商品");
        }
        String kept = text(goods, "buyerId");
        if (!kept.isEmpty() && !kept.equals(buyer)) {
            return Reply.failed("该商品已设置指定买家，您暂无权限购买哦！");
        }
        JSONObject settings = settings(store);
        long now = System.currentTimeMillis();
        int price = goods.getIntValue("goodsPrice");
        JSONObject order = new JSONObject(true);
        order.put("tradeNo", "TR" + now + store.all("orders").size());
        order.put("kind", "trade");
        order.put("goodsId", goods.getString("goodsId"));
        order.put("uid", buyer);
        order.put("buyerId", buyer);
        order.put("sellerId", goods.getString("uid"));
        order.put("price", price);
        order.put("serviceCharge", serviceCharge(price, settings.getIntValue("fees"), settings.getIntValue("minimumConsumption")));
        order.put("income", income(price, settings.getIntValue("fees"), settings.getIntValue("minimumConsumption")));
        order.put("status", "unpaid");
        order.put("createTime", now);
        order.put("closeTime", now + settings.getLongValue("orderDuration"));
        store.add("orders", order);
        goods.put("status", IN_TRADE);
        return Reply.ok(new JSONObject(true).fluentPut("orderId", order.getString("tradeNo")));
    }

    /** The viewer's trade order by orderId (or tradeNo), as buyer or seller, or null. */
    static JSONObject ownOrder(Call call, Store store) {
        JSONObject order = store.byId("orders", call.str("orderId", "tradeNo"));
        if (order == null || !"trade".equals(order.getString("kind"))) {
            return null;
        }
        String viewer = call.uid();
        return viewer.equals(order.getString("buyerId")) || viewer.equals(order.getString("sellerId")) ? order : null;
    }

    /** getOrderDetail {orderId}. */
    static Reply orderDetail(Call call, Store store) {
        JSONObject order = ownOrder(call, store);
        return order == null ? Reply.failed("订单不存在") : Reply.ok(orderView(store, order, call.uid()));
    }

    /**
     * payOrderByBalance {orderId, payPwd}: the buyer's pay password (when he has one) and balance
     * are checked, the choice of balance is kept on the order, and the payment answers unpaid:
     * the order stays awaiting payment.
     */
    static Reply payByBalance(Call call, Store store) {
        JSONObject order = ownOrder(call, store);
        if (order == null || !call.uid().equals(order.getString("buyerId"))) {
            return Reply.failed("订单不存在");
        }
        int status = orderStatus(order, System.currentTimeMillis());
        if (status != 0) {
            return Reply.error(514, status == 1 ? "订单已支付" : "订单已关闭");
        }
        String payPassword = call.user.getString("payPassword");
        if (payPassword != null && !payPassword.isEmpty() && !payPassword.equals(call.str("payPwd"))) {
            return Reply.failed("支付密码错误");
        }
        if (call.user.getLongValue("vMoney") < order.getIntValue("price")) {
            return Reply.error(507, "余额不足，请选择其他支付方式");
        }
        order.put("payType", "balance");
        order.put("payRequestTime", System.currentTimeMillis());
        return Reply.failed("支付未完成，订单待支付");
    }

    /**
     * payForOrder {orderId, payType 1 WeChat, 2 Alipay}: starts the payment of an unpaid order
     * with the payment stand-ins (which answer unpaid); the trade number is the order's.
     */
    static Reply payForOrder(Call call, Store store) {
        JSONObject order = ownOrder(call, store);
        if (order == null || !call.uid().equals(order.getString("buyerId"))) {
            return Reply.failed("订单不存在");
        }
        if (orderStatus(order, System.currentTimeMillis()) != 0) {
            return Reply.error(514, "订单已关闭");
        }
        int payType = call.integer("payType", 0);
        String tradeNo = order.getString("tradeNo");
        order.put("payType", payType == 2 ? "alipay" : "wechat");
        order.put("payRequestTime", System.currentTimeMillis());
        JSONObject data = new JSONObject(true);
        data.put("tradeNo", tradeNo);
        if (payType == 2) {
            data.put("responseBody", "app_id=sy233&biz_content={\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\""
                    + yuan(order.getIntValue("price")) + "\"}&method=alipay.trade.app.pay");
        } else {
            data.put("tradeType", "wx");
            data.put("prepayId", "wx" + tradeNo);
            data.put("nonceStr", Long.toHexString(System.nanoTime()));
            data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return Reply.ok(data);
    }

    /** checkTxnStatus {tradeNo}: succeeds once the order is paid; 514 when it closed. */
    static Reply payStatus(Call call, Store store) {
        JSONObject order = ownOrder(call, store);
        if (order == null) {
            return Reply.failed("订单不存在");
        }
        int status = orderStatus(order, System.currentTimeMillis());
        return status == 1 ? Reply.ok() : status == 3 ? Reply.error(514, "订单已关闭") : Reply.failed("订单未支付");
    }

    static List<JSONObject> buyerOrderRecords(Store store, String buyer) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject order : tradeOrders(store)) {
            if (buyer.equals(order.getString("buyerId")) && !order.getBooleanValue("buyerDeleted")) {
                own.add(order);
            }
        }
        own.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        return own;
    }

    /** getBuyerOrderList {orderStatus 0 awaiting payment, 1 paid, other all}: the buyer's orders, newest first. */
    static Reply buyerOrders(Call call, Store store) {
        int wanted = call.integer("orderStatus", 2);
        long now = System.currentTimeMillis();
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : buyerOrderRecords(store, call.uid())) {
            int status = orderStatus(order, now);
            if ((wanted != 0 && wanted != 1) || status == wanted) {
                items.add(orderView(store, order, call.uid()));
            }
        }
        JSONObject data = page(call, items);
        data.put("orderDuration", nextClose(items));
        return Reply.ok(data);
    }

    /**
     * deleteOrder {orderId}: the buyer removes an order awaiting payment (which closes it and puts
     * the goods back on sale) or a closed one; paid orders stay.
     */
    static Reply deleteOrder(Call call, Store store) {
        JSONObject order = ownOrder(call, store);
        if (order == null || !call.uid().equals(order.getString("buyerId"))) {
            return Reply.failed("订单不存在");
        }
        int status = orderStatus(order, System.currentTimeMillis());
        if (status == 1 || status == 2) {
            return Reply.failed("该订单不能删除");
        }
        if (status == 0) {
            order.put("status", "closed");
            order.put("closeTime", System.currentTimeMillis());
            JSONObject goods = store.byId("tradeGoods", order.getString("goodsId"));
            if (goods != null && goods.getIntValue("status") == IN_TRADE) {
                goods.put("status", ON_SALE);
            }
        }
        order.put("buyerDeleted", true);
        return Reply.ok();
    }

    // ---- selling ------------------------------------------------------------------------------

    /** merchants: the seller's goods and order counts, income, and the rates of selling. */
    static Reply sellerCounts(Call call, Store store) {
        String seller = call.uid();
        JSONObject settings = settings(store);
        List<JSONObject> own = store.where("tradeGoods", Collections.singletonMap("uid", seller));
        int notOnShelf = 0;
        int onOffer = 0;
        int sold = 0;
        for (JSONObject goods : own) {
            int status = goods.getIntValue("status");
            if (status == SOLD) {
                sold++;
            } else if (status == ON_SALE || status == IN_TRADE) {
                onOffer++;
            } else {
                notOnShelf++;
            }
        }
        long now = System.currentTimeMillis();
        int waiting = 0;
        int done = 0;
        int all = 0;
        int income = 0;
        List<JSONObject> unpaid = new ArrayList<>();
        for (JSONObject order : tradeOrders(store)) {
            if (!seller.equals(order.getString("sellerId"))) {
                continue;
            }
            int status = orderStatus(order, now);
            all++;
            if (status == 0) {
                waiting++;
                unpaid.add(orderView(store, order, seller));
            } else if (status == 1) {
                done++;
                income += order.getIntValue("income");
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("notOnTheShelf", notOnShelf);
        data.put("onOffer", onOffer);
        data.put("sold", sold);
        data.put("allGoods", own.size());
        data.put("waitBuyerPay", waiting);
        data.put("successfulTrading", done);
        data.put("fullOrder", all);
        data.put("income", income);
        data.put("orderDuration", nextClose(unpaid));
        data.put("fees", settings.getIntValue("fees"));
        data.put("minimumConsumption", settings.getIntValue("minimumConsumption"));
        data.put("minSalePrice", settings.getIntValue("minSalePrice"));
        return Reply.ok(data);
    }

    /** commodityManagement {action "1" not on sale, "2" on sale, "3" sold, other all}: the seller's goods, newest first. */
    static Reply ownGoods(Call call, Store store) {
        String action = call.str("action");
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> own = store.where("tradeGoods", Collections.singletonMap("uid", call.uid()));
        own.sort((a, b) -> Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime")));
        for (JSONObject goods : own) {
            int status = goods.getIntValue("status");
            boolean onSale = status == ON_SALE || status == IN_TRADE;
            if ("1".equals(action) && (onSale || status == SOLD)
                    || "2".equals(action) && !onSale
                    || "3".equals(action) && status != SOLD) {
                continue;
            }
            items.add(goodsView(store, goods, call.uid()));
        }
        return Reply.ok(page(call, items));
    }

    /** getOrderList {orderStatus "1" awaiting payment, "2" paid, other all}: the seller's orders, newest first. */
    static Reply sellerOrders(Call call, Store store) {
        String wanted = call.str("orderStatus");
        long now = System.currentTimeMillis();
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : tradeOrders(store)) {
            if (call.uid().equals(order.getString("sellerId"))) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : orders) {
            int status = orderStatus(order, now);
            if ("1".equals(wanted) && status != 0 || "2".equals(wanted) && status != 1) {
                continue;
            }
            items.add(orderView(store, order, call.uid()));
        }
        JSONObject data = page(call, items);
        data.put("orderDuration", nextClose(items));
        return Reply.ok(data);
    }

    /** getSellerGoodsDetail, updateGoods {goodsId}: the seller's own goods with its password; 512 when gone. */
    static Reply ownGoodsDetail(Call call, Store store) {
        JSONObject goods = store.byId("tradeGoods", call.str("goodsId"));
        if (goods == null || !call.uid().equals(goods.getString("uid"))) {
            return Reply.error(512, "商品不存在或已删除");
        }
        return Reply.ok(goodsView(store, goods, call.uid()));
    }

    /** deleteGoods {goodsId}: the seller takes his goods off the market, unless they are in a trade or sold. */
    static Reply deleteGoods(Call call, Store store) {
        JSONObject goods = store.byId("tradeGoods", call.str("goodsId"));
        if (goods == null || !call.uid().equals(goods.getString("uid"))) {
            return Reply.error(512, "商品不存在或已删除");
        }
        int status = goods.getIntValue("status");
        if (status == IN_TRADE || status == SOLD || status == 1) {
            return Reply.failed(status == IN_TRADE ? "商品交易中，不能取消出售" : "该商品不能取消出售");
        }
        // its closed orders keep what they show of it
        for (JSONObject order : tradeOrders(store)) {
            if (goods.getString("goodsId").equals(order.getString("goodsId"))) {
                order.put("goods", goods.clone());
            }
        }
        store.remove("tradeGoods", goods);
        return Reply.ok();
    }

    /**
     * publishProduct (multipart) {action, goodsId?, gameId, "" the small account, gameService,
     * goodsMoney (fen), title, goodsDesc?, password?, buyerId?, files "0".."8"}: new goods (no
     * goodsId) or the seller's changes to goods awaiting review, failed or off the shelf; either
     * way they await review. The rules: a small account of the seller's in that game not already
     * for sale, a whole-yuan price within the range, a title of 6 to 20 characters, 3 to 9
     * screenshots, a designated buyer who is someone else.
     */
    static Reply publish(Call call, Store store) {
        String seller = call.uid();
        JSONObject settings = settings(store);
        String goodsId = call.str("goodsId");
        JSONObject goods = null;
        if (goodsId != null) {
            goods = store.byId("tradeGoods", goodsId);
            if (goods == null || !seller.equals(goods.getString("uid"))) {
                return Reply.error(512, "商品不存在或已删除");
            }
            int status = goods.getIntValue("status");
            if (status != 0 && status != 2 && status != OFF_SHELF) {
                return Reply.failed("该商品当前不能修改");
            }
        }
        String gameId = call.str("gameId");
        JSONObject son = store.byId("gameSubAccounts", call.str(""));
        if (gameId == null || son == null || !seller.equals(son.getString("uid")) || !gameId.equals(son.getString("gameId"))) {
            return Reply.failed("请选择要卖出的小号");
        }
        for (JSONObject other : store.where("tradeGoods", Collections.singletonMap("sonId", son.getString("sonId")))) {
            if (other != goods && other.getIntValue("status") != SOLD) {
                return Reply.failed("该小号已在出售中");
            }
        }
        int price = call.integer("goodsMoney", 0);
        String problem = priceProblem(price, settings.getIntValue("minSalePrice"));
        if (problem != null) {
            return Reply.failed(problem);
        }
        String title = call.str("title");
        if (title == null || title.trim().length() < 6 || title.trim().length() > 20) {
            return Reply.failed("标题字数为6-20个");
        }
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            if (call.params.get(String.valueOf(i)) instanceof JSONObject) {
                pictures.add(String.valueOf(i));
            }
        }
        if (pictures.size() < 3) {
            return Reply.failed("游戏截图为3~9张");
        }
        String buyerId = call.str("buyerId");
        if (buyerId != null && (buyerId.equals(seller) || store.byId("users", buyerId) == null)) {
            return Reply.failed("指定买家不正确");
        }
        long now = System.currentTimeMillis();
        if (goods == null) {
            goods = new JSONObject(true);
            goods.put("uid", seller);
            goods.put("createTime", now);
            goods.put("showCount", 0);
            store.add("tradeGoods", goods);
        }
        String id = goods.getString("goodsId");
        JSONArray picPaths = new JSONArray();
        for (int i = 0; i < pictures.size(); i++) {
            picPaths.add("http://media.example/Uploads/goods/" + id + "_" + now + "_" + i + ".jpg");
        }
        goods.put("gameId", gameId);
        goods.put("sonId", son.getString("sonId"));
        goods.put("txService", call.str("gameService") == null ? "" : call.str("gameService"));
        goods.put("goodsPrice", price);
        goods.put("selfPrice", income(price, settings.getIntValue("fees"), settings.getIntValue("minimumConsumption")));
        goods.put("goodsTitle", title.trim());
        goods.put("goodsDesc", call.str("goodsDesc") == null ? "" : call.str("goodsDesc"));
        goods.put("password", call.str("password") == null ? "" : call.str("password"));
        goods.put("buyerId", buyerId == null ? "" : buyerId);
        goods.put("picPaths", picPaths);
        goods.put("status", 0);
        goods.put("feedback", "");
        goods.put("updateTime", now);
        return Reply.ok(new JSONObject(true).fluentPut("goodsId", id));
    }

    /** searchTrumpet {gameId}: the seller's small accounts in the game that are not already for sale. */
    static Reply smallAccounts(Call call, Store store) {
        JSONObject game = store.byId("games", call.str("gameId"));
        if (game == null) {
            return Reply.failed("请选择游戏");
        }
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("uid", call.uid());
        filter.put("gameId", game.getString("gameId"));
        JSONArray items = new JSONArray();
        for (JSONObject son : store.where("gameSubAccounts", filter)) {
            boolean selling = false;
            for (JSONObject goods : store.where("tradeGoods", Collections.singletonMap("sonId", son.getString("sonId")))) {
                selling |= goods.getIntValue("status") != SOLD;
            }
            if (!selling && !son.getBooleanValue("sold")) {
                items.add(new JSONObject(true).fluentPut("sonId", son.getString("sonId"))
                        .fluentPut("sonNickname", son.getString("sonNickname"))
                        .fluentPut("sonExistDays", days(son.getLongValue("createTime")))
                        .fluentPut("totalRechargeMoney", son.getIntValue("totalRechargeMoney")));
            }
        }
        return Reply.ok(new JSONObject(true).fluentPut("gameId", game.getString("gameId"))
                .fluentPut("gameName", game.getString("gameName")).fluentPut("gameIcon", game.getString("gameIcon"))
                .fluentPut("itemList", items));
    }

    /** searchUser {outUserId}: the user with that id as others see him; 501 when nobody has it. */
    static Reply searchUser(Call call, Store store) {
        String wanted = call.str("outUserId");
        for (JSONObject user : store.all("users")) {
            if (wanted != null && wanted.equals(outId(user))) {
                return Reply.ok(new JSONObject(true).fluentPut("uid", user.getString("uid"))
                        .fluentPut("outUserId", outId(user)).fluentPut("nickname", user.getString("nickname"))
                        .fluentPut("usericon", user.getString("usericon")));
            }
        }
        return Reply.error(501, "用户不存在");
    }

    // ---- withdrawals --------------------------------------------------------------------------

    /**
     * withdrawCash {operationType}: 0 the user's withdrawal account and the rates; 1 adds the
     * account and 2 changes it (each with a code sent to the user's phone), 3 removes it (account,
     * realName, accountType, sCode); 4 withdraws withdrawTotalAmount (fen) to it: not below the
     * minimum and not above the balance, which it leaves less the amount.
     */
    static Reply withdrawCash(Call call, Store store) {
        synchronized (store) {
            JSONObject user = call.user;
            JSONObject settings = settings(store);
            JSONObject account = store.find("withdrawAccounts", "uid", user.getString("uid"));
            int operation = call.integer("operationType", 0);
            switch (operation) {
                case 0:
                    return Reply.ok(accountView(settings, account));
                case 1:
                case 2: {
                    if (operation == 1 && account != null) {
                        return Reply.failed("已添加提现账户");
                    }
                    if (operation == 2 && account == null) {
                        return Reply.failed("还没有提现账户");
                    }
                    String number = call.str("account");
                    String name = call.str("realName");
                    if (number == null || name == null || !name.matches("[\\u4e00-\\u9fa5]{2,25}")) {
                        return Reply.failed("姓名为2-25位中文");
                    }
                    if (!useCode(store, user.getString("phone"), call.str("sCode"))) {
                        return Reply.failed("验证码错误");
                    }
                    if (account == null) {
                        account = store.add("withdrawAccounts", new JSONObject(true).fluentPut("uid", user.getString("uid")));
                    }
                    account.put("account", number);
                    account.put("realName", name);
                    account.put("accountType", call.integer("accountType", 1));
                    return Reply.ok(accountView(settings, account));
                }
                case 3:
                    if (account == null) {
                        return Reply.failed("还没有提现账户");
                    }
                    store.remove("withdrawAccounts", account);
                    return Reply.ok(accountView(settings, null));
                case 4: {
                    if (account == null) {
                        return Reply.failed("请先添加提现账户");
                    }
                    int amount = call.integer("withdrawTotalAmount", 0);
                    int minimum = settings.getIntValue("minDrawMoney");
                    if (amount <= 0 || amount < minimum) {
                        return Reply.failed("提现金额不能小于" + yuan(minimum) + "元");
                    }
                    if (amount > user.getLongValue("vMoney")) {
                        return Reply.failed("余额不足");
                    }
                    int fee = withdrawFee(amount, settings.getIntValue("drawFees"), settings.getIntValue("minDrawFees"));
                    user.put("vMoney", user.getLongValue("vMoney") - amount);
                    JSONObject record = new JSONObject(true);
                    record.put("uid", user.getString("uid"));
                    record.put("withdrawId", account.getString("withdrawId"));
                    // the account the money went to, whatever becomes of the account later
                    record.put("drawAccount", account.getString("account"));
                    record.put("withdrawTotalAmount", amount);
                    record.put("serviceCharge", fee);
                    record.put("withdrawActualAmount", Math.max(amount - fee, 0));
                    record.put("WithdrawTime", System.currentTimeMillis());
                    store.add("withdrawals", record);
                    JSONObject view = accountView(settings, account);
                    view.putAll(record);
                    view.remove("id");
                    view.remove("uid");
                    return Reply.ok(view);
                }
                default:
                    return Reply.failed("参数错误");
            }
        }
    }

    /** GetCashAccountModel: the account (empty when none) and the rates. */
    static JSONObject accountView(JSONObject settings, JSONObject account) {
        JSONObject view = new JSONObject(true);
        view.put("withdrawId", account == null ? "" : account.getString("withdrawId"));
        view.put("accountType", account == null ? 1 : account.getIntValue("accountType"));
        view.put("account", account == null ? "" : account.getString("account"));
        view.put("realName", account == null ? "" : account.getString("realName"));
        view.put("minDrawMoney", settings.getIntValue("minDrawMoney"));
        view.put("serviceCharge", settings.getIntValue("drawFees"));
        view.put("drawFees", settings.getIntValue("drawFees"));
        view.put("minDrawFees", settings.getIntValue("minDrawFees"));
        view.put("desc", text(settings, "drawDesc"));
        return view;
    }

    /** Uses up an unused code sent to the phone that has this value. */
    static boolean useCode(Store store, String phone, String value) {
        if (phone == null || value == null) {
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

    // ---- helpers ------------------------------------------------------------------------------

    static List<JSONObject> goodsViews(Store store, List<JSONObject> goods, String viewer) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject one : goods) {
            views.add(goodsView(store, one, viewer));
        }
        return views;
    }

    static List<JSONObject> playedGameViews(Store store, String uid) {
        List<JSONObject> records = store.where("playRecords", Collections.singletonMap("uid", uid));
        records.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        List<JSONObject> games = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JSONObject record : records) {
            JSONObject game = store.byId("games", record.getString("gameId"));
            if (game != null && !seen.contains(game.getString("gameId"))) {
                seen.add(game.getString("gameId"));
                games.add(gameView(store, game));
            }
        }
        return games;
    }

    static int countGoods(Store store, String seller, int status) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("uid", seller);
        filter.put("status", status);
        return store.where("tradeGoods", filter).size();
    }

    static boolean relates(Store store, String relation, String uid, String targetId) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", targetId);
        return !store.where(relation, key).isEmpty();
    }

    /** The least time left (ms) among the orders awaiting payment of a list of order views, or 0. */
    static long nextClose(List<JSONObject> orderViews) {
        long next = 0;
        for (JSONObject view : orderViews) {
            if (view.getIntValue("orderStatus") == 0) {
                long left = view.getLongValue("orderDuration");
                next = next == 0 ? left : Math.min(next, left);
            }
        }
        return next;
    }

    static String outId(JSONObject user) {
        return user.getString("outUserId") == null ? user.getString("uid") : user.getString("outUserId");
    }

    static String text(JSONObject record, String field) {
        String value = record.getString(field);
        return value == null ? "" : value;
    }

    static int days(long since) {
        return since <= 0 ? 0 : (int) ((System.currentTimeMillis() - since) / (24L * 60 * 60 * 1000));
    }

    static long minutes(long millis) {
        return Math.max(1, (millis + 59999) / 60000);
    }

    static String yuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
    }
}
