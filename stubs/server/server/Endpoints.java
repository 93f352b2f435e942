// Stand-in for the app's server: the table of paths it serves (only the path counts: every host
// the app names is pointed at the stand-in), over a few generic operations on the store (relate,
// record, page) and the specific actions of Accounts.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Endpoints {

    interface Endpoint {
        Reply handle(Call call, Store store) throws Exception;
    }

    private Endpoints() {
    }

    static Map<String, Endpoint> table() {
        Map<String, Endpoint> t = new LinkedHashMap<>();

        // Accounts (app: app.account.AccountManager, GameUserApi)
        t.put("/app/user3rd/getrandomaccount", Accounts::randomAccount);
        t.put("/app/user/verifycode", Accounts::sendCode);
        t.put("/app/user/commonSMSCode", Accounts::sendCommonCode);
        t.put("/app/user/commonCheckSMSCode", Accounts::checkCommonCode);
        t.put("/app/user/checksmscode", Accounts::checkCode);
        t.put("/app/user/regist", Accounts::registerPhone);
        t.put("/app/user3rd/registaccount", Accounts::registerAccount);
        t.put("/app/user3rd/login", Accounts::login);
        t.put("/app/user3rd/qqLogin", Accounts::qqLogin);
        t.put("/app/auroraVerification/auroraOneClickLogin", Accounts::tokenLogin);
        t.put("/app/user3rd/logout", Accounts::logout);
        t.put("/app/user/pwdupdate", Accounts::changePassword);
        t.put("/app/user/userupdate", auth(Accounts::updateProfile));
        t.put("/app/user/balance", auth(Accounts::balance));
        t.put("/app/user/userAuthentication", auth(Accounts::authenticate));
        t.put("/app/user/getUserAuthenticationInfo", auth(Accounts::authenticationInfo));
        t.put("/app/game3rd/personalInformation", Accounts::personalInformation);
        t.put("/app/game3rd/attentionUser", auth(Accounts::follow));
        t.put("/app/game3rd/unsubscribeUsers", auth(Accounts::unfollow));

        // Accounts (H5 game SDK: cn.sy233.sdk.usercenter.controller.UserController)
        t.put("/sdk/user3rd/getrandomaccount", Accounts::randomAccount);
        t.put("/sdk/user/verifycode", Accounts::sendCode);
        t.put("/sdk/user3rd/registphone", Accounts::registerPhone);
        t.put("/sdk/user3rd/registaccount", Accounts::registerAccount);
        t.put("/sdk/user3rd/login", Accounts::login);
        t.put("/sdk/user3rd/auroraOneClickLogin", Accounts::tokenLogin);

        // Versions: the app's own (AppInfoFetcher), installed games' (DataManager)
        t.put("/app/version/checkAppVersion", Endpoints::checkAppVersion);
        t.put("/app/game/checkversion", Endpoints::checkVersion);

        // Reports and host names (analytics.ReportManager, domainip.DomainIpResolver)
        t.put("/app/rpt/device", Endpoints::registerDevice);
        t.put("/app/rpt/launch", record("launch", "opens"));
        t.put("/app/rpt/stays", record("stays", "activitys"));
        t.put("/app/rpt/events", record("events", "events"));
        t.put("/app/rpt/errors", record("errors", "errors"));
        t.put("/app/gameFour/getIpByDomain", Endpoints::ipByDomain);

        ChatEndpoints.register(t);
        AccountEndpoints.register(t);
        HomeEndpoints.register(t);
        CommunityEndpoints.register(t);
        DetailEndpoints.register(t);
        SdkEndpoints.register(t);
        TradeEndpoints.register(t);
        PointsEndpoints.register(t);
        WelfareEndpoints.register(t);
        WalletEndpoints.register(t);
        StartEndpoints.register(t);
        return t;
    }

    // ---- generic operations ---------------------------------------------------------------

    /** Answers 401 (the client then logs in again and repeats) unless the token names a session. */
    static Endpoint auth(Endpoint inner) {
        return (call, store) -> call.user == null
                ? Reply.error(Reply.NOT_LOGGED_IN, "请先登录") : inner.handle(call, store);
    }

    /**
     * Follow, like, collect, reserve: the relation {uid, targetId} of the logged-in user to the
     * target sent in targetParam is set (on true), removed (on false) or flipped (on null).
     * Answers {state: 1 or 0, count: how many relate to that target}.
     */
    static Endpoint relate(String relation, String targetParam, Boolean on) {
        return auth((call, store) -> {
            String target = call.str(targetParam);
            if (target == null) {
                return Reply.failed("参数错误");
            }
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("uid", call.uid());
            key.put("targetId", target);
            List<JSONObject> existing = store.where(relation, key);
            boolean set = on != null ? on : existing.isEmpty();
            if (set && existing.isEmpty()) {
                JSONObject record = new JSONObject(true);
                record.putAll(key);
                record.put("createTime", System.currentTimeMillis());
                store.add(relation, record);
            } else if (!set) {
                for (JSONObject record : existing) {
                    store.remove(relation, record);
                }
            }
            int count = store.where(relation, Collections.singletonMap("targetId", target)).size();
            return Reply.ok(new JSONObject(true).fluentPut("state", set ? 1 : 0).fluentPut("count", count));
        });
    }

    /**
     * Keeps each entry of the array parameter as a row of "reports": {kind, uuid, uid, ...entry}.
     */
    static Endpoint record(String kind, String arrayParam) {
        return (call, store) -> {
            Object sent = call.params.get(arrayParam);
            JSONArray entries = sent instanceof JSONArray ? (JSONArray) sent
                    : sent == null ? new JSONArray() : JSON.parseArray(String.valueOf(sent));
            for (int i = 0; i < entries.size(); i++) {
                JSONObject row = new JSONObject(true);
                row.put("kind", kind);
                row.put("uuid", call.deviceId);
                row.put("uid", call.uid());
                row.putAll(entries.getJSONObject(i));
                store.add("reports", row);
            }
            return Reply.ok();
        };
    }

    /**
     * A page of records by pageNumber (from 1) and pageSize: {listKey: [...], pageNumber, pageSize,
     * total, pageTotal}.
     */
    static JSONObject page(Call call, Store store, String collection, String listKey, List<JSONObject> records) {
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        // the group points pages send pageIndex
        int pageNumber = Math.max(1, call.integer("pageNumber", call.integer("pageIndex", 1)));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject record : records.subList(from, to)) {
            items.add(view(store, collection, record));
        }
        JSONObject data = new JSONObject(true);
        data.put(listKey, items);
        data.put("pageNumber", pageNumber);
        data.put("pageSize", pageSize);
        data.put("total", records.size());
        data.put("pageTotal", (records.size() + pageSize - 1) / pageSize);
        return data;
    }

    /** What leaves the server of a record: users only as their public profile, others as a copy. */
    static JSONObject view(Store store, String collection, JSONObject record) {
        if ("users".equals(collection)) {
            return Accounts.publicProfile(store, record);
        }
        return record.clone();
    }

    // ---- specific actions -----------------------------------------------------------------

    /** rpt/device: keeps the device's details under its uuid (the User-Agent), new or again. */
    static Reply registerDevice(Call call, Store store) {
        if (call.deviceId == null || call.deviceId.isEmpty()) {
            return Reply.failed("缺少设备标识");
        }
        JSONObject device = store.byId("devices", call.deviceId);
        if (device == null) {
            device = store.add("devices", new JSONObject(true).fluentPut("uuid", call.deviceId));
        }
        device.putAll(call.params);
        device.put("time", System.currentTimeMillis());
        return Reply.ok();
    }

    /** getIpByDomain {domainUrl}: every host the app names lives at the stand-in's own address. */
    static Reply ipByDomain(Call call, Store store) {
        String domain = call.str("domainUrl");
        if (domain == null) {
            return Reply.failed("参数错误");
        }
        String ip = call.serverAddress.substring(call.serverAddress.indexOf("://") + 3);
        return Reply.ok(new JSONObject(true).fluentPut("IP", ip).fluentPut("domainUrl", domain));
    }

    /**
     * checkAppVersion {version: the app's versionCode, platform, channelId}: the newest of the
     * platform's "appVersions" when it is newer than the app's (VersionModel: versionNo,
     * versionDesc, forceUpdate, downloadUrl), else a failure: the app takes success as "update".
     */
    static Reply checkAppVersion(Call call, Store store) {
        int current = call.integer("version", 0);
        String platform = call.str("platform");
        JSONObject newest = null;
        for (JSONObject version : store.all("appVersions")) {
            if (platform != null && !platform.equals(version.getString("platform"))) {
                continue;
            }
            if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                newest = version;
            }
        }
        if (newest == null || newest.getIntValue("versionCode") <= current) {
            return Reply.failed("已是最新版本");
        }
        // forceUpdate when a version between the app's and the newest one was marked so.
        boolean force = false;
        for (JSONObject version : store.all("appVersions")) {
            if (version.getIntValue("versionCode") > current && version.getBooleanValue("forceUpdate")
                    && (platform == null || platform.equals(version.getString("platform")))) {
                force = true;
            }
        }
        JSONObject data = view(store, "appVersions", newest);
        data.put("forceUpdate", force);
        return Reply.ok(data);
    }

    /**
     * checkversion {games: [{packageName, versionCode}]}: the stored games among them that have
     * a higher versionCode, as {games: [...]}.
     */
    static Reply checkVersion(Call call, Store store) {
        Object sent = call.params.get("games");
        JSONArray installed = sent instanceof JSONArray ? (JSONArray) sent
                : sent == null ? new JSONArray() : JSON.parseArray(String.valueOf(sent));
        JSONArray newer = new JSONArray();
        for (int i = 0; i < installed.size(); i++) {
            JSONObject game = installed.getJSONObject(i);
            JSONObject stored = store.find("games", "gamePackage", game.getString("packageName"));
            if (stored != null && stored.getIntValue("versionCode") > game.getIntValue("versionCode")) {
                newer.add(view(store, "games", stored));
            }
        }
        return Reply.ok(new JSONObject().fluentPut("games", newer));
    }
}
