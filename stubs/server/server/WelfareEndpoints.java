// Stand-in for the app's server: welfare endpoints (app.account.WelfareRequester, GiftReceiver,
// GiftViewBinder, CouponHelper, the single game gift and coupon lists, ServerApiClient's limited
// discounts). Gift codes are handed out once from a stock ("giftCodes" {giftId, code, uid}), one
// per user and gift; coupons are kept per user ("couponRecords"). Collections: "gifts",
// "giftCodes", "coupons", "couponRecords", "benefitBanners", "welfareSections", "discountEvents",
// "discountGames".
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WelfareEndpoints {

    private WelfareEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        t.put("/app/game3rd/getBenefitBanner", WelfareEndpoints::banners);
        t.put("/app/game3rd/getBenefitMain", WelfareEndpoints::benefitMain);
        t.put("/app/game3rd/getGameGift", WelfareEndpoints::gameGift);
        t.put("/app/game3rd/getRecommendGift", WelfareEndpoints::recommendGifts);
        t.put("/app/game/gameBenefit", WelfareEndpoints::gameBenefit);
        t.put("/app/game/giftreceive", Endpoints.auth(WelfareEndpoints::receiveGift));
        t.put("/app/game/mygifts", Endpoints.auth(WelfareEndpoints::myGifts));
        t.put("/app/game3rd/getCouponList", WelfareEndpoints::couponList);
        t.put("/app/game3rd/receiveCoupon", Endpoints.auth(WelfareEndpoints::receiveCoupon));
        t.put("/app/game3rd/getCouponDetail", WelfareEndpoints::couponDetail);
        t.put("/app/user3rd/getUserCoupons", Endpoints.auth(WelfareEndpoints::userCoupons));
        t.put("/app/game/limitDiscountsDetail", WelfareEndpoints::limitDiscounts);
    }

    // ---- gifts ------------------------------------------------------------------------------------

    private static Map<String, Object> key(String field1, Object value1, String field2, Object value2) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put(field1, value1);
        key.put(field2, value2);
        return key;
    }

    /** The code the user took of the gift, or null. */
    static JSONObject takenCode(Store store, String giftId, String uid) {
        return uid == null ? null : first(store.where("giftCodes", key("giftId", giftId, "uid", uid)));
    }

    private static JSONObject first(List<JSONObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    /** A gift as GiftModel: its codes in all and those left, and whether (and which code) the user has. */
    static JSONObject gift(Store store, JSONObject record, String uid) {
        JSONObject gift = record.clone();
        String giftId = record.getString("giftId");
        gift.put("giftCount", store.where("giftCodes", Collections.singletonMap("giftId", giftId)).size());
        gift.put("giftRemain", store.where("giftCodes", key("giftId", giftId, "uid", "")).size());
        JSONObject taken = takenCode(store, giftId, uid);
        gift.put("isReceive", taken != null);
        gift.put("giftCode", taken == null ? "" : taken.getString("code"));
        gift.put("isExpired", record.getLongValue("expireData") > 0 && record.getLongValue("expireData") < System.currentTimeMillis());
        return gift;
    }

    static JSONArray gifts(Store store, String gameId, String uid) {
        JSONArray gifts = new JSONArray();
        for (JSONObject record : store.where("gifts", Collections.singletonMap("gameId", gameId))) {
            gifts.add(gift(store, record, uid));
        }
        return gifts;
    }

    /** The games that have gifts, each as GameInfo with its gifts. */
    static List<JSONObject> giftGames(Call call, Store store) {
        List<JSONObject> games = new ArrayList<>();
        synchronized (store) {
            for (JSONObject game : store.all("games")) {
                JSONArray gifts = gifts(store, game.getString("gameId"), call.uid());
                if (!gifts.isEmpty()) {
                    JSONObject view = HomeEndpoints.game(call, store, game);
                    view.put("gifts", gifts);
                    games.add(view);
                }
            }
        }
        return games;
    }

    /** getBenefitBanner: {bannerList: [{type 0 gift / 1 coupon, imgPath, giftId, couponId}]}. */
    static Reply banners(Call call, Store store) {
        JSONArray list = new JSONArray();
        for (JSONObject banner : store.all("benefitBanners")) {
            list.add(banner.clone());
        }
        return Reply.ok(new JSONObject(true).fluentPut("bannerList", list));
    }

    /**
     * getBenefitMain: {itemList: the sections of "welfareSections" filled from the store: style 1
     * the latest gift takes (giftRecordList), style 2 the games with gifts (itemList), style 5 the
     * coupons (couponList)}.
     */
    static Reply benefitMain(Call call, Store store) {
        JSONArray sections = new JSONArray();
        for (JSONObject section : store.all("welfareSections")) {
            JSONObject item = new JSONObject(true);
            item.put("id", section.getString("id"));
            item.put("label", section.getString("label"));
            item.put("style", section.getIntValue("style"));
            switch (section.getIntValue("style")) {
                case 1:
                    item.put("giftRecordList", giftRecords(store));
                    break;
                case 2:
                    item.put("itemList", giftGames(call, store));
                    break;
                case 5: {
                    JSONArray coupons = new JSONArray();
                    for (JSONObject coupon : store.all("coupons")) {
                        coupons.add(coupon(store, coupon, call.uid()));
                    }
                    item.put("couponList", coupons);
                    break;
                }
                default:
                    break;
            }
            sections.add(item);
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", sections));
    }

    /** The latest codes taken: {giftId, giftName, gameName, iconPath, nickname}. */
    static JSONArray giftRecords(Store store) {
        JSONArray records = new JSONArray();
        List<JSONObject> taken = new ArrayList<>();
        synchronized (store) {
            for (JSONObject code : store.all("giftCodes")) {
                if (code.getString("uid") != null && !code.getString("uid").isEmpty()) {
                    taken.add(code);
                }
            }
        }
        taken.sort((a, b) -> Long.compare(b.getLongValue("takeTime"), a.getLongValue("takeTime")));
        for (JSONObject code : taken.subList(0, Math.min(10, taken.size()))) {
            JSONObject gift = store.find("gifts", "giftId", code.getString("giftId"));
            JSONObject user = store.byId("users", code.getString("uid"));
            JSONObject game = gift == null ? null : store.byId("games", gift.getString("gameId"));
            records.add(new JSONObject(true).fluentPut("giftId", code.getString("giftId"))
                    .fluentPut("giftName", gift == null ? "" : gift.getString("giftName"))
                    .fluentPut("gameName", game == null ? "" : game.getString("gameName"))
                    .fluentPut("iconPath", user == null ? "" : user.getString("usericon"))
                    .fluentPut("nickname", user == null ? "" : user.getString("nickname")));
        }
        return records;
    }

    /**
     * getGameGift {gameId or giftId}: {item: the game with its gifts}; asked by a gift, the game
     * holds that gift only.
     */
    static Reply gameGift(Call call, Store store) {
        String giftId = call.str("giftId");
        String gameId = call.str("gameId");
        JSONObject only = null;
        if (giftId != null) {
            only = store.find("gifts", "giftId", giftId);
            if (only == null) {
                return Reply.failed("礼包不存在");
            }
            gameId = only.getString("gameId");
        }
        JSONObject record = store.byId("games", gameId);
        if (record == null) {
            return Reply.failed("游戏不存在");
        }
        JSONObject game = HomeEndpoints.game(call, store, record);
        if (only != null) {
            JSONArray gifts = new JSONArray();
            gifts.add(gift(store, only, call.uid()));
            game.put("gifts", gifts);
        } else {
            game.put("gifts", gifts(store, gameId, call.uid()));
        }
        return Reply.ok(new JSONObject(true).fluentPut("item", game));
    }

    /** getRecommendGift: a page of the games that have gifts (GameListParse). */
    static Reply recommendGifts(Call call, Store store) {
        List<JSONObject> games = giftGames(call, store);
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(games.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(games.size(), from + pageSize);
        JSONObject data = new JSONObject(true);
        data.put("itemList", new JSONArray(new ArrayList<Object>(games.subList(from, to))));
        HomeEndpoints.putPaging(data, games.size(), pageNumber, pageSize, to);
        return Reply.ok(data);
    }

    /** gameBenefit {gameId}: the game (GameInfo) with its gifts, coupons and rebates. */
    static Reply gameBenefit(Call call, Store store) {
        JSONObject record = store.byId("games", call.str("gameId"));
        if (record == null) {
            return Reply.failed("游戏不存在");
        }
        JSONObject game = HomeEndpoints.game(call, store, record);
        game.put("gifts", gifts(store, record.getString("gameId"), call.uid()));
        JSONArray coupons = new JSONArray();
        for (JSONObject coupon : store.where("coupons", Collections.singletonMap("gameId", record.getString("gameId")))) {
            coupons.add(coupon(store, coupon, call.uid()));
        }
        game.put("couponList", coupons);
        JSONArray rebates = new JSONArray();
        for (JSONObject rebate : store.where("rebates", Collections.singletonMap("gameId", record.getString("gameId")))) {
            rebates.add(AccountEndpoints.rebateView(rebate));
        }
        game.put("rebateList", rebates);
        return Reply.ok(game);
    }

    /**
     * giftreceive {giftId}: hands the user one code of the gift's stock; a second claim of the same
     * gift is refused, and so is a claim when the stock is out. Answers GiftCode {giftCode}.
     */
    static Reply receiveGift(Call call, Store store) {
        synchronized (store) {
            JSONObject gift = store.find("gifts", "giftId", call.str("giftId"));
            if (gift == null) {
                return Reply.failed("礼包不存在");
            }
            if (takenCode(store, gift.getString("giftId"), call.uid()) != null) {
                return Reply.failed("您已经领取过该礼包了");
            }
            JSONObject code = first(store.where("giftCodes", key("giftId", gift.getString("giftId"), "uid", "")));
            if (code == null) {
                return Reply.failed("您来晚了一步，此礼包已领完");
            }
            code.put("uid", call.uid());
            code.put("takeTime", System.currentTimeMillis());
            gift.put("giftRemain", Math.max(0, gift.getIntValue("giftRemain") - 1));
            return Reply.ok(new JSONObject(true).fluentPut("giftCode", code.getString("code")));
        }
    }

    /** mygifts: a page of the games whose gifts the user took, each with those gifts (MyGiftModel). */
    static Reply myGifts(Call call, Store store) {
        Map<String, JSONArray> byGame = new LinkedHashMap<>();
        for (JSONObject code : store.where("giftCodes", Collections.singletonMap("uid", call.uid()))) {
            JSONObject gift = store.find("gifts", "giftId", code.getString("giftId"));
            if (gift != null) {
                JSONArray list = byGame.get(gift.getString("gameId"));
                if (list == null) {
                    list = new JSONArray();
                    byGame.put(gift.getString("gameId"), list);
                }
                list.add(gift(store, gift, call.uid()));
            }
        }
        List<JSONObject> games = new ArrayList<>();
        for (Map.Entry<String, JSONArray> entry : byGame.entrySet()) {
            JSONObject record = store.byId("games", entry.getKey());
            if (record != null) {
                JSONObject game = HomeEndpoints.game(call, store, record);
                game.put("gifts", entry.getValue());
                games.add(game);
            }
        }
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(games.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(games.size(), from + pageSize);
        return Reply.ok(new JSONObject(true).fluentPut("mygifts", new JSONArray(new ArrayList<Object>(games.subList(from, to))))
                .fluentPut("pageNext", to < games.size()));
    }

    // ---- coupons ------------------------------------------------------------------------------------

    /** A coupon as CouponModel, with the user's record of it (isReceive, couponRecordId, isUsed). */
    static JSONObject coupon(Store store, JSONObject record, String uid) {
        return coupon(record, uid == null ? null
                : first(store.where("couponRecords", key("couponId", record.getString("couponId"), "uid", uid))));
    }

    /** The coupon with this one of the user's records of it (one user may hold it twice: taken and won). */
    static JSONObject coupon(JSONObject record, JSONObject taken) {
        JSONObject coupon = record.clone();
        coupon.put("isReceive", taken != null);
        coupon.put("couponRecordId", taken == null ? "" : taken.getString("couponRecordId"));
        coupon.put("isUsed", taken != null && taken.getBooleanValue("isUsed"));
        coupon.put("usedTime", taken == null ? 0 : taken.getLongValue("usedTime"));
        if (taken != null) {
            coupon.put("limitTime", limitTime(taken, record));
        }
        return coupon;
    }

    /** When a user's coupon ends: its record's own end (the wheel's coupon), else the coupon's. */
    static long limitTime(JSONObject taken, JSONObject coupon) {
        return (taken.containsKey("limitTime") ? taken : coupon).getLongValue("limitTime");
    }

    /** getCouponList: a page of the coupons (CouponParse {itemList, pageNext}). */
    static Reply couponList(Call call, Store store) {
        List<JSONObject> coupons = new ArrayList<>();
        for (JSONObject record : store.all("coupons")) {
            coupons.add(coupon(store, record, call.uid()));
        }
        return Reply.ok(PointsEndpoints.itemPage(call, coupons));
    }

    /** receiveCoupon {couponId}: one per user while the stock lasts; answers the coupon as he has it. */
    static Reply receiveCoupon(Call call, Store store) {
        synchronized (store) {
            JSONObject coupon = store.byId("coupons", call.str("couponId"));
            if (coupon == null) {
                return Reply.failed("优惠券不存在");
            }
            if (!store.where("couponRecords", key("couponId", coupon.getString("couponId"), "uid", call.uid())).isEmpty()) {
                return Reply.failed("您已经领取过该优惠券了");
            }
            if (coupon.getIntValue("stock") <= 0) {
                return Reply.failed("优惠券已领完");
            }
            coupon.put("stock", coupon.getIntValue("stock") - 1);
            JSONObject record = new JSONObject(true);
            record.put("couponId", coupon.getString("couponId"));
            record.put("uid", call.uid());
            record.put("receiveTime", System.currentTimeMillis());
            record.put("isUsed", false);
            store.add("couponRecords", record);
            return Reply.ok(coupon(store, coupon, call.uid()));
        }
    }

    /** getCouponDetail {couponId or couponRecordId}: the coupon (CouponModel). */
    static Reply couponDetail(Call call, Store store) {
        String couponId = call.str("couponId");
        JSONObject record = call.str("couponRecordId") == null ? null : store.byId("couponRecords", call.str("couponRecordId"));
        if (couponId == null && record != null) {
            couponId = record.getString("couponId");
        }
        JSONObject coupon = couponId == null ? null : store.byId("coupons", couponId);
        if (coupon == null) {
            return Reply.failed("优惠券不存在");
        }
        // the user's record that the row shows (one user may hold the coupon twice), else his first
        return Reply.ok(record != null && couponId.equals(record.getString("couponId"))
                ? coupon(coupon, record) : coupon(store, coupon, call.uid()));
    }

    /**
     * getUserCoupons {couponUsedType: 0 usable, 1 used, 2 expired}: a page of the user's coupons of
     * that kind, with the count of each kind (CouponParse).
     */
    static Reply userCoupons(Call call, Store store) {
        long now = System.currentTimeMillis();
        int type = call.integer("couponUsedType", 0);
        List<JSONObject> chosen = new ArrayList<>();
        int[] counts = new int[3];
        for (JSONObject record : store.where("couponRecords", Collections.singletonMap("uid", call.uid()))) {
            JSONObject coupon = store.byId("coupons", record.getString("couponId"));
            if (coupon == null) {
                continue;
            }
            long limit = limitTime(record, coupon);
            int kind = record.getBooleanValue("isUsed") ? 1 : limit > 0 && limit < now ? 2 : 0;
            counts[kind]++;
            if (kind == type) {
                chosen.add(coupon(coupon, record));
            }
        }
        JSONObject data = PointsEndpoints.itemPage(call, chosen);
        data.put("noUseAmount", counts[0]);
        data.put("usedAmount", counts[1]);
        data.put("pastAmount", counts[2]);
        return Reply.ok(data);
    }

    // ---- limited discounts ----------------------------------------------------------------------------

    /** The event not over yet ("discountEvents"), or null. */
    static JSONObject currentDiscount(Store store) {
        long now = System.currentTimeMillis();
        for (JSONObject candidate : store.all("discountEvents")) {
            if (candidate.getLongValue("endDate") > now) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The discounted games from "discountGames", each with its discount as limitDiscount (beside its
     * own gameDiscount, which the list shows as the original).
     */
    static List<JSONObject> discountGames(Call call, Store store) {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject discount : store.all("discountGames")) {
            JSONObject record = store.byId("games", discount.getString("gameId"));
            if (record != null) {
                games.add(HomeEndpoints.game(call, store, record));
            }
        }
        return games;
    }

    /**
     * The home feed's limited discount section (HomeAdapter's discount row): the discounted games
     * while an event runs, the event's start and end in the section's data; none otherwise.
     */
    static JSONArray discountSection(Call call, Store store, JSONObject section) {
        JSONObject event = currentDiscount(store);
        if (event == null) {
            return new JSONArray();
        }
        section.put("data", new JSONObject(true).fluentPut("startDate", event.getLongValue("beginDate"))
                .fluentPut("endDate", event.getLongValue("endDate")));
        return new JSONArray(new ArrayList<Object>(discountGames(call, store)));
    }

    /**
     * limitDiscountsDetail: a page of the discounted games (each game with its discount from
     * "discountGames") and the current event ("discountEvents": the one not over yet, as deadLine).
     */
    static Reply limitDiscounts(Call call, Store store) {
        JSONObject event = currentDiscount(store);
        List<JSONObject> games = event == null ? new ArrayList<JSONObject>() : discountGames(call, store);
        JSONObject data = PointsEndpoints.itemPage(call, games);
        data.put("deadLine", event == null ? null : event.clone());
        return Reply.ok(data);
    }
}
