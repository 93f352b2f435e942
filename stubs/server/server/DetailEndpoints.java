// Stand-in for the app's server: game detail, comments and downloads endpoints (the game page, its
// comments with replies and likes, who plays or reserved a game, following a game, and the package
// files the downloads fetch).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DetailEndpoints {

    private DetailEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Game page (DataManager.loadGameDetail / loadBookingDetail -> GameInfo)
        t.put("/app/game/game", DetailEndpoints::gameDetail);
        t.put("/app/gameFour/bookingGameDetails", DetailEndpoints::gameDetail);
        // Following a game (ServerApiClient.attentionGames; unfollowing is /app/game3rd/unsubscribe)
        t.put("/app/game3rd/attentionGames", DetailEndpoints::followGame);
        // Who plays / reserved the game (AccountManager.getUsrPlayList -> UsrPlayParser)
        t.put("/app/game3rd/getUserList", DetailEndpoints::players);
        t.put("/app/gameFour/getUserReservationGames", DetailEndpoints::reservers);

        // Comments (app.account.GameService, PublishApi)
        t.put("/app/game3rd/getGameComment", DetailEndpoints::comments);
        t.put("/app/game3rd/checkIfPublish", Endpoints.auth(DetailEndpoints::checkIfPublish));
        t.put("/app/game3rd/publishGameComment", Endpoints.auth(DetailEndpoints::publishComment));
        t.put("/app/game3rd/getCommentReply", DetailEndpoints::commentDetail);
        t.put("/app/game3rd/publishCommentReply", Endpoints.auth(DetailEndpoints::publishReply));
        t.put("/app/game3rd/deleteCommentOrReply", Endpoints.auth(DetailEndpoints::deleteCommentOrReply));
        t.put("/app/game3rd/getUserLikeList", DetailEndpoints::likers);
        // getUserLike likes news items too (HomeEndpoints); a comment or reply like sends userIdLiked.
        final Endpoints.Endpoint likeOther = t.get("/app/game3rd/getUserLike");
        t.put("/app/game3rd/getUserLike", (call, store) -> call.params.containsKey("userIdLiked") || likeOther == null
                ? Endpoints.auth(DetailEndpoints::likeCommentOrReply).handle(call, store)
                : likeOther.handle(call, store));

        // Package files: games' downloadUrl and the app's own versions (DownloadThread, NewVersionActivity)
        t.put("/apk/", DetailEndpoints::packageFile);
        // H5 games' pages (H5GameActivity, and DataManager's download of an H5 game)
        t.put("/games/", DetailEndpoints::h5GamePage);
    }

    // ---- the game page --------------------------------------------------------------------------

    /**
     * game / bookingGameDetails {gameId}: the game (GameInfo) with whether the user follows it,
     * the players shown on the page, related games, gifts, coupons, servers and the number of
     * comments.
     */
    static Reply gameDetail(Call call, Store store) {
        String gameId = call.str("gameId");
        JSONObject record = HomeEndpoints.gameById(store, gameId);
        if (record == null) {
            return Reply.failed("该游戏已下架或不存在");
        }
        JSONObject game = HomeEndpoints.game(call, store, record);
        game.put("followState", call.uid() != null
                && !store.where("reservations", HomeEndpoints.relation(call.uid(), gameId)).isEmpty());
        JSONArray players = new JSONArray();
        for (JSONObject user : playerUsers(store, gameId)) {
            if (players.size() < 4) {
                players.add(new JSONObject(true).fluentPut("userId", user.getString("uid"))
                        .fluentPut("nickname", user.getString("nickname"))
                        .fluentPut("userIcon", user.getString("usericon"))
                        .fluentPut("certification", "0".equals(user.getString("certification"))));
            }
        }
        game.put("usrPlayList", players);
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject other : HomeEndpoints.gamesWhere(store, g -> !gameId.equals(g.getString("gameId"))
                && record.getString("gameType") != null && record.getString("gameType").equals(g.getString("gameType")))) {
            related.add(other);
        }
        game.put("relatedGameList", HomeEndpoints.games(call, store, related));
        // the coming game's page reads them as gamesList
        game.put("gamesList", game.get("relatedGameList"));
        game.put("giftAmount", store.where("gifts", Collections.singletonMap("gameId", gameId)).size());
        game.put("couponAmount", store.where("coupons", Collections.singletonMap("gameId", gameId)).size());
        game.put("rebateAmount", store.where("rebates", Collections.singletonMap("gameId", gameId)).size());
        game.put("transactionAmount", TradeEndpoints.onSaleCount(store, gameId));
        game.put("communityAmount", record.getString("moduleId") == null ? 0
                : CommunityEndpoints.postCount(store, record.getString("moduleId")));
        game.put("services", store.where("gameServers", Collections.singletonMap("gameId", gameId)));
        game.put("commentAmount", store.where("gameComments", Collections.singletonMap("gameId", gameId)).size());
        // the link that sharing the game sends
        game.put("shareUrl", "http://app.example/static/game/" + gameId + ".html");
        game.put("informItemList", HomeEndpoints.gameInformations(call, store, gameId));
        // the game's tags (GameInfo.tagList, a JSON text of GameTag) and its chat group (SyGroupInfo)
        JSONArray tags = new JSONArray();
        for (JSONObject link : store.where("gameTagLinks", Collections.singletonMap("gameId", gameId))) {
            JSONObject tag = store.find("gameTags", "tagId", link.getString("tagId"));
            if (tag != null) {
                tags.add(new JSONObject(true).fluentPut("tagId", tag.getString("tagId"))
                        .fluentPut("tagName", tag.getString("tagName"))
                        .fluentPut("tagType", tag.getIntValue("tagType")));
            }
        }
        game.put("tagList", tags.toJSONString());
        for (JSONObject group : store.where("chatGroups", Collections.singletonMap("gameId", gameId))) {
            List<JSONObject> members = store.where("groupMembers",
                    Collections.singletonMap("groupId", group.getString("groupId")));
            boolean joined = false;
            for (JSONObject member : members) {
                joined |= call.uid() != null && call.uid().equals(member.getString("uid"));
            }
            game.put("groupChat", new JSONObject(true).fluentPut("groupId", group.getLongValue("groupId"))
                    .fluentPut("name", group.getString("name")).fluentPut("avatar", group.getString("avatar"))
                    .fluentPut("desc", group.getString("desc")).fluentPut("number", members.size())
                    .fluentPut("createDate", group.getLongValue("createDate")).fluentPut("isJoin", joined));
        }
        return Reply.ok(game);
    }

    /** attentionGames {gameId}: the user follows the game (kept with his booked games). */
    static Reply followGame(Call call, Store store) throws Exception {
        if (store.byId("games", call.str("gameId")) == null) {
            return Reply.failed("该游戏已下架或不存在");
        }
        return Endpoints.relate("reservations", "gameId", true).handle(call, store);
    }

    private static List<JSONObject> playerUsers(Store store, String gameId) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject player : store.where("gamePlayers", Collections.singletonMap("gameId", gameId))) {
            JSONObject user = store.byId("users", player.getString("uid"));
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** getUserList {gameId, pageSize, pageNumber}: the users who play the game (UsrPlayParser). */
    static Reply players(Call call, Store store) {
        return Reply.ok(userPage(call, store, playerUsers(store, call.str("gameId")), "usrPlayList"));
    }

    /** getUserReservationGames {gameId, pageSize, pageNumber}: the users who reserved it. */
    static Reply reservers(Call call, Store store) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject link : store.where("reservations", Collections.singletonMap("targetId", call.str("gameId")))) {
            JSONObject user = store.byId("users", link.getString("uid"));
            if (user != null) {
                users.add(user);
            }
        }
        return Reply.ok(userPage(call, store, users, "usrPlayList"));
    }

    /** A page of users as ZanListModel, with the caller's follow state: {listKey, itemTotal, pageNext}. */
    private static JSONObject userPage(Call call, Store store, List<JSONObject> users, String listKey) {
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(users.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(users.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject user : users.subList(from, to)) {
            String uid = user.getString("uid");
            String state = "0";
            if (call.uid() != null && Accounts.follows(store, call.uid(), uid)) {
                state = Accounts.follows(store, uid, call.uid()) ? "2" : "1";
            }
            items.add(new JSONObject(true).fluentPut("userId", uid)
                    .fluentPut("nickname", user.getString("nickname"))
                    .fluentPut("userIcon", user.getString("usericon"))
                    .fluentPut("introduction", user.getString("introduce"))
                    .fluentPut("certification", user.getString("certification"))
                    .fluentPut("attentionState", state));
        }
        JSONObject data = new JSONObject(true);
        data.put(listKey, items);
        data.put("itemTotal", users.size());
        data.put("pageCurrent", pageNumber);
        data.put("pageTotal", (users.size() + pageSize - 1) / pageSize);
        data.put("pageNext", to < users.size());
        return data;
    }

    // ---- comments -------------------------------------------------------------------------------

    /** Featured comments (isGreate "0") first, then the newest. */
    private static final Comparator<JSONObject> COMMENT_ORDER = (a, b) -> {
        boolean featuredA = "0".equals(a.getString("isGreate"));
        boolean featuredB = "0".equals(b.getString("isGreate"));
        if (featuredA != featuredB) {
            return featuredA ? -1 : 1;
        }
        return Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime"));
    };

    /**
     * getGameComment {gameId, pageSize, pageNumber}: a page of the game's comments
     * (CommentParser) with the score summary: totalComments, commentScore (out of 10) and the
     * number of comments of each star count.
     */
    static Reply comments(Call call, Store store) {
        String gameId = call.str("gameId");
        List<JSONObject> all = store.where("gameComments", Collections.singletonMap("gameId", gameId));
        Collections.sort(all, COMMENT_ORDER);
        int[] stars = new int[6];
        int sum = 0;
        for (JSONObject comment : all) {
            int star = Math.max(1, Math.min(5, comment.getIntValue("starNum")));
            stars[star]++;
            sum += star;
        }
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(all.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject comment : all.subList(from, to)) {
            items.add(commentView(call, store, comment, true));
        }
        JSONObject data = new JSONObject(true);
        data.put("gameCommentReplyList", items);
        data.put("totalComments", all.size());
        data.put("commentScore", all.isEmpty() ? 0 : Math.round(sum * 20f / all.size()) / 10f);
        for (int i = 1; i <= 5; i++) {
            data.put("star" + i, stars[i]);
        }
        data.put("pageNext", to < all.size());
        return Reply.ok(data);
    }

    /** A comment as the app reads it (CommentModel, or the head of ReplyCommentParser). */
    private static JSONObject commentView(Call call, Store store, JSONObject comment, boolean firstReply) {
        String commentId = comment.getString("commentId");
        JSONObject view = new JSONObject(true);
        view.put("commentId", commentId);
        view.put("gameId", comment.getString("gameId"));
        putUser(view, store, comment.getString("uid"), "userId", "nickname", "userIcon");
        view.put("content", comment.getString("content"));
        view.put("starNum", String.valueOf(comment.getIntValue("starNum")));
        view.put("publishTime", comment.getLongValue("publishTime"));
        view.put("isGreate", comment.getString("isGreate") == null ? "1" : comment.getString("isGreate"));
        view.put("greateCommLevel", comment.getIntValue("greateCommLevel"));
        view.put("imgList", comment.get("imgList") == null ? new JSONArray() : comment.get("imgList"));
        List<JSONObject> likes = store.where("gameCommentLikes", Collections.singletonMap("targetId", commentId));
        view.put("totalLike", likes.size());
        view.put("isLiked", call.uid() != null
                && !store.where("gameCommentLikes", HomeEndpoints.relation(call.uid(), commentId)).isEmpty());
        List<JSONObject> replies = replies(store, commentId);
        view.put("totalReplys", String.valueOf(replies.size()));
        if (firstReply) {
            JSONArray replyList = new JSONArray();
            if (!replies.isEmpty()) {
                replyList.add(replyView(call, store, replies.get(0)));
            }
            view.put("replyList", replyList);
        }
        return view;
    }

    private static List<JSONObject> replies(Store store, String commentId) {
        List<JSONObject> replies = store.where("gameCommentReplies", Collections.singletonMap("commentId", commentId));
        Collections.sort(replies, (a, b) -> Long.compare(a.getLongValue("publishDate"), b.getLongValue("publishDate")));
        return replies;
    }

    /** A reply as ReplyCommentModel / ReplyModel read it. */
    private static JSONObject replyView(Call call, Store store, JSONObject reply) {
        String replyId = reply.getString("replyId");
        JSONObject view = new JSONObject(true);
        view.put("replyId", replyId);
        putUser(view, store, reply.getString("uid"), "userIdSend", "userNickSend", "userIcon");
        view.put("userIdReceive", reply.getString("userIdReceive"));
        JSONObject receiver = store.byId("users", reply.getString("userIdReceive"));
        view.put("userNickReceive", receiver == null ? reply.getString("userNameReceive") : receiver.getString("nickname"));
        view.put("replyContent", reply.getString("content"));
        view.put("toReceiveContent", reply.getString("toReceiveContent"));
        view.put("publishDate", reply.getLongValue("publishDate"));
        view.put("totalLike", store.where("gameReplyLikes", Collections.singletonMap("targetId", replyId)).size());
        view.put("isReplyLiked", call.uid() != null
                && !store.where("gameReplyLikes", HomeEndpoints.relation(call.uid(), replyId)).isEmpty());
        return view;
    }

    static void putUser(JSONObject view, Store store, String uid, String idKey, String nameKey, String iconKey) {
        JSONObject user = store.byId("users", uid);
        view.put(idKey, uid);
        view.put(nameKey, user == null ? "" : user.getString("nickname"));
        view.put(iconKey, user == null ? "" : user.getString("usericon"));
        view.put("certification", user == null || user.getString("certification") == null ? "1" : user.getString("certification"));
    }

    /**
     * checkIfPublish {gameId}: the user's comment on the game, to edit (PublishOrgModel: isFirst
     * and isGreate 1 when he has one that is not featured), or isFirst 0.
     */
    static Reply checkIfPublish(Call call, Store store) {
        String gameId = call.str("gameId");
        if (store.byId("games", gameId) == null) {
            return Reply.failed("该游戏已下架或不存在");
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("gameId", gameId);
        key.put("uid", call.uid());
        List<JSONObject> own = store.where("gameComments", key);
        JSONObject data = new JSONObject(true);
        if (own.isEmpty()) {
            data.put("isFirst", 0);
            data.put("isGreate", 0);
        } else {
            JSONObject comment = own.get(0);
            for (JSONObject each : own) {
                if (!"0".equals(each.getString("isGreate"))) {
                    comment = each;
                    break;
                }
            }
            boolean featured = "0".equals(comment.getString("isGreate"));
            data.put("isFirst", 1);
            data.put("isGreate", featured ? 0 : 1);
            data.put("commentId", comment.getString("commentId"));
            data.put("content", comment.getString("content"));
            data.put("starNum", String.valueOf(comment.getIntValue("starNum")));
            data.put("imgList", comment.get("imgList") == null ? new JSONArray() : comment.get("imgList"));
        }
        data.put("isForbidden", "0");
        return Reply.ok(data);
    }

    /**
     * publishGameComment (multipart) {gameId, content, stars, commentId?, pictures}: a new comment
     * of the user, or his comment commentId changed; answers its id.
     */
    static Reply publishComment(Call call, Store store) {
        String gameId = call.str("gameId");
        String content = call.str("content");
        int stars = call.integer("stars", 0);
        if (store.byId("games", gameId) == null) {
            return Reply.failed("该游戏已下架或不存在");
        }
        if (content == null || content.length() < 5 || stars < 1 || stars > 5) {
            return Reply.failed("评论内容为5-1000字，并需评星");
        }
        JSONArray images = new JSONArray();
        for (Map.Entry<String, Object> entry : call.params.entrySet()) {
            if (entry.getValue() instanceof JSONObject && ((JSONObject) entry.getValue()).containsKey("fileName")) {
                images.add("http://media.example/Uploads/comment/" + ((JSONObject) entry.getValue()).getString("fileName"));
            }
        }
        JSONObject comment = null;
        String commentId = call.str("commentId");
        if (commentId != null) {
            comment = store.byId("gameComments", commentId);
            if (comment == null || !call.uid().equals(comment.getString("uid"))) {
                return Reply.failed("点评不存在");
            }
        }
        if (comment == null) {
            comment = new JSONObject(true);
            comment.put("gameId", gameId);
            comment.put("uid", call.uid());
            comment.put("isGreate", "1");
            store.add("gameComments", comment);
        }
        comment.put("content", content);
        comment.put("starNum", stars);
        comment.put("publishTime", System.currentTimeMillis());
        // the form sends every picture it still holds (an earlier comment's are fetched into it)
        comment.put("imgList", images);
        return Reply.ok(new JSONObject(true).fluentPut("commentId", comment.getString("commentId")));
    }

    /**
     * getCommentReply {commentId, pageSize, pageNumber}: the comment with its likers and a page of
     * its replies, oldest first (ReplyCommentParser).
     */
    static Reply commentDetail(Call call, Store store) {
        JSONObject comment = store.byId("gameComments", call.str("commentId"));
        if (comment == null) {
            return Reply.failed("该点评已被删除");
        }
        JSONObject data = commentView(call, store, comment, false);
        JSONArray likeList = new JSONArray();
        List<JSONObject> likes = store.where("gameCommentLikes", Collections.singletonMap("targetId", comment.getString("commentId")));
        for (int i = likes.size() - 1; i >= 0; i--) {
            JSONObject user = store.byId("users", likes.get(i).getString("uid"));
            if (user != null) {
                likeList.add(new JSONObject(true).fluentPut("userId", user.getString("uid"))
                        .fluentPut("userIcon", user.getString("usericon")));
            }
        }
        data.put("likeList", likeList);
        List<JSONObject> replies = replies(store, comment.getString("commentId"));
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(replies.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(replies.size(), from + pageSize);
        JSONArray replyList = new JSONArray();
        for (JSONObject reply : replies.subList(from, to)) {
            replyList.add(replyView(call, store, reply));
        }
        data.put("replyList", replyList);
        data.put("pageNext", to < replies.size());
        return Reply.ok(data);
    }

    /**
     * publishCommentReply {commentId, userIdReceive, userNameReceive, replyId, content,
     * toReceiveContent}: the user's reply to the comment or to one of its replies.
     */
    static Reply publishReply(Call call, Store store) {
        String commentId = call.str("commentId");
        String content = call.str("content");
        if (store.byId("gameComments", commentId) == null) {
            return Reply.failed("该点评已被删除");
        }
        if (content == null) {
            return Reply.failed("请输入回复内容");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("commentId", commentId);
        reply.put("uid", call.uid());
        reply.put("userIdReceive", call.str("userIdReceive") == null ? "" : call.str("userIdReceive"));
        reply.put("userNameReceive", call.str("userNameReceive") == null ? "" : call.str("userNameReceive"));
        reply.put("toReplyId", call.str("replyId") == null ? "" : call.str("replyId"));
        reply.put("content", content);
        reply.put("toReceiveContent", call.str("toReceiveContent") == null ? "" : call.str("toReceiveContent"));
        reply.put("publishDate", System.currentTimeMillis());
        store.add("gameCommentReplies", reply);
        JSONObject answered = store.byId("gameCommentReplies", call.str("replyId"));
        notice(call, store, 2, answered == null ? store.byId("gameComments", commentId) : answered,
                new JSONObject(true).fluentPut("action", answered == null ? 2 : 1).fluentPut("replyContent", content));
        return Reply.ok(new JSONObject(true).fluentPut("replyId", reply.getString("replyId")));
    }

    /** A like (0) or comment (2) notice to the author of a game comment or reply, as MessageAdapter reads it. */
    private static void notice(Call call, Store store, int msgType, JSONObject target, JSONObject fields) {
        JSONObject comment = store.byId("gameComments", target.getString("commentId"));
        JSONObject author = store.byId("users", target.getString("uid"));
        JSONObject game = store.byId("games", comment.getString("gameId"));
        fields.put("userName", author == null ? "" : author.getString("nickname"));
        fields.put("toReceiveContent", target.getString("content"));
        fields.put("commentId", comment.getString("commentId"));
        fields.put("gameId", comment.getString("gameId"));
        fields.put("gameName", game == null ? "" : game.getString("gameName"));
        AccountEndpoints.notice(call, store, target.getString("uid"), msgType, fields);
    }

    /** deleteCommentOrReply {id, action: "0" a comment (with its replies), "1" a reply}: the user's own. */
    static Reply deleteCommentOrReply(Call call, Store store) {
        boolean comment = !"1".equals(call.str("action"));
        String collection = comment ? "gameComments" : "gameCommentReplies";
        JSONObject record = store.byId(collection, call.str("id"));
        if (record == null) {
            return Reply.failed("内容不存在");
        }
        if (!call.uid().equals(record.getString("uid"))) {
            return Reply.failed("只能删除自己的内容");
        }
        store.remove(collection, record);
        if (comment) {
            for (JSONObject reply : replies(store, record.getString("commentId"))) {
                store.remove("gameCommentReplies", reply);
            }
        }
        return Reply.ok();
    }

    /** getUserLike {action: "0" a comment, "1" a reply, id, userIdLiked}: the user likes it (once). */
    static Reply likeCommentOrReply(Call call, Store store) throws Exception {
        boolean comment = !"1".equals(call.str("action"));
        JSONObject liked = store.byId(comment ? "gameComments" : "gameCommentReplies", call.str("id"));
        if (liked == null) {
            return Reply.failed("内容不存在");
        }
        String relation = comment ? "gameCommentLikes" : "gameReplyLikes";
        boolean first = store.where(relation, HomeEndpoints.relation(call.uid(), call.str("id"))).isEmpty();
        Reply reply = Endpoints.relate(relation, "id", true).handle(call, store);
        if (first && reply.code == Reply.OK) {
            notice(call, store, 0, liked, new JSONObject(true));
        }
        return reply;
    }

    /** getUserLikeList {action, id, pageSize, pageNumber}: who liked the comment or reply, last first (ZanListParser). */
    static Reply likers(Call call, Store store) {
        String relation = "1".equals(call.str("action")) ? "gameReplyLikes" : "gameCommentLikes";
        List<JSONObject> users = new ArrayList<>();
        List<JSONObject> likes = store.where(relation, Collections.singletonMap("targetId", call.str("id")));
        for (int i = likes.size() - 1; i >= 0; i--) {
            JSONObject user = store.byId("users", likes.get(i).getString("uid"));
            if (user != null) {
                users.add(user);
            }
        }
        return Reply.ok(userPage(call, store, users, "resultList"));
    }

    // ---- package files --------------------------------------------------------------------------

    /**
     * /apk/<name>: the package a game's (or an app version's) downloadUrl names. Its bytes are
     * made from the name, as many as the record's gameSize (size for a version, else 4096).
     */
    static Reply packageFile(Call call, Store store) {
        JSONObject owner = null;
        int size = 0;
        for (JSONObject game : store.all("games")) {
            if (call.path.equals(pathOf(game.getString("downloadUrl")))) {
                owner = game;
                size = game.getIntValue("gameSize");
            }
        }
        for (JSONObject version : store.all("appVersions")) {
            if (call.path.equals(pathOf(version.getString("downloadUrl")))) {
                owner = version;
                size = version.getIntValue("size");
            }
        }
        if (owner == null) {
            return Reply.noFile();
        }
        return Reply.file(packageBytes(call.path, size > 0 ? size : 4096), "application/vnd.android.package-archive");
    }

    /** /games/...: the H5 game whose microplatformUrl names the path, as a plain page with its name. */
    static Reply h5GamePage(Call call, Store store) {
        for (JSONObject game : store.all("games")) {
            if (call.path.equals(pathOf(game.getString("microplatformUrl")))) {
                return HomeEndpoints.page(game.getString("gameName"), "<h1>" + game.getString("gameName") + "</h1>");
            }
        }
        return Reply.noFile();
    }

    /** The bytes of the package at this path: its name repeated, size bytes long. */
    static byte[] packageBytes(String path, int size) {
        byte[] pattern = path.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        return bytes;
    }

    private static String pathOf(String url) {
        if (url == null) {
            return null;
        }
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }
}
