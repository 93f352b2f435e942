// Stand-in for the app's server: group chat endpoints (groups, joining and leaving, members,
// details, announcements, group points, welfare coupons, customer service), and the chat service's
// accounts and groups kept in step with the store (the JMessage stand-in's ImStore, which the app's
// JMessageClient talks to directly).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.ImStore;

final class ChatEndpoints {

    /** The chat service's groups made from each store: store -> groupId -> group. */
    private static final Map<Store, Map<Long, GroupInfo>> IM_GROUPS = new WeakHashMap<>();

    private ChatEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // A log-in, registration, password or profile change brings the chat accounts in step (the
        // chat account of a user is his outUserId with his stored password and his nickname).
        for (String path : new String[]{"/app/user3rd/login", "/app/user3rd/qqLogin",
                "/app/auroraVerification/auroraOneClickLogin", "/app/user/regist", "/app/user3rd/registaccount",
                "/app/user/pwdupdate", "/app/user/userupdate"}) {
            Endpoints.Endpoint inner = t.get(path);
            if (inner != null) {
                t.put(path, syncing(inner));
            }
        }
        t.put("/app/im/group/myGroups", chat(ChatEndpoints::groups));
        t.put("/app/im/group/join", chat(Endpoints.auth(ChatEndpoints::join)));
        t.put("/app/im/group/exit", chat(Endpoints.auth(ChatEndpoints::exit)));
        t.put("/app/im/group/deleteMember", chat(Endpoints.auth(ChatEndpoints::deleteMembers)));
        t.put("/app/im/group/detail", chat(ChatEndpoints::detail));
        t.put("/app/im/group/updateNickname", chat(Endpoints.auth(ChatEndpoints::updateNickname)));
        t.put("/app/im/group/publishAnnouncement", chat(Endpoints.auth(ChatEndpoints::publishAnnouncement)));
        t.put("/app/im/group/announcementList", chat(ChatEndpoints::announcements));
        t.put("/app/im/score/top3", chat(ChatEndpoints::top3));
        t.put("/app/im/score/toplist", chat(ChatEndpoints::topList));
        t.put("/app/im/score/rule", chat(ChatEndpoints::rule));
        t.put("/app/im/score/list", chat(Endpoints.auth(ChatEndpoints::records)));
        t.put("/app/im/score/couponlist", chat(ChatEndpoints::coupons));
        t.put("/app/im/score/exchange", chat(Endpoints.auth(ChatEndpoints::exchange)));
        t.put("/app/im/csinfo", chat(ChatEndpoints::customerService));
    }

    private static Endpoints.Endpoint syncing(Endpoints.Endpoint inner) {
        return (call, store) -> {
            Reply reply = inner.handle(call, store);
            if (reply.code == Reply.OK) {
                syncIm(store);
            }
            return reply;
        };
    }

    private static Endpoints.Endpoint chat(Endpoints.Endpoint inner) {
        return (call, store) -> {
            syncIm(store);
            return inner.handle(call, store);
        };
    }

    // ---- the chat service in step with the store -----------------------------------------

    /** A user's chat account name: his outUserId (his uid when he has none). */
    static String imName(JSONObject user) {
        String out = user.getString("outUserId");
        return out == null || out.isEmpty() ? user.getString("uid") : out;
    }

    /**
     * Makes a chat account for each user and each customer service account (a changed password
     * ends the user's chat session, as the chat service does), and, once per store, the chat
     * groups with their owners and members.
     */
    static void syncIm(Store store) {
        synchronized (IM_GROUPS) {
            for (JSONObject user : store.all("users")) {
                account(imName(user), user.getString("password"), user.getString("nickname"), user.getString("uid"));
            }
            for (JSONObject cs : store.all("chatService")) {
                account(cs.getString("username"), cs.getString("password"), cs.getString("nickname"), "");
            }
            if (IM_GROUPS.containsKey(store)) {
                return;
            }
            Map<Long, GroupInfo> made = new HashMap<>();
            for (JSONObject group : store.all("chatGroups")) {
                JSONObject owner = store.byId("users", group.getString("ownerUid"));
                long groupId = group.getLongValue("groupId");
                GroupInfo info = ImStore.createGroup(groupId, group.getString("name"), group.getString("desc"), imName(owner));
                for (JSONObject member : membersOf(store, group.getString("groupId"))) {
                    JSONObject user = store.byId("users", member.getString("uid"));
                    if (user != null && !user.getString("uid").equals(group.getString("ownerUid"))) {
                        ImStore.addGroupMember(groupId, imName(user), member.getLongValue("joinTime"));
                    }
                }
                made.put(groupId, info);
            }
            IM_GROUPS.put(store, made);
        }
    }

    /** The password each chat account was last given here. */
    private static final Map<String, String> PASSWORDS = new HashMap<>();

    private static void account(String name, String password, String nickname, String uid) {
        String pwd = password == null ? "" : password;
        Map<String, String> extras = new HashMap<>();
        if (!uid.isEmpty()) {
            extras.put("userId", uid);
        }
        String last = PASSWORDS.put(name, pwd);
        ImStore.addUser(name, pwd, nickname, extras);
        if (last != null && !last.equals(pwd)) {
            ImStore.changePassword(name, pwd);
        }
    }

    private static GroupInfo imGroup(Store store, String groupId) {
        Map<Long, GroupInfo> groups = IM_GROUPS.get(store);
        try {
            return groups == null || groupId == null ? null : groups.get(Long.parseLong(groupId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The member's role in the chat group: owner, keeper, member, or null when not in it. */
    private static GroupMemberInfo.Type role(Store store, String groupId, JSONObject user) {
        GroupInfo group = imGroup(store, groupId);
        if (group == null || user == null) {
            return null;
        }
        GroupMemberInfo member = group.getGroupMember(imName(user), null);
        return member == null ? null : member.getType();
    }

    private static List<JSONObject> membersOf(Store store, String groupId) {
        return store.where("groupMembers", Collections.singletonMap("groupId", groupId));
    }

    private static JSONObject membership(Store store, String groupId, String uid) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("groupId", groupId);
        key.put("uid", uid);
        List<JSONObject> found = store.where("groupMembers", key);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- groups, joining, leaving, members --------------------------------------------------

    /**
     * myGroups: every group (SyGroupInfoParse) in the order of its index letter (baseIndexTag), with
     * the caller's membership as isJoin.
     */
    static Reply groups(Call call, Store store) {
        JSONArray items = new JSONArray();
        List<JSONObject> groups = new ArrayList<>(store.all("chatGroups"));
        Collections.sort(groups, Comparator.comparing((JSONObject g) -> String.valueOf(g.getString("baseIndexTag"))));
        for (JSONObject group : groups) {
            String groupId = group.getString("groupId");
            JSONObject item = new JSONObject(true);
            item.put("groupId", group.getLongValue("groupId"));
            item.put("name", group.getString("name"));
            item.put("baseIndexTag", group.getString("baseIndexTag"));
            item.put("avatar", group.getString("avatar"));
            item.put("desc", group.getString("desc"));
            item.put("createDate", group.getLongValue("createDate"));
            item.put("number", membersOf(store, groupId).size());
            item.put("isJoin", call.uid() != null && membership(store, groupId, call.uid()) != null);
            items.add(item);
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items).fluentPut("pageCurrent", 1)
                .fluentPut("pageTotal", 1).fluentPut("itemTotal", items.size()).fluentPut("pageNext", false));
    }

    /** join {groupId}: the caller becomes a member, here and in the chat group. */
    static Reply join(Call call, Store store) {
        String groupId = call.str("groupId");
        JSONObject group = store.find("chatGroups", "groupId", groupId);
        if (group == null) {
            return Reply.failed("群不存在");
        }
        if (membership(store, groupId, call.uid()) != null) {
            return Reply.failed("已在群中");
        }
        store.add("groupMembers", new JSONObject(true).fluentPut("groupId", groupId).fluentPut("uid", call.uid())
                .fluentPut("nickname", "").fluentPut("score", 0).fluentPut("sumScore", 0)
                .fluentPut("joinTime", System.currentTimeMillis()));
        ImStore.addGroupMember(group.getLongValue("groupId"), imName(call.user));
        return Reply.ok();
    }

    /** exit {groupId}: the caller leaves (the app then leaves the chat group); the owner cannot. */
    static Reply exit(Call call, Store store) {
        String groupId = call.str("groupId");
        JSONObject member = membership(store, groupId, call.uid());
        if (member == null) {
            return Reply.failed("不在群中");
        }
        if (role(store, groupId, call.user) == GroupMemberInfo.Type.group_owner) {
            return Reply.failed("群主不可退出");
        }
        store.remove("groupMembers", member);
        return Reply.ok();
    }

    /**
     * deleteMember {groupId, deleteUserId: uids joined by commas}: the owner removes anyone else,
     * a keeper only plain members (the app then removes them from the chat group).
     */
    static Reply deleteMembers(Call call, Store store) {
        String groupId = call.str("groupId");
        String ids = call.str("deleteUserId");
        GroupMemberInfo.Type mine = role(store, groupId, call.user);
        if (ids == null || mine == null) {
            return Reply.failed("参数错误");
        }
        List<JSONObject> removed = new ArrayList<>();
        for (String uid : ids.split(",")) {
            JSONObject member = membership(store, groupId, uid.trim());
            GroupMemberInfo.Type theirs = role(store, groupId, store.byId("users", uid.trim()));
            if (member == null) {
                return Reply.failed("成员不存在");
            }
            boolean allowed = mine == GroupMemberInfo.Type.group_owner ? theirs != GroupMemberInfo.Type.group_owner
                    : mine == GroupMemberInfo.Type.group_keeper && theirs == GroupMemberInfo.Type.group_member;
            if (!allowed) {
                return Reply.failed("没有权限");
            }
            removed.add(member);
        }
        for (JSONObject member : removed) {
            store.remove("groupMembers", member);
        }
        return Reply.ok();
    }

    /** A title for the points a member has gained: the highest "groupTitles" entry reached. */
    private static JSONObject titleOf(Store store, int sumScore) {
        JSONObject best = null;
        for (JSONObject title : store.all("groupTitles")) {
            if (title.getIntValue("min") <= sumScore && (best == null || title.getIntValue("min") > best.getIntValue("min"))) {
                best = title;
            }
        }
        return best;
    }

    /** detail {groupId}: GroupDetailModel, with each member's nickname, avatar and title. */
    static Reply detail(Call call, Store store) {
        String groupId = call.str("groupId");
        JSONObject group = store.find("chatGroups", "groupId", groupId);
        if (group == null) {
            return Reply.failed("群不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("groupId", group.getLongValue("groupId"));
        data.put("groupName", group.getString("name"));
        data.put("groupAvatar", group.getString("avatar"));
        data.put("groupDesc", group.getString("desc"));
        data.put("groupRule", group.getString("groupRule"));
        data.put("gameId", group.getString("gameId"));
        JSONArray members = new JSONArray();
        for (JSONObject member : membersOf(store, groupId)) {
            JSONObject user = store.byId("users", member.getString("uid"));
            if (user == null) {
                continue;
            }
            JSONObject title = titleOf(store, member.getIntValue("sumScore"));
            JSONObject item = new JSONObject(true);
            String nickname = member.getString("nickname");
            item.put("id", user.getString("uid"));
            item.put("outUserId", imName(user));
            item.put("nickname", nickname == null || nickname.isEmpty() ? user.getString("nickname") : nickname);
            item.put("iconPath", user.getString("usericon"));
            item.put("activePoints", member.getIntValue("sumScore"));
            item.put("activeTitle", title == null ? "" : title.getString("title"));
            item.put("color", title == null ? "" : title.getString("color"));
            members.add(item);
            if (user.getString("uid").equals(call.uid())) {
                data.put("nickName", item.getString("nickname"));
                data.put("activePoints", item.getIntValue("activePoints"));
                data.put("activeTitle", item.getString("activeTitle"));
                data.put("color", item.getString("color"));
            }
        }
        data.put("jgGroupMemberList", members);
        return Reply.ok(data);
    }

    /** updateNickname {groupId, nickname}: the caller's nickname in the group; answers {outUserId}. */
    static Reply updateNickname(Call call, Store store) {
        JSONObject member = membership(store, call.str("groupId"), call.uid());
        String nickname = call.str("nickname");
        if (member == null || nickname == null) {
            return Reply.failed("参数错误");
        }
        member.put("nickname", nickname);
        return Reply.ok(new JSONObject(true).fluentPut("outUserId", imName(call.user)));
    }

    // ---- announcements ---------------------------------------------------------------------

    /** publishAnnouncement {groupId, title, content, top}: by the owner or a keeper. */
    static Reply publishAnnouncement(Call call, Store store) {
        String groupId = call.str("groupId");
        GroupMemberInfo.Type mine = role(store, groupId, call.user);
        if (mine == null || mine == GroupMemberInfo.Type.group_member) {
            return Reply.failed("只有群主和管理员可以发布公告");
        }
        String title = call.str("title", "text");
        String content = call.str("content");
        if (title == null || content == null) {
            return Reply.failed("标题和内容不能为空");
        }
        JSONObject record = store.add("announcements", new JSONObject(true).fluentPut("groupId", groupId)
                .fluentPut("title", title).fluentPut("content", content).fluentPut("isTop", "1".equals(call.str("top")))
                .fluentPut("uid", call.uid()).fluentPut("createDate", System.currentTimeMillis()));
        return Reply.ok(new JSONObject(true).fluentPut("id", record.getString("id")));
    }

    /** announcementList {groupId}: AnnouncementParse, pinned first, then the newest first. */
    static Reply announcements(Call call, Store store) {
        List<JSONObject> list = new ArrayList<>(store.where("announcements",
                Collections.singletonMap("groupId", call.str("groupId"))));
        Collections.sort(list, Comparator.comparing((JSONObject a) -> !a.getBooleanValue("isTop"))
                .thenComparing(a -> -a.getLongValue("createDate")));
        JSONObject page = Endpoints.page(call, store, "announcements", "itemList", list);
        return Reply.ok(parsePage(page));
    }

    /** The generic page with the names the app's *Parse classes read. */
    private static JSONObject parsePage(JSONObject page) {
        int number = page.getIntValue("pageNumber");
        int total = page.getIntValue("pageTotal");
        return page.fluentPut("pageCurrent", number).fluentPut("itemTotal", page.getIntValue("total"))
                .fluentPut("pageNext", number < total);
    }

    // ---- group points ------------------------------------------------------------------------

    private static List<JSONObject> ranked(Store store, String groupId) {
        List<JSONObject> members = new ArrayList<>(membersOf(store, groupId));
        Collections.sort(members, (a, b) -> b.getIntValue("sumScore") - a.getIntValue("sumScore"));
        return members;
    }

    private static JSONObject topItem(Store store, JSONObject member, int ranking) {
        JSONObject user = store.byId("users", member.getString("uid"));
        String nickname = member.getString("nickname");
        return new JSONObject(true)
                .fluentPut("nickName", nickname == null || nickname.isEmpty() ? user.getString("nickname") : nickname)
                .fluentPut("uicon", user.getString("usericon"))
                .fluentPut("score", member.getIntValue("sumScore"))
                .fluentPut("ranking", ranking);
    }

    /** PointsTopModel: the given ranking rows with the caller's points, total and place (0: none). */
    private static JSONObject pointsTop(Call call, Store store, String groupId, List<JSONObject> ranked, JSONArray items) {
        JSONObject data = new JSONObject(true).fluentPut("itemList", items);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getString("uid").equals(call.uid())) {
                data.put("myScore", ranked.get(i).getIntValue("score"));
                data.put("mySumScore", ranked.get(i).getIntValue("sumScore"));
                data.put("myRanking", i + 1);
            }
        }
        return data;
    }

    /** top3 {groupId}: the first three of the ranking and the caller's points. */
    static Reply top3(Call call, Store store) {
        String groupId = call.str("groupId");
        List<JSONObject> ranked = ranked(store, groupId);
        JSONArray items = new JSONArray();
        for (int i = 0; i < Math.min(3, ranked.size()); i++) {
            items.add(topItem(store, ranked.get(i), i + 1));
        }
        return Reply.ok(pointsTop(call, store, groupId, ranked, items));
    }

    /** toplist {groupId, pageIndex, pageSize}: a page of the ranking and the caller's points. */
    static Reply topList(Call call, Store store) {
        String groupId = call.str("groupId");
        List<JSONObject> ranked = ranked(store, groupId);
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int from = Math.min(ranked.size(), (Math.max(1, call.integer("pageIndex", 1)) - 1) * pageSize);
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(ranked.size(), from + pageSize); i++) {
            items.add(topItem(store, ranked.get(i), i + 1));
        }
        return Reply.ok(pointsTop(call, store, groupId, ranked, items));
    }

    /** rule {groupId}: {rule}. */
    static Reply rule(Call call, Store store) {
        JSONObject group = store.find("chatGroups", "groupId", call.str("groupId"));
        return group == null ? Reply.failed("群不存在") : Reply.ok(new JSONObject().fluentPut("rule", group.getString("scoreRule")));
    }

    /** list {groupId, pageIndex, pageSize}: the caller's point records in the group, newest first. */
    static Reply records(Call call, Store store) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("groupId", call.str("groupId"));
        key.put("uid", call.uid());
        List<JSONObject> records = new ArrayList<>(store.where("groupScoreRecords", key));
        Collections.sort(records, (a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        JSONObject page = Endpoints.page(call, store, "groupScoreRecords", "itemList", records);
        JSONArray items = page.getJSONArray("itemList");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("createDate", format.format(new Date(item.getLongValue("time"))));
        }
        return Reply.ok(page);
    }

    // ---- welfare coupons ---------------------------------------------------------------------

    private static boolean exchanged(Store store, String couponId, String uid) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("couponId", couponId);
        key.put("uid", uid);
        return uid != null && !store.where("groupCouponExchanges", key).isEmpty();
    }

    /** couponlist {groupId, pageIndex, pageSize}: ExchangeCouponModel, status = exchanged by the caller. */
    static Reply coupons(Call call, Store store) {
        List<JSONObject> coupons = store.where("groupCoupons", Collections.singletonMap("groupId", call.str("groupId")));
        JSONObject page = Endpoints.page(call, store, "groupCoupons", "itemList", coupons);
        JSONArray items = page.getJSONArray("itemList");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            int total = Math.max(1, item.getIntValue("total"));
            item.put("leftPercentage", item.getIntValue("stock") * 100 / total + "%");
            item.put("status", exchanged(store, item.getString("couponId"), call.uid()));
        }
        return Reply.ok(page);
    }

    /**
     * exchange {groupId, couponId}: a member with enough points, who has not taken this coupon yet,
     * takes one while stock lasts; his points go down by its score and the record shows it.
     */
    static Reply exchange(Call call, Store store) {
        String groupId = call.str("groupId");
        JSONObject coupon = store.byId("groupCoupons", call.str("couponId"));
        JSONObject member = membership(store, groupId, call.uid());
        if (coupon == null || !coupon.getString("groupId").equals(groupId)) {
            return Reply.failed("福利不存在");
        }
        if (member == null) {
            return Reply.failed("请先加入该群");
        }
        if (exchanged(store, coupon.getString("couponId"), call.uid())) {
            return Reply.failed("已兑换");
        }
        if (coupon.getIntValue("stock") <= 0) {
            return Reply.failed("已抢完");
        }
        int score = coupon.getIntValue("score");
        if (member.getIntValue("score") < score) {
            return Reply.failed("活跃分不足");
        }
        member.put("score", member.getIntValue("score") - score);
        coupon.put("stock", coupon.getIntValue("stock") - 1);
        store.add("groupCouponExchanges", new JSONObject(true).fluentPut("couponId", coupon.getString("couponId"))
                .fluentPut("groupId", groupId).fluentPut("uid", call.uid()).fluentPut("time", System.currentTimeMillis()));
        store.add("groupScoreRecords", new JSONObject(true).fluentPut("groupId", groupId).fluentPut("uid", call.uid())
                .fluentPut("action", "兑换" + coupon.getString("amount") + "元券").fluentPut("score", -score)
                .fluentPut("time", System.currentTimeMillis()));
        List<JSONObject> ranked = ranked(store, groupId);
        return Reply.ok(pointsTop(call, store, groupId, ranked, new JSONArray()));
    }

    /** csinfo: the customer service chat account {username, nickname} (the first one). */
    static Reply customerService(Call call, Store store) {
        List<JSONObject> all = store.all("chatService");
        if (all.isEmpty()) {
            return Reply.failed("客服暂不在线");
        }
        return Reply.ok(new JSONObject(true).fluentPut("username", all.get(0).getString("username"))
                .fluentPut("nickname", all.get(0).getString("nickname")));
    }
}
