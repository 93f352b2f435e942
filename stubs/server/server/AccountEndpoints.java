// Stand-in for the app's server: account and user-centre endpoints (bindings, pay password,
// customer service, feedback, invitations, notices, a user's page and lists, booked games,
// collected articles, rebates and their applications) over the "users", "smsCodes",
// "customerServices", "feedbacks", "invitations", "invitationCampaigns", "notices",
// "gameComments", "playRecords", "rebates", "rebateApplies", "gameSubAccounts" and
// "subAccountCharges" collections of the store, and the relations "follows", "reservations" and
// "informCollections".
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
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

        // Notices (MessageApi, GameUserApi): "notices" of the logged-in user by msgType
        t.put("/app/notification/getMsgNotReadAmount", Endpoints.auth(AccountEndpoints::unreadNotices));
        t.put("/app/notification/getMsgList", Endpoints.auth(AccountEndpoints::notices));
        t.put("/app/game3rd/msgDelete", Endpoints.auth(AccountEndpoints::deleteNotices));
        // People (GameUserApi): a user's page, fans and follows, activity, comments, played games
        Endpoints.Endpoint page = t.get("/app/game3rd/personalInformation");
        if (page != null) {
            t.put("/app/game3rd/personalInformation", withTotals(page));
        }
        t.put("/app/game3rd/myFands", AccountEndpoints::fans);
        t.put("/app/game3rd/myFollower", AccountEndpoints::followed);
        t.put("/app/game3rd/myDynamic", AccountEndpoints::dynamics);
        t.put("/app/game3rd/userGameComment", AccountEndpoints::comments);
        t.put("/app/user/playgame", Endpoints.auth(AccountEndpoints::playedGames));
        t.put("/app/game3rd/playgame3", AccountEndpoints::playedGames);
        t.put("/app/user/upload", Endpoints.auth(AccountEndpoints::uploadAvatar));

        // Mine (GameUserApi): booked games, collected articles
        t.put("/app/game3rd/myGamesOfConcern", Endpoints.auth(AccountEndpoints::bookedGames));
        t.put("/app/gameFour/onlineGame", Endpoints.auth(AccountEndpoints::onlineGames));
        t.put("/app/game3rd/unsubscribe", Endpoints.auth(AccountEndpoints::unbook));
        t.put("/app/game3rd/myCollection", Endpoints.auth(AccountEndpoints::collections));
        t.put("/app/game3rd/myCollectionDelete", Endpoints.auth(AccountEndpoints::deleteCollections));
        // Rebates (WelfareRequester): the user's rebate applications, "rebateApplies"
        t.put("/app/rebate/findRebate", Endpoints.auth(AccountEndpoints::rebateApplies));
        t.put("/app/rebate/cancelRebateApply", Endpoints.auth(AccountEndpoints::cancelRebateApply));
        t.put("/app/rebate/deleteRebateApply", Endpoints.auth(AccountEndpoints::deleteRebateApply));
        t.put("/app/rebate/getGameRebateDetails", AccountEndpoints::rebateDetail);
        t.put("/app/rebate/queryRebateConditions", Endpoints.auth(AccountEndpoints::rebateConditions));
        t.put("/app/rebate/addReateOrder", Endpoints.auth(AccountEndpoints::applyRebate));

        // Following someone tells him so.
        Endpoints.Endpoint follow = t.get("/app/game3rd/attentionUser");
        if (follow != null) {
            t.put("/app/game3rd/attentionUser", noticeFollow(follow));
        }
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
                JSONObject proof = isEmpty(oldPhone) ? null : store.byId("smsCodes", call.str("securitCode"));
                if (!isEmpty(oldPhone) && (proof == null || !oldPhone.equals(proof.getString("phone"))
                        || !proof.getBooleanValue("checked") || proof.getBooleanValue("used"))) {
                    return Reply.failed("请先验证原手机号");
                }
                if (!useCode(store, name, call.str("sCode"))) {
                    return Reply.failed("验证码错误");
                }
                // the old phone's proof is spent by the change it allowed
                if (proof != null) {
                    proof.put("used", true);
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

    /** paypwdcheck {payPwd}: whether it is the logged-in user's pay password; a wrong one is 502. */
    static Reply checkPayPassword(Call call, Store store) {
        String current = call.user.getString("payPassword");
        if (isEmpty(current)) {
            return Reply.failed("未设置支付密码");
        }
        return current.equals(call.str("payPwd")) ? Reply.ok() : Reply.error(502, "支付密码错误");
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
     * feedback (multipart) {msg, file*}: keeps the text and the pictures' names as a row of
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
        java.util.List<String> images = new java.util.ArrayList<>();
        for (JSONObject file : Multipart.files(call, "file")) {
            images.add(file.getString("fileName"));
        }
        row.put("image", String.join(",", images));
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

    // ---- notices --------------------------------------------------------------------------------

    /** getMsgNotReadAmount: {type0 ... type4}, the unread notices of each kind. */
    static Reply unreadNotices(Call call, Store store) {
        int[] counts = new int[5];
        for (JSONObject notice : store.where("notices", Collections.singletonMap("uid", call.uid()))) {
            int type = notice.getIntValue("msgType");
            if (type >= 0 && type < counts.length && !notice.getBooleanValue("read")) {
                counts[type]++;
            }
        }
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < counts.length; i++) {
            data.put("type" + i, counts[i]);
        }
        return Reply.ok(data);
    }

    /**
     * getMsgList {msgType, pageNumber, pageSize}: the user's notices of that kind, newest first,
     * as {itemList, pageNext}; the page sent becomes read.
     */
    static Reply notices(Call call, Store store) {
        List<JSONObject> own = store.where("notices", kind(call));
        Collections.reverse(own);
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(own.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(own.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject notice : own.subList(from, to)) {
            JSONObject item = notice.clone();
            // the owner's "uid" stays out: the app reads "uId", who acted, without regard to case
            item.remove("uid");
            item.put("msgId", notice.getString("id"));
            items.add(item);
            notice.put("read", true);
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items).fluentPut("pageNext", to < own.size()));
    }

    /** msgDelete {msgType, msgId: "1,2,..."}: removes those of the user's notices of that kind. */
    static Reply deleteNotices(Call call, Store store) {
        String ids = call.str("msgId");
        if (ids == null) {
            return Reply.failed("请选择要删除的消息");
        }
        List<String> wanted = java.util.Arrays.asList(ids.split(","));
        for (JSONObject notice : store.where("notices", kind(call))) {
            if (wanted.contains(notice.getString("id"))) {
                store.remove("notices", notice);
            }
        }
        return Reply.ok();
    }

    private static Map<String, Object> kind(Call call) {
        Map<String, Object> key = new java.util.LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("msgType", call.integer("msgType", 0));
        return key;
    }

    /** Wraps the follow action: the one followed gets a follow notice (msgType 1). */
    private static Endpoints.Endpoint noticeFollow(final Endpoints.Endpoint follow) {
        return (call, store) -> {
            boolean first = call.uid() == null || call.str("userId") == null
                    || !Accounts.follows(store, call.uid(), call.str("userId"));
            Reply reply = follow.handle(call, store);
            if (first && reply.code == Reply.OK) {
                notice(call, store, call.str("userId"), 1, new JSONObject());
            }
            return reply;
        };
    }

    /** A notice of the kind (0 a like, 1 a follow, 2 a comment) from the user to the one he acted on; none to himself. */
    static void notice(Call call, Store store, String author, int msgType, JSONObject fields) {
        if (author == null || author.equals(call.uid())) {
            return;
        }
        JSONObject notice = new JSONObject(true);
        notice.put("uid", author);
        notice.put("msgType", msgType);
        notice.put("read", false);
        notice.put("date", System.currentTimeMillis());
        notice.put("uId", call.uid());
        notice.put("nickname", call.user.getString("nickname"));
        notice.put("icon", call.user.getString("usericon"));
        notice.put("certification", call.user.getString("certification"));
        notice.putAll(fields);
        store.add("notices", notice);
    }

    // ---- people ---------------------------------------------------------------------------------

    /** The user a list is about: the userId sent, else the logged-in one (null when neither). */
    private static String subject(Call call) {
        return call.str("userId") != null ? call.str("userId") : call.uid();
    }

    /** Wraps the public page: how much the user has done of each kind. */
    private static Endpoints.Endpoint withTotals(final Endpoints.Endpoint page) {
        return (call, store) -> {
            Reply reply = page.handle(call, store);
            if (reply.code == Reply.OK && reply.data instanceof JSONObject) {
                JSONObject data = (JSONObject) reply.data;
                Map<String, Object> own = Collections.singletonMap("uid", data.getString("uid"));
                data.put("myTotalPlayedGame", store.where("playRecords", own).size());
                data.put("myTotalComment", store.where("gameComments", own).size());
                data.put("myTotalGoods", TradeEndpoints.userGoodsCount(store, data.getString("uid")));
                data.put("myTotalPost", store.where("communityPosts", own).size());
            }
            return reply;
        };
    }

    /** myFands {userId?}: those who follow the user, each with the viewer's follow state. */
    static Reply fans(Call call, Store store) {
        return people(call, store, "targetId", "uid");
    }

    /** myFollower {userId?}: those the user follows, each with the viewer's follow state. */
    static Reply followed(Call call, Store store) {
        return people(call, store, "uid", "targetId");
    }

    private static Reply people(Call call, Store store, String ownField, String otherField) {
        String uid = subject(call);
        if (uid == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        List<JSONObject> links = store.where("follows", Collections.singletonMap(ownField, uid));
        Collections.reverse(links);
        JSONArray people = new JSONArray();
        for (JSONObject link : links) {
            JSONObject user = store.byId("users", link.getString(otherField));
            if (user == null) {
                continue;
            }
            String id = user.getString("uid");
            JSONObject item = new JSONObject(true);
            item.put("userId", id);
            item.put("nickname", user.getString("nickname"));
            item.put("userIcon", user.getString("usericon"));
            item.put("introduction", user.getString("introduce"));
            item.put("certification", user.getString("certification") == null ? "1" : user.getString("certification"));
            String viewer = call.uid();
            int state = 0;
            if (viewer != null && !viewer.equals(id) && Accounts.follows(store, viewer, id)) {
                state = Accounts.follows(store, id, viewer) ? 2 : 1;
            }
            item.put("attentionState", String.valueOf(state));
            people.add(item);
        }
        JSONObject data = paged(call, people, "resultList");
        return Reply.ok(data);
    }

    /** myDynamic {userId?}: what the user did (MyDynamicModel's categories), from its records, newest first. */
    static Reply dynamics(Call call, Store store) {
        String uid = subject(call);
        if (uid == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Map<String, Object> mine = Collections.singletonMap("uid", uid);
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject r : store.where("playRecords", mine)) {
            own.add(dynamic("0", r.getLongValue("time"), r, "gameId"));
        }
        for (JSONObject r : store.where("giftCodes", mine)) {
            JSONObject gift = store.find("gifts", "giftId", r.getString("giftId"));
            if (gift != null) {
                own.add(dynamic("1", r.getLongValue("takeTime"), gift, "gameId", "giftId", "giftName", "giftDetail"));
            }
        }
        for (JSONObject r : store.where("gameComments", mine)) {
            own.add(dynamic("2", r.getLongValue("publishTime"), r, "gameId", "commentId", "content")
                    .fluentPut("stars", r.getString("starNum")));
        }
        for (JSONObject inform : store.where("informations", mine)) {
            own.add(dynamic("3", inform.getLongValue("publishDate"), inform, "informId", "kind", "title", "videoPath",
                    "videoIcon", "videoSize", "videoDuration", "coverPicturePath"));
        }
        // goods put on sale or sold, and goods bought
        List<JSONObject> goods = store.where("tradeGoods", mine);
        goods.addAll(store.where("tradeGoods", Collections.singletonMap("soldTo", uid)));
        for (JSONObject r : goods) {
            boolean sold = r.getIntValue("status") == TradeEndpoints.SOLD;
            if (sold || r.getIntValue("status") == TradeEndpoints.ON_SALE) {
                own.add(TradeEndpoints.goodsView(store, r, uid).fluentPut("password", "").fluentPut("category", "5")
                        .fluentPut("publishDate", r.getLongValue(sold ? "payTime" : "onSaleTime")));
            }
        }
        for (JSONObject r : store.where("reservations", mine)) {
            // a game out is followed there, a coming one booked
            JSONObject game = store.byId("games", r.getString("targetId"));
            if (game != null && HomeEndpoints.reservable(game)) {
                own.add(dynamic("6", r.getLongValue("createTime"), r).fluentPut("gameId", r.getString("targetId")));
            }
        }
        for (JSONObject r : store.where("couponRecords", mine)) {
            JSONObject coupon = store.byId("coupons", r.getString("couponId"));
            if (coupon != null) {
                own.add(dynamic("7", r.getLongValue("receiveTime"), WelfareEndpoints.coupon(coupon, r),
                        "gameId", "couponId", "couponName", "limitTime"));
            }
        }
        for (JSONObject r : store.where("pointsOrders", mine)) {
            own.add(dynamic("8", r.getLongValue("exchangedTime"), r, "commodityId", "commodityName")
                    .fluentPut("pointsValue", r.getIntValue("commodityPointsValue"))
                    .fluentPut("gameIcon", r.getString("commodityLogoPath")));
        }
        for (JSONObject r : store.where("communityPosts", mine)) {
            JSONArray images = CommunityEndpoints.imagesOf(r.getString("content"));
            String cover = r.getBooleanValue("video") ? r.getString("videoCover") : images.isEmpty() ? "" : images.getString(0);
            own.add(dynamic("9", r.getLongValue("publishTime"), r, "postId", "moduleId", "video")
                    .fluentPut("postTitle", r.getString("title")).fluentPut("postImg", cover));
        }
        own.sort((a, b) -> Long.compare(b.getLongValue("publishDate"), a.getLongValue("publishDate")));
        JSONArray items = new JSONArray();
        for (JSONObject dynamic : own) {
            JSONObject item = dynamic.clone();
            JSONObject game = store.byId("games", dynamic.getString("gameId"));
            if (game != null) {
                item.put("gameName", game.getString("gameName"));
                item.put("gameIcon", game.getString("gameIcon"));
                item.put("gameDescShort", game.getString("gameDescShort"));
                item.put("gameDiscount", game.getString("gameDiscount"));
            }
            items.add(item);
        }
        return Reply.ok(paged(call, items, "itemList"));
    }

    /** An entry of the category and date with the record's named fields. */
    private static JSONObject dynamic(String category, long date, JSONObject record, String... fields) {
        JSONObject item = new JSONObject(true).fluentPut("category", category).fluentPut("publishDate", date);
        for (String field : fields) {
            item.put(field, record.get(field));
        }
        return item;
    }

    /** userGameComment {userId?}: the user's "gameComments", newest first, with their games. */
    static Reply comments(Call call, Store store) {
        String uid = subject(call);
        if (uid == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        List<JSONObject> own = store.where("gameComments", Collections.singletonMap("uid", uid));
        own.sort((a, b) -> Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime")));
        JSONArray items = new JSONArray();
        for (JSONObject comment : own) {
            JSONObject item = new JSONObject(true);
            String commentId = comment.getString("commentId");
            item.put("commentId", commentId);
            item.put("gameId", comment.getString("gameId"));
            JSONObject game = store.byId("games", comment.getString("gameId"));
            item.put("gameName", game == null ? "" : game.getString("gameName"));
            item.put("iconPath", game == null ? "" : game.getString("gameIcon"));
            item.put("content", comment.getString("content"));
            item.put("starNum", comment.getString("starNum") == null ? "0" : comment.getString("starNum"));
            item.put("publishTime", comment.getLongValue("publishTime"));
            item.put("isGreate", comment.getString("isGreate") == null ? "1" : comment.getString("isGreate"));
            item.put("greateCommLevel", comment.getIntValue("greateCommLevel"));
            item.put("totalLike", store.where("gameCommentLikes", Collections.singletonMap("targetId", commentId)).size());
            item.put("liked", call.uid() != null
                    && !store.where("gameCommentLikes", HomeEndpoints.relation(call.uid(), commentId)).isEmpty());
            item.put("totalReplys", String.valueOf(
                    store.where("gameCommentReplies", Collections.singletonMap("commentId", commentId)).size()));
            items.add(item);
        }
        return Reply.ok(paged(call, items, "itemList"));
    }

    /** playgame / playgame3 {userId?}: the games of the user's "playRecords", last played first. */
    static Reply playedGames(Call call, Store store) {
        String uid = subject(call);
        if (uid == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        List<JSONObject> records = store.where("playRecords", Collections.singletonMap("uid", uid));
        Collections.reverse(records);
        JSONArray games = new JSONArray();
        for (JSONObject record : records) {
            JSONObject game = store.byId("games", record.getString("gameId"));
            if (game != null) {
                games.add(HomeEndpoints.game(call, store, HomeEndpoints.withFeatures(store, game)));
            }
        }
        return Reply.ok(paged(call, games, "itemList"));
    }

    /**
     * upload (multipart) {action: "0" the avatar, file}: the picture becomes the user's avatar;
     * answers its address as filefullpath.
     */
    static Reply uploadAvatar(Call call, Store store) {
        Object file = call.params.get("file");
        if (!(file instanceof JSONObject) || ((JSONObject) file).getIntValue("size") == 0) {
            return Reply.failed("请选择图片");
        }
        if (!"0".equals(call.str("action"))) {
            return Reply.failed("参数错误");
        }
        String url = "http://media.example/Uploads/avatar/" + call.uid() + "_" + System.currentTimeMillis()
                + "_" + ((JSONObject) file).getString("fileName");
        call.user.put("usericon", url);
        return Reply.ok(new JSONObject(true).fluentPut("filefullpath", url));
    }

    // ---- mine ---------------------------------------------------------------------------------------

    /** Whether a game is out: a coming one (reservable) is not. */
    private static boolean online(JSONObject game) {
        return !HomeEndpoints.reservable(game);
    }

    private static List<JSONObject> booked(Call call, Store store) {
        List<JSONObject> games = new java.util.ArrayList<>();
        for (JSONObject link : store.where("reservations", Collections.singletonMap("uid", call.uid()))) {
            JSONObject game = HomeEndpoints.gameById(store, link.getString("targetId"));
            if (game != null) {
                games.add(game);
            }
        }
        return games;
    }

    /**
     * myGamesOfConcern: the games the user booked, those still to come as itemList (paged) and
     * the first five that are out as onlineGames.
     */
    static Reply bookedGames(Call call, Store store) {
        JSONArray coming = new JSONArray();
        JSONArray out = new JSONArray();
        for (JSONObject game : booked(call, store)) {
            if (online(game)) {
                if (out.size() < 5) {
                    out.add(HomeEndpoints.game(call, store, game));
                }
            } else {
                coming.add(HomeEndpoints.game(call, store, game));
            }
        }
        JSONObject data = paged(call, coming, "itemList");
        data.put("onlineGames", out);
        return Reply.ok(data);
    }

    /** onlineGame: the games the user booked that are out, paged. */
    static Reply onlineGames(Call call, Store store) {
        JSONArray out = new JSONArray();
        for (JSONObject game : booked(call, store)) {
            if (online(game)) {
                out.add(HomeEndpoints.game(call, store, game));
            }
        }
        return Reply.ok(paged(call, out, "itemList"));
    }

    /** unsubscribe {gameId}: the user no longer books that game. */
    static Reply unbook(Call call, Store store) {
        Map<String, Object> key = new java.util.LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("targetId", call.str("gameId"));
        List<JSONObject> links = store.where("reservations", key);
        if (links.isEmpty()) {
            return Reply.failed("未预约该游戏");
        }
        for (JSONObject link : links) {
            store.remove("reservations", link);
        }
        return Reply.ok();
    }

    /** myCollection: the articles ("informations") the user collected ("informCollections"), last collected first. */
    static Reply collections(Call call, Store store) {
        List<JSONObject> links = store.where("informCollections", Collections.singletonMap("uid", call.uid()));
        Collections.reverse(links);
        JSONArray items = new JSONArray();
        for (JSONObject link : links) {
            JSONObject article = store.find("informations", "informId", link.getString("targetId"));
            if (article != null) {
                items.add(article.clone());
            }
        }
        return Reply.ok(paged(call, items, "itemList"));
    }

    /** myCollectionDelete {informIdList: "3,7,"}: the user no longer collects those. */
    static Reply deleteCollections(Call call, Store store) {
        String ids = call.str("informIdList");
        if (ids == null) {
            return Reply.failed("请选择要删除的收藏");
        }
        List<String> wanted = java.util.Arrays.asList(ids.split(","));
        for (JSONObject link : store.where("informCollections", Collections.singletonMap("uid", call.uid()))) {
            if (wanted.contains(link.getString("targetId"))) {
                store.remove("informCollections", link);
            }
        }
        return Reply.ok();
    }

    // ---- rebates ----------------------------------------------------------------------------

    /**
     * findRebate {status?}: the user's rebate applications (RebateModel), newest first: status 0
     * asks for those not issued yet (0 waiting, 1 and 2 in hand), 3 for the issued, 4 for the
     * failed (4 and 5); without it, all. The counts of those three kinds go with them.
     */
    static Reply rebateApplies(Call call, Store store) {
        Integer wanted = call.str("status") == null ? null : rebateKind(call.integer("status", 0));
        int[] counts = new int[3];
        JSONArray items = new JSONArray();
        for (JSONObject apply : store.where("rebateApplies", Collections.singletonMap("uid", call.uid()))) {
            Integer kind = rebateKind(apply.getIntValue("status"));
            if (kind != null) {
                counts[kind]++;
            }
            if (wanted == null || wanted.equals(kind)) {
                items.add(0, apply.clone());
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("itemList", items);
        data.put("notIssueCount", counts[0]);
        data.put("issuedCount", counts[1]);
        data.put("issueFailCount", counts[2]);
        return Reply.ok(data);
    }

    /** 0 not issued, 1 issued, 2 failed; null for a cancelled application. */
    private static Integer rebateKind(int status) {
        if (status <= 2) {
            return 0;
        }
        if (status == 3) {
            return 1;
        }
        return status <= 5 ? 2 : null;
    }

    /** cancelRebateApply {id}: an application still waiting (status 0) is cancelled (6). */
    static Reply cancelRebateApply(Call call, Store store) {
        JSONObject apply = ownRebateApply(call, store);
        if (apply == null) {
            return Reply.failed("申请不存在");
        }
        if (apply.getIntValue("status") != 0) {
            return Reply.failed("该申请已在处理，不能取消");
        }
        apply.put("status", 6);
        return Reply.ok();
    }

    /** deleteRebateApply {id}: a cancelled application (status 6) is deleted. */
    static Reply deleteRebateApply(Call call, Store store) {
        JSONObject apply = ownRebateApply(call, store);
        if (apply == null) {
            return Reply.failed("申请不存在");
        }
        if (apply.getIntValue("status") != 6) {
            return Reply.failed("只能删除已取消的申请");
        }
        store.remove("rebateApplies", apply);
        return Reply.ok();
    }

    /** getGameRebateDetails {rebateId}: the rebate of "rebates" (RebateModel). */
    static Reply rebateDetail(Call call, Store store) {
        JSONObject rebate = store.find("rebates", "rebateId", call.str("rebateId"));
        return rebate == null ? Reply.failed("活动不存在") : Reply.ok(rebateView(rebate));
    }

    /** A rebate as RebateModel reads it: the charge it asks for (its money) as maxMoney. */
    static JSONObject rebateView(JSONObject rebate) {
        return rebate.clone().fluentPut("maxMoney", rebate.getIntValue("money"));
    }

    /**
     * queryRebateConditions {gameId, rebateId, action, sonId?, startDate?}: action 0 lists the
     * user's small accounts in the game ("gameSubAccounts") as roles to choose; action 1 answers
     * for one of them what it has charged towards the rebate (rebateCharge: txNumber, maxMoney)
     * and whether that reaches the rebate's money while no application of it for the rebate (for
     * a daily one, for that day) stands (isApply).
     */
    static Reply rebateConditions(Call call, Store store) {
        if (call.integer("action", 0) == 0) {
            JSONArray roles = new JSONArray();
            for (JSONObject son : store.where("gameSubAccounts", Collections.singletonMap("uid", call.uid()))) {
                if (son.getString("gameId").equals(call.str("gameId"))) {
                    roles.add(new JSONObject(true).fluentPut("sonId", son.getString("sonId"))
                            .fluentPut("roleId", son.getString("sonId")).fluentPut("roleName", son.getString("sonNickname"))
                            .fluentPut("serverName", son.getString("serverName") == null ? "" : son.getString("serverName")));
                }
            }
            return Reply.ok(new JSONObject(true).fluentPut("itemList", roles));
        }
        JSONObject rebate = store.find("rebates", "rebateId", call.str("rebateId"));
        JSONObject son = store.byId("gameSubAccounts", call.str("sonId"));
        if (rebate == null || son == null || !call.uid().equals(son.getString("uid"))) {
            return Reply.failed("活动或小号不存在");
        }
        JSONObject charged = rebateCharge(call, store, rebate, son);
        JSONObject data = new JSONObject(true);
        data.put("txNumber", charged.getString("txNumber"));
        data.put("maxMoney", charged.getIntValue("money"));
        data.put("isApply", charged.getIntValue("money") >= rebate.getIntValue("money")
                && standingRebateApply(call, store, rebate, son) == null);
        return Reply.ok(data);
    }

    /**
     * addReateOrder {gameId, rebateId, sonId, roleName, serverName, giftId, startDate}:
     * the application of a small account whose charges reach the rebate's money (rebateCharge),
     * once per rebate (for a daily one, once per day), waiting (status 0) in "rebateApplies",
     * as the record's page reads it: role and server, the charge's order number and money, the
     * picked day (for type 2 the rebate's period) and the chosen gifts' descriptions.
     */
    static Reply applyRebate(Call call, Store store) {
        JSONObject rebate = store.find("rebates", "rebateId", call.str("rebateId"));
        JSONObject son = store.byId("gameSubAccounts", call.str("sonId"));
        if (rebate == null || son == null || !call.uid().equals(son.getString("uid"))) {
            return Reply.failed("活动或小号不存在");
        }
        if (standingRebateApply(call, store, rebate, son) != null) {
            return Reply.failed("该小号已申请过此活动");
        }
        JSONObject charged = rebateCharge(call, store, rebate, son);
        if (charged.getIntValue("money") < rebate.getIntValue("money")) {
            return Reply.failed("未满足要求，请选择其它角色或日期");
        }
        JSONObject apply = new JSONObject(true);
        apply.put("uid", call.uid());
        apply.put("rebateId", rebate.getString("rebateId"));
        apply.put("gameId", rebate.getString("gameId"));
        apply.put("gameName", rebate.getString("gameName"));
        apply.put("gameIcon", rebate.getString("gameIcon"));
        apply.put("title", rebate.getString("title"));
        apply.put("type", rebate.getIntValue("type"));
        apply.put("sonId", son.getString("sonId"));
        apply.put("nickname", call.str("roleName"));
        apply.put("txService", call.str("serverName"));
        apply.put("giftId", call.str("giftId"));
        apply.put("startDate", call.str("startDate"));
        boolean period = rebate.getIntValue("type") == 2;
        apply.put("startTime", period ? rebate.getLongValue("startTime") : call.params.getLongValue("startDate"));
        apply.put("endTime", period ? rebate.getLongValue("endTime") : call.params.getLongValue("startDate"));
        apply.put("orderId", charged.getString("txNumber"));
        apply.put("money", charged.getIntValue("money"));
        List<String> picked = java.util.Arrays.asList(call.str("giftId").split(","));
        StringBuilder gifts = new StringBuilder();
        for (int i = 0; i < rebate.getJSONArray("giftList").size(); i++) {
            JSONObject gift = rebate.getJSONArray("giftList").getJSONObject(i);
            if (picked.contains(gift.getString("giftId"))) {
                gifts.append(gifts.length() == 0 ? "" : "\n").append(gift.getString("giftDesc"));
            }
        }
        apply.put("giftContent", gifts.toString());
        apply.put("status", 0);
        apply.put("createTime", System.currentTimeMillis());
        store.add("rebateApplies", apply);
        return Reply.ok();
    }

    /**
     * What the small account charged towards the rebate, as {txNumber, money}, from its charges
     * ("subAccountCharges") within the rebate's period (startTime to endTime): for type 0 (single
     * charge) the first charge that reaches the rebate's money ("" and 0 when none does), for
     * type 1 (daily total) the sum of those on the local day of the call's startDate, for type 2
     * (total) the sum of all of them.
     */
    private static JSONObject rebateCharge(Call call, Store store, JSONObject rebate, JSONObject son) {
        int type = rebate.getIntValue("type");
        long day = dayOf(call.params.getLongValue("startDate"));
        JSONObject charged = new JSONObject(true).fluentPut("txNumber", "").fluentPut("money", 0);
        for (JSONObject charge : store.where("subAccountCharges", Collections.singletonMap("sonId", son.getString("sonId")))) {
            long time = charge.getLongValue("time");
            int money = charge.getIntValue("money");
            if (time < rebate.getLongValue("startTime") || time > rebate.getLongValue("endTime")
                    || type == 1 && dayOf(time) != day) {
                continue;
            }
            if (type != 0) {
                charged.put("money", charged.getIntValue("money") + money);
            } else if (money >= rebate.getIntValue("money")) {
                return charged.fluentPut("txNumber", charge.getString("txNumber")).fluentPut("money", money);
            }
        }
        return charged;
    }

    /**
     * The small account's application for the rebate that is not cancelled, or null; for a daily
     * rebate (type 1), only one for the local day of the call's startDate.
     */
    private static JSONObject standingRebateApply(Call call, Store store, JSONObject rebate, JSONObject son) {
        long day = dayOf(call.params.getLongValue("startDate"));
        for (JSONObject apply : store.where("rebateApplies", Collections.singletonMap("uid", call.uid()))) {
            if (rebate.getString("rebateId").equals(apply.getString("rebateId"))
                    && son.getString("sonId").equals(apply.getString("sonId")) && apply.getIntValue("status") != 6
                    && (rebate.getIntValue("type") != 1 || dayOf(apply.getLongValue("startDate")) == day)) {
                return apply;
            }
        }
        return null;
    }

    /** The local midnight starting the day of this time. */
    private static long dayOf(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static JSONObject ownRebateApply(Call call, Store store) {
        JSONObject apply = store.byId("rebateApplies", call.str("id"));
        return apply != null && call.uid().equals(apply.getString("uid")) ? apply : null;
    }

    /** A page of items as {listKey: [...], itemTotal, pageTotal, pageCurrent, pageNext}. */
    private static JSONObject paged(Call call, JSONArray all, String listKey) {
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(all.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        JSONObject data = new JSONObject(true);
        data.put(listKey, new JSONArray(all.subList(from, to)));
        data.put("itemTotal", all.size());
        data.put("pageTotal", (all.size() + pageSize - 1) / pageSize);
        data.put("pageCurrent", pageNumber);
        data.put("pageNext", to < all.size());
        return data;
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
