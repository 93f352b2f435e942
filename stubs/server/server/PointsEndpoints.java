// Stand-in for the app's server: points endpoints (app.account.PointsApi). Points are kept per
// user (the users' "points") and change with sign-in, tasks, the day's code and question, draws and
// exchanges; each change leaves a row in "pointsRecords". Collections: "pointsTasks",
// "pointsTaskClaims", "pointsSigns", "pointsSignRewards", "dailyCodes", "dailyCodeAnswers",
// "dailyQuestions", "dailyQuestionAnswers", "lotteryPlates", "lotteryPrizes", "lotteryDraws",
// "commodityKinds", "commodities", "pointsOrders", "deliveryAddresses", "pointsRecords".
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class PointsEndpoints {

    /** Error code the app reads as "wrong code / wrong answer" (DayCodeActivity, DayQuestionActivity). */
    static final int WRONG = 505;
    /** Error code the app reads as "no such commodity" (CommodityDetailActivity). */
    static final int NO_COMMODITY = 501;

    private static final Random RANDOM = new Random();

    private PointsEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        t.put("/app/points/getUserPoints", Endpoints.auth(PointsEndpoints::userPoints));
        t.put("/app/points/makePoints", PointsEndpoints::makePoints);
        t.put("/app/points/receivePoints", Endpoints.auth(PointsEndpoints::receivePoints));
        t.put("/app/points/getUserSignRecord", Endpoints.auth(PointsEndpoints::signRecord));
        t.put("/app/points/userSign", Endpoints.auth(PointsEndpoints::sign));
        t.put("/app/points/pointsItem", Endpoints.auth(PointsEndpoints::pointsItems));

        t.put("/app/points/getDailyCode", PointsEndpoints::dailyCode);
        t.put("/app/points/commitDailyCode", Endpoints.auth(PointsEndpoints::commitDailyCode));
        t.put("/app/points/getDailyQuestions", PointsEndpoints::dailyQuestion);
        t.put("/app/points/commitDailyQuestion", Endpoints.auth(PointsEndpoints::commitDailyQuestion));
        t.put("/app/points/getLotteryItem", PointsEndpoints::lotteryDish);
        t.put("/app/points/startLottery", Endpoints.auth(PointsEndpoints::startLottery));
        t.put("/app/points/getUserPrizeList", Endpoints.auth(PointsEndpoints::prizes));

        t.put("/app/points/pointsMall", PointsEndpoints::pointsMall);
        t.put("/app/points/commodityKind", PointsEndpoints::commodityKind);
        t.put("/app/points/commodityDetail", PointsEndpoints::commodityDetail);
        t.put("/app/points/getExchangedUserList", PointsEndpoints::exchangedUsers);
        t.put("/app/points/checkPointsAndStocks", Endpoints.auth(PointsEndpoints::checkPointsAndStocks));
        t.put("/app/points/editDeliveryAddress", Endpoints.auth(PointsEndpoints::editDeliveryAddress));
        t.put("/app/points/exchangeCommodity", Endpoints.auth(PointsEndpoints::exchangeCommodity));
        t.put("/app/points/getExchangedRecord", Endpoints.auth(PointsEndpoints::exchangedRecord));
        t.put("/app/points/getOrderDetail", Endpoints.auth(PointsEndpoints::orderDetail));
    }

    // ---- points ---------------------------------------------------------------------------------

    /** Adds (or, negative, takes) points of the user and keeps the row of the change. */
    static void addPoints(Store store, JSONObject user, int value, String desp) {
        synchronized (store) {
            user.put("points", user.getIntValue("points") + value);
            JSONObject record = new JSONObject(true);
            record.put("uid", user.getString("uid"));
            record.put("pointsDesp", desp);
            record.put("pointsValue", value);
            record.put("recordTime", System.currentTimeMillis());
            store.add("pointsRecords", record);
        }
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    static long dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private static Map<String, Object> byUser(String uid) {
        return Collections.singletonMap("uid", uid);
    }

    private static Map<String, Object> byUserDay(String uid, long day) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("day", day);
        return key;
    }

    /** getUserPoints: PointsValueModel {totalPointsValue, expirationTime, totalCommodityCount, sign}. */
    static Reply userPoints(Call call, Store store) {
        JSONObject data = new JSONObject(true);
        data.put("totalPointsValue", call.user.getIntValue("points"));
        data.put("expirationTime", LocalDate.now().withDayOfYear(1).plusYears(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        data.put("totalCommodityCount", store.where("pointsOrders", byUser(call.uid())).size());
        data.put("sign", !store.where("pointsSigns", byUserDay(call.uid(), today())).isEmpty());
        return Reply.ok(data);
    }

    /** pointsItem: a page of the user's point changes, newest first (PointsItemParser). */
    static Reply pointsItems(Call call, Store store) {
        List<JSONObject> records = new ArrayList<>(store.where("pointsRecords", byUser(call.uid())));
        records.sort((a, b) -> Long.compare(b.getLongValue("recordTime"), a.getLongValue("recordTime")));
        return Reply.ok(itemPage(call, records));
    }

    /** {itemList, itemTotal, pageCurrent, pageTotal, pageNext} of the records, by pageNumber and pageSize. */
    static JSONObject itemPage(Call call, List<JSONObject> records) {
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject record : records.subList(from, to)) {
            items.add(record.clone());
        }
        JSONObject data = new JSONObject(true);
        data.put("itemList", items);
        HomeEndpoints.putPaging(data, records.size(), pageNumber, pageSize, to);
        return data;
    }

    // ---- sign-in ------------------------------------------------------------------------------

    /** Days signed in a row up to today (or yesterday, when today is not signed yet). */
    static int signStreak(Store store, String uid) {
        long day = today();
        if (store.where("pointsSigns", byUserDay(uid, day)).isEmpty()) {
            day--;
        }
        int streak = 0;
        while (!store.where("pointsSigns", byUserDay(uid, day)).isEmpty()) {
            streak++;
            day--;
        }
        return streak;
    }

    /** getUserSignRecord: {signDay (the days signed in the current seven-day cycle), todayStatus}. */
    static Reply signRecord(Call call, Store store) {
        int streak = signStreak(store, call.uid());
        boolean signedToday = !store.where("pointsSigns", byUserDay(call.uid(), today())).isEmpty();
        JSONObject data = new JSONObject(true);
        data.put("signDay", signedToday ? (streak - 1) % 7 + 1 : streak % 7);
        data.put("todayStatus", signedToday);
        return Reply.ok(data);
    }

    /**
     * userSign: once a day; the reward is that of the day in the seven-day cycle
     * ("pointsSignRewards" {day, points}). Answers {pointsValue}.
     */
    static Reply sign(Call call, Store store) {
        synchronized (store) {
            if (!store.where("pointsSigns", byUserDay(call.uid(), today())).isEmpty()) {
                return Reply.failed("今天已经签到过了");
            }
            int cycleDay = signStreak(store, call.uid()) % 7 + 1;
            JSONObject reward = store.find("pointsSignRewards", "day", cycleDay);
            int points = reward == null ? 0 : reward.getIntValue("points");
            JSONObject sign = new JSONObject(true);
            sign.put("uid", call.uid());
            sign.put("day", today());
            sign.put("time", System.currentTimeMillis());
            store.add("pointsSigns", sign);
            addPoints(store, call.user, points, "第" + cycleDay + "天签到");
            return Reply.ok(new JSONObject(true).fluentPut("pointsValue", points));
        }
    }

    // ---- tasks ----------------------------------------------------------------------------------

    /**
     * How often the user did what a task asks: his records in the task's collection (by its
     * userField, "uid" unless named), only today's for a daily task (by its timeField).
     */
    static int taskCount(Store store, JSONObject task, String uid) {
        if (uid == null) {
            return 0;
        }
        String userField = task.getString("userField") == null ? "uid" : task.getString("userField");
        String timeField = task.getString("timeField") == null ? "time" : task.getString("timeField");
        int count = 0;
        for (JSONObject record : store.where(task.getString("collection"), Collections.singletonMap(userField, uid))) {
            if (!task.getBooleanValue("daily") || dayOf(record.getLongValue(timeField)) == today()) {
                count++;
            }
        }
        return count;
    }

    static boolean taskClaimed(Store store, JSONObject task, String uid) {
        if (uid == null) {
            return false;
        }
        for (JSONObject claim : store.where("pointsTaskClaims", byUser(uid))) {
            if (task.getString("taskId").equals(claim.getString("taskId"))
                    && (!task.getBooleanValue("daily") || claim.getLongValue("day") == today())) {
                return true;
            }
        }
        return false;
    }

    /** TaskItemModel: status 0 to do, 1 done and its points to claim, 2 claimed. */
    static JSONObject taskItem(Store store, JSONObject task, String uid) {
        int number = Math.max(1, task.getIntValue("taskNumber"));
        int count = Math.min(number, taskCount(store, task, uid));
        JSONObject item = new JSONObject(true);
        item.put("taskId", task.getString("taskId"));
        item.put("serialNumber", task.getIntValue("serialNumber"));
        item.put("taskName", task.getString("taskName"));
        item.put("pointsValue", task.getIntValue("pointsValue"));
        item.put("taskNumber", number);
        item.put("taskFinishCount", count);
        item.put("taskStatus", taskClaimed(store, task, uid) ? 2 : count >= number ? 1 : 0);
        return item;
    }

    /**
     * makePoints: GetPointsModel {dailyQuestion, dailyCode, lottery (done today), taskList: the
     * three groups (daily, new user, recharge plan) with their items}.
     */
    static Reply makePoints(Call call, Store store) {
        String uid = call.uid();
        // the recharge plan's total: what the user's small accounts charged in their games
        int consumeAmount = 0;
        for (JSONObject son : uid == null ? Collections.<JSONObject>emptyList() : store.where("gameSubAccounts", byUser(uid))) {
            consumeAmount += son.getIntValue("totalRechargeMoney");
        }
        JSONArray groups = new JSONArray();
        for (int type = 0; type < 3; type++) {
            JSONArray items = new JSONArray();
            int finished = 0;
            for (JSONObject task : store.where("pointsTasks", Collections.singletonMap("taskType", type))) {
                JSONObject item = taskItem(store, task, uid);
                if (item.getIntValue("taskStatus") != 0) {
                    finished++;
                }
                items.add(item);
            }
            JSONObject group = new JSONObject(true);
            group.put("taskType", type);
            group.put("taskNumber", items.size());
            group.put("taskFinishCount", finished);
            group.put("consumeAmount", consumeAmount);
            group.put("taskItemList", items);
            groups.add(group);
        }
        JSONObject data = new JSONObject(true);
        data.put("dailyQuestion", uid != null && !store.where("dailyQuestionAnswers", byUserDay(uid, today())).isEmpty());
        data.put("dailyCode", uid != null && !store.where("dailyCodeAnswers", byUserDay(uid, today())).isEmpty());
        data.put("lottery", uid != null && remainingDraws(store, uid) == 0);
        data.put("taskList", groups);
        return Reply.ok(data);
    }

    /** receivePoints {taskId}: the points of a done, unclaimed task. */
    static Reply receivePoints(Call call, Store store) {
        synchronized (store) {
            JSONObject task = store.find("pointsTasks", "taskId", call.str("taskId"));
            if (task == null) {
                return Reply.failed("任务不存在");
            }
            int status = taskItem(store, task, call.uid()).getIntValue("taskStatus");
            if (status == 2) {
                return Reply.failed("您已领取过奖励哦");
            }
            if (status != 1) {
                return Reply.failed("任务还未完成哦");
            }
            JSONObject claim = new JSONObject(true);
            claim.put("uid", call.uid());
            claim.put("taskId", task.getString("taskId"));
            claim.put("day", today());
            store.add("pointsTaskClaims", claim);
            addPoints(store, call.user, task.getIntValue("pointsValue"), "完成任务：" + task.getString("taskName"));
            return Reply.ok();
        }
    }

    // ---- the day's code and question --------------------------------------------------------------

    /** The entry of the day: one of the collection's records in turn. */
    static JSONObject ofToday(Store store, String collection) {
        List<JSONObject> all = store.all(collection);
        synchronized (store) {
            return all.isEmpty() ? null : all.get((int) (today() % all.size()));
        }
    }

    /** getDailyCode: DayCodeModel {pointsValue, answer (the user's, once done), done, result}. */
    static Reply dailyCode(Call call, Store store) {
        JSONObject code = ofToday(store, "dailyCodes");
        if (code == null) {
            return Reply.failed("今日暂无密令");
        }
        List<JSONObject> answers = call.uid() == null ? Collections.<JSONObject>emptyList()
                : store.where("dailyCodeAnswers", byUserDay(call.uid(), today()));
        JSONObject data = new JSONObject(true);
        data.put("pointsValue", code.getIntValue("pointsValue"));
        data.put("done", !answers.isEmpty());
        data.put("answer", answers.isEmpty() ? "" : answers.get(0).getString("answer"));
        data.put("result", answers.isEmpty() ? 0 : answers.get(0).getIntValue("result"));
        return Reply.ok(data);
    }

    /** commitDailyCode {specialCode}: once a day; the right code earns its points, a wrong one 505. */
    static Reply commitDailyCode(Call call, Store store) {
        synchronized (store) {
            JSONObject code = ofToday(store, "dailyCodes");
            if (code == null) {
                return Reply.failed("今日暂无密令");
            }
            if (!store.where("dailyCodeAnswers", byUserDay(call.uid(), today())).isEmpty()) {
                return Reply.failed("今天已经提交过密令了");
            }
            String answer = call.str("specialCode") == null ? "" : call.str("specialCode");
            boolean right = answer.equalsIgnoreCase(code.getString("code"));
            JSONObject record = new JSONObject(true);
            record.put("uid", call.uid());
            record.put("day", today());
            record.put("answer", answer);
            record.put("result", right ? 0 : 1);
            record.put("time", System.currentTimeMillis());
            store.add("dailyCodeAnswers", record);
            if (!right) {
                return Reply.error(WRONG, "密令错误");
            }
            addPoints(store, call.user, code.getIntValue("pointsValue"), "每日密令");
            return Reply.ok();
        }
    }

    /**
     * getDailyQuestions: DayQuestionModel {pointsValue, questionContent, questionOptions, done,
     * answer (the user's letter, once done), result}.
     */
    static Reply dailyQuestion(Call call, Store store) {
        JSONObject question = ofToday(store, "dailyQuestions");
        if (question == null) {
            return Reply.failed("今日暂无题目");
        }
        List<JSONObject> answers = call.uid() == null ? Collections.<JSONObject>emptyList()
                : store.where("dailyQuestionAnswers", byUserDay(call.uid(), today()));
        JSONObject data = new JSONObject(true);
        data.put("pointsValue", question.getIntValue("pointsValue"));
        data.put("questionContent", question.getString("questionContent"));
        data.put("questionOptions", question.getJSONArray("questionOptions"));
        data.put("done", !answers.isEmpty());
        if (!answers.isEmpty()) {
            data.put("answer", answers.get(0).getString("answer"));
            data.put("result", answers.get(0).getIntValue("result"));
        }
        return Reply.ok(data);
    }

    /** commitDailyQuestion {questionAnswer: a letter}: once a day; right earns points, wrong is 505. */
    static Reply commitDailyQuestion(Call call, Store store) {
        synchronized (store) {
            JSONObject question = ofToday(store, "dailyQuestions");
            if (question == null) {
                return Reply.failed("今日暂无题目");
            }
            if (!store.where("dailyQuestionAnswers", byUserDay(call.uid(), today())).isEmpty()) {
                return Reply.failed("今天已经答过题了");
            }
            String answer = call.str("questionAnswer");
            if (answer == null) {
                return Reply.failed("您还没有选择答案哦");
            }
            boolean right = answer.equalsIgnoreCase(question.getString("answer"));
            JSONObject record = new JSONObject(true);
            record.put("uid", call.uid());
            record.put("day", today());
            record.put("answer", answer);
            record.put("result", right ? 0 : 1);
            record.put("time", System.currentTimeMillis());
            store.add("dailyQuestionAnswers", record);
            if (!right) {
                return Reply.error(WRONG, "回答错误");
            }
            addPoints(store, call.user, question.getIntValue("pointsValue"), "每日问答");
            return Reply.ok();
        }
    }

    // ---- lottery ------------------------------------------------------------------------------------

    static int remainingDraws(Store store, String uid) {
        JSONObject plate = store.all("lotteryPlates").isEmpty() ? null : store.all("lotteryPlates").get(0);
        int perDay = plate == null ? 0 : plate.getIntValue("drawsPerDay");
        return Math.max(0, perDay - store.where("lotteryDraws", byUserDay(uid, today())).size());
    }

    /** getLotteryItem: LotteryDishModel {plateImgUrl, remainTime, lotteryRecordList (latest wins)}. */
    static Reply lotteryDish(Call call, Store store) {
        JSONObject plate = store.all("lotteryPlates").isEmpty() ? null : store.all("lotteryPlates").get(0);
        if (plate == null) {
            return Reply.failed("暂无抽奖活动");
        }
        JSONArray records = new JSONArray();
        List<JSONObject> draws = new ArrayList<>(store.all("lotteryDraws"));
        Collections.reverse(draws);
        for (JSONObject draw : draws) {
            if (draw.getIntValue("type") == 0 || records.size() >= 10) {
                continue;
            }
            JSONObject winner = store.byId("users", draw.getString("uid"));
            records.add(new JSONObject(true).fluentPut("prizeName", draw.getString("prizeName"))
                    .fluentPut("userNickname", winner == null ? "" : winner.getString("nickname"))
                    .fluentPut("userIcon", winner == null ? "" : winner.getString("usericon")));
        }
        JSONObject data = new JSONObject(true);
        data.put("plateImgUrl", plate.getString("plateImgUrl"));
        data.put("remainTime", call.uid() == null ? plate.getIntValue("drawsPerDay") : remainingDraws(store, call.uid()));
        data.put("lotteryRecordList", records);
        return Reply.ok(data);
    }

    /**
     * startLottery: one of the day's draws; the prize is drawn by its weight ("lotteryPrizes"
     * {slot, prizeName, type 0 nothing / 1 coupon / 2 points / 3 platform coins, value, weight}).
     * Points are added at once. Answers LotteryResultModel {lotteryResult: the slot,
     * lotteryResultType, prizeValue}.
     */
    static Reply startLottery(Call call, Store store) {
        synchronized (store) {
            if (remainingDraws(store, call.uid()) <= 0) {
                return Reply.failed("今天的抽奖机会已经用完了");
            }
            List<JSONObject> prizes = store.all("lotteryPrizes");
            int total = 0;
            for (JSONObject prize : prizes) {
                total += prize.getIntValue("weight");
            }
            if (total <= 0) {
                return Reply.failed("暂无奖品");
            }
            int pick = RANDOM.nextInt(total);
            JSONObject won = prizes.get(prizes.size() - 1);
            for (JSONObject prize : prizes) {
                pick -= prize.getIntValue("weight");
                if (pick < 0) {
                    won = prize;
                    break;
                }
            }
            JSONObject draw = new JSONObject(true);
            draw.put("uid", call.uid());
            draw.put("day", today());
            draw.put("prizeName", won.getString("prizeName"));
            draw.put("type", won.getIntValue("type"));
            draw.put("value", won.getIntValue("value"));
            draw.put("winningTime", System.currentTimeMillis());
            store.add("lotteryDraws", draw);
            // the prize goes straight to the account, as the wheel's rules say
            if (won.getIntValue("type") == 2) {
                addPoints(store, call.user, won.getIntValue("value"), "幸运大转盘");
            } else if (won.getIntValue("type") == 1) {
                // valid 3 days, as the wheel's rules say (its own end, over the coupon's)
                store.add("couponRecords", new JSONObject(true).fluentPut("couponId", won.getString("couponId"))
                        .fluentPut("uid", call.uid()).fluentPut("receiveTime", System.currentTimeMillis())
                        .fluentPut("limitTime", System.currentTimeMillis() + 3L * 24 * 3600 * 1000)
                        .fluentPut("isUsed", false));
            } else if (won.getIntValue("type") == 3) {
                WalletEndpoints.addCoins(store, call.user, won.getIntValue("value"), "幸运大转盘", "");
            }
            JSONObject data = new JSONObject(true);
            data.put("lotteryResult", won.getIntValue("slot"));
            data.put("lotteryResultType", won.getIntValue("type"));
            data.put("prizeValue", won.getIntValue("value"));
            return Reply.ok(data);
        }
    }

    /** getUserPrizeList: a page of the user's wins (PrizeItemParser {itemList: {prizeName, winningTime}}). */
    static Reply prizes(Call call, Store store) {
        List<JSONObject> wins = new ArrayList<>();
        for (JSONObject draw : store.where("lotteryDraws", byUser(call.uid()))) {
            if (draw.getIntValue("type") != 0) {
                wins.add(new JSONObject(true).fluentPut("prizeName", draw.getString("prizeName"))
                        .fluentPut("winningTime", draw.getLongValue("winningTime")));
            }
        }
        Collections.reverse(wins);
        return Reply.ok(itemPage(call, wins));
    }

    // ---- the shop -------------------------------------------------------------------------------------

    /** A commodity as CommodityModel, with how often it was exchanged. */
    static JSONObject commodity(Store store, JSONObject record) {
        JSONObject data = record.clone();
        data.put("exchangedTotalCount", store.where("pointsOrders",
                Collections.singletonMap("commodityId", record.getString("commodityId"))).size());
        return data;
    }

    /**
     * pointsMall: PointsShopModel {bannerList (the commodities marked banner), commodityKindList,
     * exchangeList (latest exchanges), itemList (each kind with its commodities)}.
     */
    static Reply pointsMall(Call call, Store store) {
        JSONArray banners = new JSONArray();
        for (JSONObject c : store.all("commodities")) {
            if (c.getBooleanValue("banner")) {
                banners.add(new JSONObject(true).fluentPut("commodityId", c.getString("commodityId"))
                        .fluentPut("imgPath", c.getString("commodityLogoPath")));
            }
        }
        JSONArray kinds = new JSONArray();
        JSONArray groups = new JSONArray();
        for (JSONObject kind : store.all("commodityKinds")) {
            kinds.add(kind.clone());
            JSONArray list = new JSONArray();
            for (JSONObject c : store.where("commodities", Collections.singletonMap("kindId", kind.getString("kindId")))) {
                list.add(commodity(store, c));
            }
            groups.add(new JSONObject(true).fluentPut("commodityKindId", kind.getString("kindId"))
                    .fluentPut("commodityKind", kind.getString("commodityKind")).fluentPut("commodityList", list));
        }
        JSONArray exchanges = new JSONArray();
        List<JSONObject> orders = new ArrayList<>(store.all("pointsOrders"));
        Collections.reverse(orders);
        for (JSONObject order : orders.subList(0, Math.min(10, orders.size()))) {
            JSONObject buyer = store.byId("users", order.getString("uid"));
            exchanges.add(new JSONObject(true).fluentPut("commodityId", order.getString("commodityId"))
                    .fluentPut("commodityName", order.getString("commodityName"))
                    .fluentPut("userNickname", buyer == null ? "" : buyer.getString("nickname"))
                    .fluentPut("userIcon", buyer == null ? "" : buyer.getString("usericon")));
        }
        JSONObject data = new JSONObject(true);
        data.put("bannerList", banners);
        data.put("commodityKindList", kinds);
        data.put("exchangeList", exchanges);
        data.put("itemList", groups);
        return Reply.ok(data);
    }

    /** commodityKind {commodityKindId (empty: all), pageSize, pageNumber}: CommodityListParser. */
    static Reply commodityKind(Call call, Store store) {
        String kindId = call.str("commodityKindId");
        List<JSONObject> records = kindId == null ? new ArrayList<>(store.all("commodities"))
                : store.where("commodities", Collections.singletonMap("kindId", kindId));
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject c : records) {
            views.add(commodity(store, c));
        }
        return Reply.ok(itemPage(call, views));
    }

    /**
     * commodityDetail {commodityId}: the commodity with the users who exchanged it and other
     * commodities of its kind; 501 when there is none.
     */
    static Reply commodityDetail(Call call, Store store) {
        JSONObject record = store.find("commodities", "commodityId", call.str("commodityId"));
        if (record == null) {
            return Reply.error(NO_COMMODITY, "这个礼品飞走了，看看其他的吧");
        }
        JSONObject data = commodity(store, record);
        JSONArray users = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject order : store.where("pointsOrders", Collections.singletonMap("commodityId", record.getString("commodityId")))) {
            JSONObject buyer = store.byId("users", order.getString("uid"));
            if (buyer != null && !seen.contains(buyer.getString("uid"))) {
                seen.add(buyer.getString("uid"));
                users.add(new JSONObject(true).fluentPut("userId", buyer.getString("uid"))
                        .fluentPut("nickname", buyer.getString("nickname")).fluentPut("userIcon", buyer.getString("usericon")));
            }
        }
        data.put("userExchangedList", users);
        if (call.uid() != null) {
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("uid", call.uid());
            mine.put("commodityId", record.getString("commodityId"));
            data.put("exchangedCount", store.where("pointsOrders", mine).size());
        }
        JSONArray others = new JSONArray();
        for (JSONObject c : store.where("commodities", Collections.singletonMap("kindId", record.getString("kindId")))) {
            if (!c.getString("commodityId").equals(record.getString("commodityId"))) {
                others.add(commodity(store, c));
            }
        }
        data.put("otherCommodityList", others);
        return Reply.ok(data);
    }

    /** getExchangedUserList {commodityId}: ZanListParser {resultList: users, itemTotal, pageNext}. */
    static Reply exchangedUsers(Call call, Store store) {
        List<JSONObject> users = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JSONObject order : store.where("pointsOrders", Collections.singletonMap("commodityId", call.str("commodityId")))) {
            JSONObject buyer = store.byId("users", order.getString("uid"));
            if (buyer != null && !seen.contains(buyer.getString("uid"))) {
                seen.add(buyer.getString("uid"));
                users.add(new JSONObject(true).fluentPut("userId", buyer.getString("uid"))
                        .fluentPut("nickname", buyer.getString("nickname")).fluentPut("userIcon", buyer.getString("usericon"))
                        .fluentPut("introduction", buyer.getString("introduce") == null ? "" : buyer.getString("introduce"))
                        .fluentPut("certification", buyer.getString("certification") == null ? "1" : buyer.getString("certification"))
                        .fluentPut("attentionState", call.uid() == null || !Accounts.follows(store, call.uid(), buyer.getString("uid")) ? "0"
                                : Accounts.follows(store, buyer.getString("uid"), call.uid()) ? "2" : "1"));
            }
        }
        JSONObject page = itemPage(call, users);
        JSONObject data = new JSONObject(true);
        data.put("resultList", page.getJSONArray("itemList"));
        data.put("itemTotal", page.getIntValue("itemTotal"));
        data.put("pageNext", page.getBooleanValue("pageNext"));
        return Reply.ok(data);
    }

    /** The user's delivery address (DeliveryAddressModel fields), empty when he has none. */
    static JSONObject address(Store store, String uid) {
        JSONObject saved = store.find("deliveryAddresses", "uid", uid);
        JSONObject data = new JSONObject(true);
        for (String field : new String[]{"name", "phone", "province", "city", "county", "addressDetail"}) {
            data.put(field, saved == null || saved.getString(field) == null ? "" : saved.getString(field));
        }
        return data;
    }

    /** Why the user cannot have the commodity now, or null. */
    static String refusal(JSONObject commodity, JSONObject user) {
        if (commodity.getIntValue("commodityStocks") <= 0) {
            return "嘤嘤嘤，被抢光了";
        }
        if (user.getIntValue("points") < commodity.getIntValue("commodityPointsValue")) {
            return "哎呀呀~积分不足，快快去完成任务吧！";
        }
        return null;
    }

    /**
     * checkPointsAndStocks {commodityId}: refused when stock or points are short; else the
     * commodity's deliveryType and tips with the user's saved address (DeliveryAddressModel).
     */
    static Reply checkPointsAndStocks(Call call, Store store) {
        JSONObject commodity = store.find("commodities", "commodityId", call.str("commodityId"));
        if (commodity == null) {
            return Reply.error(NO_COMMODITY, "这个礼品飞走了，看看其他的吧");
        }
        String refusal = refusal(commodity, call.user);
        if (refusal != null) {
            return Reply.failed(refusal);
        }
        JSONObject data = address(store, call.uid());
        data.put("deliveryType", commodity.getIntValue("deliveryType"));
        data.put("tips", commodity.getString("tips") == null ? "" : commodity.getString("tips"));
        return Reply.ok(data);
    }

    /** editDeliveryAddress {action 0 add, 1 edit, 2 delete, name, phone, province, city, county, addressDetail}. */
    static Reply editDeliveryAddress(Call call, Store store) {
        synchronized (store) {
            JSONObject saved = store.find("deliveryAddresses", "uid", call.uid());
            if (call.integer("action", 0) == 2) {
                if (saved != null) {
                    store.remove("deliveryAddresses", saved);
                }
                return Reply.ok();
            }
            if (call.str("name") == null || call.str("phone") == null || call.str("addressDetail") == null) {
                return Reply.failed("请填写完整的收货信息");
            }
            if (saved == null) {
                saved = store.add("deliveryAddresses", new JSONObject(true).fluentPut("uid", call.uid()));
            }
            for (String field : new String[]{"name", "phone", "province", "city", "county", "addressDetail"}) {
                saved.put(field, call.str(field) == null ? "" : call.str(field));
            }
            return Reply.ok();
        }
    }

    /**
     * exchangeCommodity {commodityId, rechargeAccount, rechargePhone}: refused when stock or
     * points are short, or a delivered commodity has no address; else takes the points and one of
     * the stock and keeps the order (with the address or the recharge account).
     */
    static Reply exchangeCommodity(Call call, Store store) {
        synchronized (store) {
            JSONObject commodity = store.find("commodities", "commodityId", call.str("commodityId"));
            if (commodity == null) {
                return Reply.error(NO_COMMODITY, "这个礼品飞走了，看看其他的吧");
            }
            String refusal = refusal(commodity, call.user);
            if (refusal != null) {
                return Reply.failed(refusal);
            }
            int type = commodity.getIntValue("deliveryType");
            JSONObject address = address(store, call.uid());
            // 4 is posted to the address, 2 recharges a phone number, 3 an account
            if (type == 4 && address.getString("addressDetail").isEmpty()) {
                return Reply.failed("请先填写收货地址");
            }
            if (type == 2 && call.str("rechargePhone") == null) {
                return Reply.failed("请填写充值手机号");
            }
            if (type == 3 && call.str("rechargeAccount") == null) {
                return Reply.failed("请填写充值账号");
            }
            commodity.put("commodityStocks", commodity.getIntValue("commodityStocks") - 1);
            long now = System.currentTimeMillis();
            JSONObject order = new JSONObject(true);
            order.put("orderNumber", "P" + now);
            order.put("uid", call.uid());
            for (String field : new String[]{"commodityId", "commodityName", "commodityLogoPath", "commodityPointsValue", "deliveryType"}) {
                order.put(field, commodity.get(field));
            }
            order.put("exchangedTime", now);
            order.put("orderStatus", 0);
            order.put("rechargeAccount", call.str("rechargeAccount") == null ? "" : call.str("rechargeAccount"));
            order.put("rechargePhone", call.str("rechargePhone") == null ? "" : call.str("rechargePhone"));
            if (type == 4) {
                order.putAll(address);
            }
            store.add("pointsOrders", order);
            addPoints(store, call.user, -commodity.getIntValue("commodityPointsValue"), "兑换：" + commodity.getString("commodityName"));
            return Reply.ok(new JSONObject(true).fluentPut("orderId", order.getString("orderId")));
        }
    }

    /** getExchangedRecord: a page of the user's orders, newest first (CommodityListParser). */
    static Reply exchangedRecord(Call call, Store store) {
        List<JSONObject> orders = new ArrayList<>(store.where("pointsOrders", byUser(call.uid())));
        Collections.reverse(orders);
        return Reply.ok(itemPage(call, orders));
    }

    /** getOrderDetail {orderId}: the user's order (CommodityModel). */
    static Reply orderDetail(Call call, Store store) {
        JSONObject order = store.byId("pointsOrders", call.str("orderId"));
        if (order == null || !call.uid().equals(order.getString("uid"))) {
            return Reply.failed("订单不存在");
        }
        return Reply.ok(order.clone());
    }
}
