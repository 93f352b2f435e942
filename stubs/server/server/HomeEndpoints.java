// Stand-in for the app's server: home feed, game browsing, news, search and notices endpoints, over
// the "games", "homeSections", "homeIcons", "homeNotices", "gameTags", "gameTagLinks", "gameServers",
// "topics", "gifts", "informations", "hotWords", "noticeCenter" and "gameFeatures" collections of the store (and
// the community's sections and posts, for the community search; the chat groups, featured game
// comments and goods on sale, for the feed's sections) and
// the relations "reservations", "informLikes" and "informCollections".
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Home feed (DataManager.loadHomeFirstPart, loadBanners, loadHomeNotices)
        t.put("/app/home/index/homeFirstPart", HomeEndpoints::homeFirstPart);
        t.put("/app/game/banner", (call, store) -> Reply.ok(new JSONObject(true).fluentPut("banners", banners(store))));
        t.put("/app/game3rd/appHomeNotice", (call, store) -> Reply.ok(new JSONObject(true)
                .fluentPut("resultList", copies(store, "homeNotices"))));

        // Game lists (CategoryFragment, GameTopFragment, GameTopListFragment, NewGameFragment,
        // BookingGameFragment, GameTagListFragment, AllTypeListActivity, CategoryPagerActivity)
        t.put("/app/gameFour/getH5AndSingleGameList", HomeEndpoints::h5AndSingleGames);
        t.put("/app/game3rd/acceleratedGames", gameList(g -> g.getBooleanValue("accelerated"), null));
        t.put("/app/home/index/getRankList", HomeEndpoints::rankList);
        t.put("/app/game/newGameRelease", gameList(g -> g.getLongValue("uploadingTime") > 0 && !reservable(g),
                byLong("uploadingTime", true)));
        t.put("/app/game3rd/getAllGames", gameList(g -> g.getLongValue("uploadingTime") > 0,
                byLong("uploadingTime", true)));
        t.put("/app/gameFour/showBookingGames", gameList(HomeEndpoints::reservable, null));
        t.put("/app/gameFour/reservationGames", reserve(true));
        t.put("/app/gameFour/deleteReservationGames", reserve(false));
        t.put("/app/gameFour/showByTags2", HomeEndpoints::byTag);
        t.put("/app/gameFour/showByTheme2", HomeEndpoints::byTag);
        t.put("/app/home/index/showByTags", HomeEndpoints::byTag);
        t.put("/app/home/index/findAllTags", (call, store) -> Reply.ok(new JSONObject(true)
                .fluentPut("itemList", tagsOfType(store, 0).fluentAddAll(tagsOfType(store, 1)))));
        t.put("/app/home/index/findHomeGamesByKind", HomeEndpoints::gamesByKind);
        t.put("/app/home/index/services", (call, store) -> Reply.ok(new JSONObject(true)
                .fluentPut("itemList", serverGroups(store))));
        t.put("/app/home/index/topicDetail", HomeEndpoints::topicDetail);
        // The pages SpecialDetailActivity opens (the feed's topic, 玩家点评's more, the points task); their
        // links call the app's jsInterface (WebJsInterface)
        t.put("/static/topic/", HomeEndpoints::topicPage);
        t.put("/static/homePop/comments.html", HomeEndpoints::commentsPage);
        t.put("/app/game3rd/tryPlayGameList", HomeEndpoints::tryPlayGames);

        // News (GameUserApi.getInformationList(WithGames), getInformDetail, getUserLike,
        // collectInformation)
        t.put("/app/game3rd/getGameInformationList", HomeEndpoints::informations);
        t.put("/app/game3rd/topGameInformationList", HomeEndpoints::informations);
        t.put("/app/game3rd/getInformDetail", HomeEndpoints::informDetail);
        t.put("/app/game3rd/getUserLike", Endpoints.auth(HomeEndpoints::likeInformation));
        t.put("/app/game3rd/collectionInformation", Endpoints.auth(HomeEndpoints::collectInformation));

        // Search (ServerApiClient)
        t.put("/app/game3rd/hotsearch3", (call, store) -> Reply.ok(new JSONObject(true)
                .fluentPut("itemList", games(call, store, hotGames(store)))));
        t.put("/app/game/hotsearch", HomeEndpoints::hotWords);
        t.put("/app/search/contactWords", HomeEndpoints::contactWords);
        t.put("/app/search/searchGameList", HomeEndpoints::searchGames);
        t.put("/app/search/searchGiftAndService", HomeEndpoints::searchGiftAndService);
        t.put("/app/community/communityHotModule", HomeEndpoints::hotModules);
        t.put("/app/community/communitySearch", HomeEndpoints::searchCommunity);

        // Notices (NoticeCenterActivity)
        t.put("/app/message/getMsgList", HomeEndpoints::notices);
    }

    interface GameFilter {
        boolean keep(JSONObject game);
    }

    // ---- games --------------------------------------------------------------------------------

    static boolean reservable(JSONObject game) {
        return game.getIntValue("gameStatus") == 5;
    }

    /** A game as the app reads it (GameInfo): the stored record with its tags and reservation state. */
    static JSONObject game(Call call, Store store, JSONObject record) {
        JSONObject game = record.clone();
        String gameId = record.getString("gameId");
        JSONArray topTags = new JSONArray();
        JSONObject firstTag = null;
        for (JSONObject link : store.where("gameTagLinks", Collections.singletonMap("gameId", gameId))) {
            JSONObject tag = store.find("gameTags", "tagId", link.getString("tagId"));
            if (tag != null) {
                topTags.add(new JSONObject(true).fluentPut("name", tag.getString("tagName"))
                        .fluentPut("color", tag.getString("color")));
                if (firstTag == null) {
                    firstTag = tag;
                }
            }
        }
        game.put("topTag", topTags.isEmpty() ? "" : topTags.toJSONString());
        if (firstTag != null) {
            game.put("tags", new JSONObject(true).fluentPut("tagId", firstTag.getString("tagId"))
                    .fluentPut("tagName", firstTag.getString("tagName"))
                    .fluentPut("tagType", firstTag.getIntValue("tagType")));
        }
        if (record.get("screenshots") != null && record.get("screenshot") == null) {
            game.put("screenshot", JSON.toJSONString(record.get("screenshots")));
        }
        if (reservable(record)) {
            game.put("reservationTotal", store.where("reservations", Collections.singletonMap("targetId", gameId)).size());
            game.put("reservation", call.uid() != null && !store.where("reservations",
                    relation(call.uid(), gameId)).isEmpty());
            long time = record.getLongValue("uploadingTime");
            game.put("uploadingTimeStr", time > 0 ? new SimpleDateFormat("MM月dd日", Locale.CHINA).format(time) : "");
        }
        // while a limited discount runs, a discounted game carries it (the game page's header)
        JSONObject event = WelfareEndpoints.currentDiscount(store);
        JSONObject limited = store.find("discountGames", "gameId", gameId);
        if (event != null && limited != null) {
            game.put("limitDiscount", limited.getString("gameDiscount") + "折");
            game.put("startDate", event.getLongValue("beginDate"));
            game.put("endDate", event.getLongValue("endDate"));
        }
        return game;
    }

    static Map<String, Object> relation(String uid, String targetId) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", targetId);
        return key;
    }

    static JSONArray games(Call call, Store store, List<JSONObject> records) {
        JSONArray games = new JSONArray();
        for (JSONObject record : records) {
            games.add(game(call, store, record));
        }
        return games;
    }

    static List<JSONObject> gamesWhere(Store store, GameFilter filter) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (store) {
            for (JSONObject record : store.all("games")) {
                JSONObject game = withFeatures(store, record);
                if (filter.keep(game)) {
                    result.add(game);
                }
            }
        }
        return result;
    }

    /**
     * The stored game with what "gameFeatures" adds to it (recommend, hot, accelerated, tryPlay,
     * gameStatus, uploadingTime, updateTime, playingCounts...), as a copy; the record itself when
     * it has none.
     */
    static JSONObject withFeatures(Store store, JSONObject record) {
        JSONObject features = store.find("gameFeatures", "gameId", record.getString("gameId"));
        if (features == null) {
            return record;
        }
        JSONObject game = record.clone();
        for (Map.Entry<String, Object> entry : features.entrySet()) {
            if (!"id".equals(entry.getKey()) && !"gameId".equals(entry.getKey())) {
                game.put(entry.getKey(), entry.getValue());
            }
        }
        return game;
    }

    static JSONObject gameById(Store store, String gameId) {
        JSONObject record = store.byId("games", gameId);
        return record == null ? null : withFeatures(store, record);
    }

    static Comparator<JSONObject> byLong(final String field, final boolean descending) {
        return (a, b) -> descending ? Long.compare(b.getLongValue(field), a.getLongValue(field))
                : Long.compare(a.getLongValue(field), b.getLongValue(field));
    }

    /**
     * A page of games (GameListParse): {itemList, pageCurrent, pageTotal, itemTotal, pageNext} by
     * pageNumber (from 1) and pageSize.
     */
    static JSONObject gamePage(Call call, Store store, List<JSONObject> records) {
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        JSONObject data = new JSONObject(true);
        data.put("itemList", games(call, store, records.subList(from, to)));
        putPaging(data, records.size(), pageNumber, pageSize, to);
        return data;
    }

    static void putPaging(JSONObject data, int total, int pageNumber, int pageSize, int to) {
        data.put("pageCurrent", pageNumber);
        data.put("pageTotal", (total + pageSize - 1) / pageSize);
        data.put("itemTotal", total);
        data.put("pageNext", to < total);
    }

    static Endpoints.Endpoint gameList(GameFilter filter, Comparator<JSONObject> order) {
        return (call, store) -> {
            List<JSONObject> records = gamesWhere(store, filter);
            if (order != null) {
                Collections.sort(records, order);
            }
            return Reply.ok(gamePage(call, store, records));
        };
    }

    /** action 3: the H5 games (gamePlatform "h5"); otherwise the single-player ones (standAlone 1). */
    static Reply h5AndSingleGames(Call call, Store store) {
        final boolean h5 = call.integer("action", 0) == 3;
        return Reply.ok(gamePage(call, store, gamesWhere(store,
                g -> h5 ? "h5".equals(g.getString("gamePlatform")) : g.getIntValue("standAlone") == 1)));
    }

    /**
     * Rankings by action: 0 most played (playingCounts), 1 most downloaded, 2 best rated, 3 best
     * discount (lowest gameDiscount among discounted games).
     */
    static Reply rankList(Call call, Store store) {
        int action = call.integer("action", 0);
        List<JSONObject> records;
        if (action == 3) {
            records = gamesWhere(store, g -> discount(g) < 1);
            Collections.sort(records, (a, b) -> Double.compare(discount(a), discount(b)));
        } else {
            records = gamesWhere(store, g -> !reservable(g));
            final String field = action == 0 ? "playingCounts" : action == 1 ? "downloadCounts" : "gameScore";
            Collections.sort(records, (a, b) -> Double.compare(b.getDoubleValue(field), a.getDoubleValue(field)));
        }
        return Reply.ok(gamePage(call, store, records));
    }

    /** A game's discount as a fraction: its gameDiscount is the text the app shows, e.g. "6折". */
    static double discount(JSONObject game) {
        try {
            String value = game.getString("gameDiscount");
            return value == null || value.isEmpty() ? 1 : Double.parseDouble(value.replace("折", "")) / 10;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Reserves (or cancels) the logged-in user's reservation of a game open for reservation. */
    static Endpoints.Endpoint reserve(final boolean on) {
        final Endpoints.Endpoint relate = Endpoints.relate("reservations", "gameId", on);
        return (call, store) -> {
            JSONObject game = gameById(store, call.str("gameId"));
            if (game == null || !reservable(game)) {
                return Reply.failed("该游戏不可预约");
            }
            return relate.handle(call, store);
        };
    }

    /**
     * The games of the tag tagId, ordered by sort (0 last updated, 1 best discount, 2 most
     * downloaded), with tagList: the tags of the same type.
     */
    static Reply byTag(Call call, Store store) {
        final String tagId = call.str("tagId");
        JSONObject tag = store.find("gameTags", "tagId", tagId);
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject link : store.where("gameTagLinks", Collections.singletonMap("tagId", String.valueOf(tagId)))) {
            JSONObject game = gameById(store, link.getString("gameId"));
            if (game != null) {
                records.add(game);
            }
        }
        int sort = call.integer("sort", -1);
        if (sort == 0) {
            Collections.sort(records, byLong("updateTime", true));
        } else if (sort == 1) {
            Collections.sort(records, (a, b) -> Double.compare(discount(a), discount(b)));
        } else if (sort == 2) {
            Collections.sort(records, byLong("downloadCounts", true));
        }
        JSONObject data = gamePage(call, store, records);
        if (tag != null) {
            data.put("tagList", tagsOfType(store, tag.getIntValue("tagType")));
        }
        return Reply.ok(data);
    }

    /** A post's page text without its markup: a line's end a space, the editor's escaped characters as typed. */
    private static String plainText(String html) {
        return html.replaceAll("(?i)<br\\s*/?>|</(p|div)>", " ").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    static JSONArray tagsOfType(Store store, int tagType) {
        JSONArray tags = new JSONArray();
        synchronized (store) {
            for (JSONObject tag : store.all("gameTags")) {
                if (tag.getIntValue("tagType") == tagType) {
                    tags.add(new JSONObject(true).fluentPut("tagId", tag.getString("tagId"))
                            .fluentPut("tagName", tag.getString("tagName")).fluentPut("tagType", tagType));
                }
            }
        }
        return tags;
    }

    /** findHomeGamesByKind {action}: the tags of that type (0 gameplay, 1 theme), each with its games. */
    static Reply gamesByKind(Call call, Store store) {
        JSONArray categories = new JSONArray();
        for (Object item : tagsOfType(store, call.integer("action", 0))) {
            JSONObject tag = (JSONObject) item;
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject link : store.where("gameTagLinks", Collections.singletonMap("tagId", tag.getString("tagId")))) {
                JSONObject game = gameById(store, link.getString("gameId"));
                if (game != null) {
                    records.add(game);
                }
            }
            categories.add(new JSONObject(true).fluentPut("id", tag.getString("tagId"))
                    .fluentPut("name", tag.getString("tagName")).fluentPut("itemList", games(call, store, records)));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", categories));
    }

    /**
     * The game servers grouped by their opening time (NewServerModel: {opentime, services}), in
     * order of opening; each service carries its game's name, icon and discount.
     */
    static JSONArray serverGroups(Store store) {
        List<JSONObject> servers = new ArrayList<>(copies(store, "gameServers"));
        Collections.sort(servers, (a, b) -> a.getString("opentime").compareTo(b.getString("opentime")));
        Map<String, JSONArray> byTime = new LinkedHashMap<>();
        for (JSONObject server : servers) {
            JSONObject game = gameById(store, server.getString("gameId"));
            JSONObject service = new JSONObject(true);
            service.put("serviceId", server.getString("serviceId"));
            service.put("serviceName", server.getString("serviceName"));
            service.put("serviceDesc", server.getString("serviceDesc"));
            service.put("gameId", server.getString("gameId"));
            service.put("gameName", game == null ? "" : game.getString("gameName"));
            service.put("gameIcon", game == null ? "" : game.getString("gameIcon"));
            service.put("gameDiscount", game == null || discount(game) >= 1 ? "" : new java.text.DecimalFormat("0.#").format(discount(game) * 10) + "折");
            JSONArray group = byTime.get(server.getString("opentime"));
            if (group == null) {
                group = new JSONArray();
                byTime.put(server.getString("opentime"), group);
            }
            group.add(service);
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : byTime.entrySet()) {
            groups.add(new JSONObject(true).fluentPut("opentime", entry.getKey()).fluentPut("services", entry.getValue()));
        }
        return groups;
    }

    static Reply topicDetail(Call call, Store store) {
        JSONObject topic = store.find("topics", "id", call.str("topicId"));
        if (topic == null) {
            return Reply.failed("专题不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("title", topic.getString("title"));
        data.put("thumbnail", topic.getString("thumbnail"));
        data.put("introduce", topic.getString("introduce"));
        data.put("bgcolor", topic.getString("bgcolor"));
        data.put("itemList", games(call, store, topicGames(store, topic)));
        return Reply.ok(data);
    }

    /** /static/topic/ID.html: the topic's games; a tap opens the game's page. */
    static Reply topicPage(Call call, Store store) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        JSONObject topic = store.find("topics", "id", name.replace(".html", ""));
        if (topic == null) {
            return Reply.noFile();
        }
        StringBuilder body = new StringBuilder("<p>").append(html(topic.getString("introduce"))).append("</p>");
        for (JSONObject game : topicGames(store, topic)) {
            body.append("<p>").append(link("openGameDetailActivity", game.getString("gameId"), game.getString("gameName")))
                    .append("</p>");
        }
        return page(topic.getString("title"), body);
    }

    /** The featured comments: a tap opens the author's page, the game's comments or the comment. */
    static Reply commentsPage(Call call, Store store) {
        StringBuilder body = new StringBuilder();
        for (Object each : featuredComments(store)) {
            JSONObject comment = (JSONObject) each;
            body.append("<p>").append(link("personalCenterActivity", comment.getString("userId"), comment.getString("nickname")))
                    .append(" 评 ").append(link("gameDetailActivityComment", comment.getString("gameId"), comment.getString("gameName")))
                    .append("<br>").append(link("activityDetailComment", comment.getString("commentId"), comment.getString("content")))
                    .append("</p>");
        }
        return page("玩家点评", body);
    }

    private static String link(String method, String id, String text) {
        return "<a href=\"javascript:window.jsInterface." + method + "('" + html(id) + "')\">" + html(text) + "</a>";
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A plain HTML page of this title and body (the stand-in's web pages). */
    static Reply page(String title, CharSequence body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return Reply.file(page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static List<JSONObject> topicGames(Store store, JSONObject topic) {
        List<JSONObject> records = new ArrayList<>();
        JSONArray ids = topic.getJSONArray("gameIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject game = gameById(store, ids.getString(i));
            if (game != null) {
                records.add(game);
            }
        }
        return records;
    }

    /** The games that can be tried ({id, gameName, gameIcon}), paged (TryplayParse). */
    static Reply tryPlayGames(Call call, Store store) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject game : gamesWhere(store, g -> g.getBooleanValue("tryPlay"))) {
            records.add(new JSONObject(true).fluentPut("id", game.getString("gameId"))
                    .fluentPut("gameName", game.getString("gameName")).fluentPut("gameIcon", game.getString("gameIcon")));
        }
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        JSONObject data = new JSONObject(true);
        data.put("itemList", new JSONArray(new ArrayList<Object>(records.subList(from, to))));
        putPaging(data, records.size(), pageNumber, pageSize, to);
        return Reply.ok(data);
    }

    // ---- home feed ----------------------------------------------------------------------------

    /**
     * The home feed: one HomeStyleParser per stored home section, in order, each with its items
     * computed from the store by the section's source ({type, label, itemList, data, status}).
     */
    static Reply homeFirstPart(Call call, Store store) {
        JSONArray sections = new JSONArray();
        for (JSONObject section : copies(store, "homeSections")) {
            JSONArray items = sectionItems(call, store, section);
            if (items.isEmpty()) {
                continue;
            }
            JSONObject parser = new JSONObject(true);
            parser.put("type", section.getIntValue("type"));
            parser.put("label", section.getString("label") == null ? "" : section.getString("label"));
            parser.put("itemList", items);
            JSONObject data = section.getJSONObject("data");
            parser.put("data", data == null ? new JSONObject() : data.clone());
            parser.put("status", 1);
            sections.add(parser);
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", sections));
    }

    static JSONArray sectionItems(Call call, Store store, JSONObject section) {
        String source = section.getString("source");
        if ("banners".equals(source)) {
            return banners(store);
        } else if ("icons".equals(source)) {
            return new JSONArray(new ArrayList<Object>(copies(store, "homeIcons")));
        } else if ("notices".equals(source)) {
            return new JSONArray(new ArrayList<Object>(copies(store, "homeNotices")));
        } else if ("servers".equals(source)) {
            return serverGroups(store);
        } else if ("topic".equals(source)) {
            JSONObject topic = store.find("topics", "id", section.getString("topicId"));
            return topic == null ? new JSONArray() : games(call, store, topicGames(store, topic));
        } else if ("reservable".equals(source)) {
            return games(call, store, gamesWhere(store, HomeEndpoints::reservable));
        } else if ("newGames".equals(source)) {
            List<JSONObject> records = gamesWhere(store, g -> g.getLongValue("uploadingTime") > 0 && !reservable(g));
            Collections.sort(records, byLong("uploadingTime", true));
            return games(call, store, records);
        } else if ("recommend".equals(source)) {
            return games(call, store, gamesWhere(store, g -> g.getBooleanValue("recommend")));
        } else if ("discount".equals(source)) {
            return WelfareEndpoints.discountSection(call, store, section);
        } else if ("groups".equals(source)) {
            return ((JSONObject) ChatEndpoints.groups(call, store).data).getJSONArray("itemList");
        } else if ("comments".equals(source)) {
            return featuredComments(store);
        } else if ("goods".equals(source)) {
            return goodsOnSale(store);
        } else if ("singleGame".equals(source)) {
            JSONArray items = games(call, store, gamesWhere(store, g -> g.getString("gameId").equals(section.getString("gameId"))));
            for (Object game : items) {
                ((JSONObject) game).put("imagePath", ((JSONObject) game).getString("gameBanner"));
            }
            return items;
        } else if ("news".equals(source)) {
            JSONArray items = new JSONArray();
            for (JSONObject record : copies(store, "informations")) {
                JSONArray covers = record.getJSONArray("coverPicturePath");
                items.add(new JSONObject(true).fluentPut("informId", record.getString("informId"))
                        .fluentPut("title", record.getString("title")).fluentPut("summary", record.getString("summary"))
                        .fluentPut("imagePath", covers == null || covers.isEmpty() ? "" : covers.getString(0)));
            }
            return items;
        }
        return new JSONArray();
    }

    /** The featured game comments (GameCommentModel) with their game and author, newest first. */
    static JSONArray featuredComments(Store store) {
        List<JSONObject> records = new ArrayList<>(store.where("gameComments", Collections.singletonMap("isGreate", "0")));
        Collections.sort(records, byLong("publishTime", true));
        JSONArray items = new JSONArray();
        for (JSONObject comment : records) {
            JSONObject game = gameById(store, comment.getString("gameId"));
            if (game == null) {
                continue;
            }
            double discount = discount(game);
            JSONObject item = new JSONObject(true).fluentPut("commentId", comment.getString("commentId"))
                    .fluentPut("content", comment.getString("content")).fluentPut("starNum", comment.getIntValue("starNum"))
                    .fluentPut("greateCommLevel", comment.getIntValue("greateCommLevel"))
                    .fluentPut("publishTime", comment.getLongValue("publishTime"))
                    .fluentPut("gameId", game.getString("gameId")).fluentPut("gameName", game.getString("gameName"))
                    .fluentPut("iconPath", game.getString("gameIcon"))
                    .fluentPut("gameDiscountValue", discount < 1 ? (int) Math.round(discount * 100) : 0);
            DetailEndpoints.putUser(item, store, comment.getString("uid"), "userId", "nickname", "userIcon");
            items.add(item);
        }
        return items;
    }

    /** The goods on sale (GoodModel), newest first; publishDate is now, so a row tells the days on sale. */
    static JSONArray goodsOnSale(Store store) {
        List<JSONObject> records = new ArrayList<>(store.where("tradeGoods", Collections.singletonMap("status", TradeEndpoints.ON_SALE)));
        Collections.sort(records, byLong("onSaleTime", true));
        JSONArray items = new JSONArray();
        for (JSONObject goods : records) {
            JSONObject game = gameById(store, goods.getString("gameId"));
            JSONArray pics = goods.getJSONArray("picPaths");
            items.add(new JSONObject(true).fluentPut("goodsId", goods.getString("goodsId"))
                    .fluentPut("gameName", game == null ? "" : game.getString("gameName"))
                    .fluentPut("gameIcon", game == null ? "" : game.getString("gameIcon"))
                    .fluentPut("goodsIcon", pics == null || pics.isEmpty() ? "" : pics.getString(0))
                    .fluentPut("goodsPrice", goods.getIntValue("goodsPrice"))
                    .fluentPut("gameSerice", goods.getString("txService"))
                    .fluentPut("onsaleTime", goods.getLongValue("onSaleTime"))
                    .fluentPut("publishDate", System.currentTimeMillis()));
        }
        return items;
    }

    /** The stored banners as the app reads them (BannerModel: title, imagePath, referId, showType). */
    static JSONArray banners(Store store) {
        JSONArray banners = new JSONArray();
        for (JSONObject banner : copies(store, "banners")) {
            String type = banner.getString("type");
            JSONObject model = new JSONObject(true);
            model.put("title", banner.getString("title"));
            model.put("imagePath", banner.getString("image"));
            boolean game = "game".equals(type);
            model.put("showType", game ? 2 : "information".equals(type) ? 3 : 1);
            model.put("referId", game || "information".equals(type) ? banner.getString("targetId") : banner.getString("url"));
            if (game) {
                JSONObject record = gameById(store, banner.getString("targetId"));
                if (record != null) {
                    model.put("gameMap", record.clone());
                }
            }
            banners.add(model);
        }
        return banners;
    }

    static List<JSONObject> copies(Store store, String collection) {
        List<JSONObject> copies = new ArrayList<>();
        synchronized (store) {
            for (JSONObject record : store.all(collection)) {
                copies.add(record.clone());
            }
        }
        return copies;
    }

    // ---- news ---------------------------------------------------------------------------------

    /** A page of news (InformationListParse), of the game gameId when sent, newest first. */
    static Reply informations(Call call, Store store) {
        String gameId = call.str("gameId");
        List<JSONObject> records = new ArrayList<>();
        synchronized (store) {
            for (JSONObject information : store.all("informations")) {
                if (gameId == null || gameId.equals(information.getString("gameId"))) {
                    records.add(information);
                }
            }
        }
        Collections.sort(records, byLong("publishDate", true));
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        JSONArray items = new JSONArray();
        for (JSONObject record : records.subList(from, to)) {
            items.add(information(call, store, record));
        }
        JSONObject data = new JSONObject(true);
        data.put("itemList", items);
        putPaging(data, records.size(), pageNumber, pageSize, to);
        return Reply.ok(data);
    }

    /** A news item as the app reads it (InformationModel), with its game, author, likes and the user's states. */
    static JSONObject information(Call call, Store store, JSONObject record) {
        JSONObject information = record.clone();
        String informId = record.getString("informId");
        JSONObject game = gameById(store, record.getString("gameId"));
        if (game != null) {
            information.put("games", game(call, store, game));
        }
        information.put("likes", store.where("informLikes", Collections.singletonMap("targetId", informId)).size());
        information.put("likedState", call.uid() != null && !store.where("informLikes", relation(call.uid(), informId)).isEmpty());
        information.put("collectState", call.uid() != null
                && !store.where("informCollections", relation(call.uid(), informId)).isEmpty());
        // the author, as the viewer sees them (a video article shows who posted it)
        JSONObject author = store.byId("users", record.getString("uid"));
        if (author != null) {
            String viewer = call.uid();
            String uid = author.getString("uid");
            // UserInfo reads certification as a boolean: an official account ("0") shows its badge
            information.put("user", Accounts.publicProfile(store, author)
                    .fluentPut("certification", "0".equals(author.getString("certification"))));
            information.put("isSelf", uid.equals(viewer));
            information.put("attentionState", viewer == null || uid.equals(viewer) || !Accounts.follows(store, viewer, uid) ? 0
                    : Accounts.follows(store, uid, viewer) ? 2 : 1);
        }
        return information;
    }

    /** The game's news, newest first, as its page lists them (GameInfo.informItemList). */
    static JSONArray gameInformations(Call call, Store store, String gameId) {
        List<JSONObject> records = store.where("informations", Collections.singletonMap("gameId", gameId));
        Collections.sort(records, byLong("publishDate", true));
        JSONArray items = new JSONArray();
        for (JSONObject record : records) {
            items.add(information(call, store, record));
        }
        return items;
    }

    static Reply informDetail(Call call, Store store) {
        JSONObject record = store.find("informations", "informId", call.str("informId"));
        if (record == null) {
            return Reply.error(418, "该资讯已被删除");
        }
        return Reply.ok(information(call, store, record));
    }

    /** getUserLike {id, action 3 (news)}: the user likes the news item (once). */
    static Reply likeInformation(Call call, Store store) throws Exception {
        if (store.find("informations", "informId", call.str("id")) == null) {
            return Reply.error(418, "该资讯已被删除");
        }
        return Endpoints.relate("informLikes", "id", true).handle(call, store);
    }

    /** collectionInformation {informId}: the user collects the news item (once). */
    static Reply collectInformation(Call call, Store store) throws Exception {
        if (store.find("informations", "informId", call.str("informId")) == null) {
            return Reply.error(418, "该资讯已被删除");
        }
        return Endpoints.relate("informCollections", "informId", true).handle(call, store);
    }

    // ---- search -------------------------------------------------------------------------------

    /** The hot games of the search page: those marked hot, most downloaded first. */
    static List<JSONObject> hotGames(Store store) {
        List<JSONObject> records = gamesWhere(store, g -> g.getBooleanValue("hot"));
        Collections.sort(records, byLong("downloadCounts", true));
        return records;
    }

    static Reply hotWords(Call call, Store store) {
        JSONArray words = new JSONArray();
        for (JSONObject word : copies(store, "hotWords")) {
            words.add(new JSONObject(true).fluentPut("sortOrder", word.getString("sortOrder"))
                    .fluentPut("word", word.getString("word")));
        }
        return Reply.ok(new JSONObject(true).fluentPut("hotsearch", words));
    }

    /** Suggestions: the names of the games and the hot words that contain the typed words. */
    static Reply contactWords(Call call, Store store) {
        String typed = call.str("contactWords");
        JSONArray words = new JSONArray();
        if (typed != null) {
            for (JSONObject game : gamesWhere(store, g -> contains(g.getString("gameName"), typed))) {
                words.add(game.getString("gameName"));
            }
            for (JSONObject word : copies(store, "hotWords")) {
                String text = word.getString("word");
                if (contains(text, typed) && !words.contains(text)) {
                    words.add(text);
                }
            }
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", words));
    }

    static boolean contains(String text, String words) {
        return text != null && words != null && text.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT));
    }

    /** communityHotModule: the sections with the most posts first (HotModuleParse.hotModuleList). */
    static Reply hotModules(Call call, Store store) {
        List<JSONObject> modules = new ArrayList<>(store.all("communityModules"));
        Collections.sort(modules, (a, b) -> Integer.compare(CommunityEndpoints.postCount(store, b.getString("moduleId")),
                CommunityEndpoints.postCount(store, a.getString("moduleId"))));
        JSONArray items = new JSONArray();
        for (JSONObject module : modules) {
            items.add(CommunityEndpoints.moduleView(call, store, module, false));
        }
        return Reply.ok(new JSONObject(true).fluentPut("hotModuleList", items));
    }

    /**
     * communitySearch {searchItem, pageSize, pageNumber}: the sections whose name holds the words
     * (first page) and a page of the posts whose title or text holds them, newest first.
     */
    static Reply searchCommunity(Call call, Store store) {
        final String words = call.str("searchItem");
        JSONArray modules = new JSONArray();
        List<JSONObject> found = CommunityEndpoints.filter(new ArrayList<>(store.all("communityModules")),
                m -> contains(m.getString("moduleName"), words));
        int pageSize = Math.max(1, call.integer("pageSize", 10));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        if (pageNumber == 1) {
            for (JSONObject module : found) {
                modules.add(CommunityEndpoints.moduleView(call, store, module, false));
            }
        }
        List<JSONObject> posts = CommunityEndpoints.filter(CommunityEndpoints.posts(store),
                p -> contains(p.getString("title"), words)
                        || contains(plainText(p.getString("content")), words));
        int from = Math.min(posts.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(posts.size(), from + pageSize);
        JSONArray page = new JSONArray();
        for (JSONObject post : posts.subList(from, to)) {
            // the result row shows the post's text as it is (SectionPostAdapter): no markup
            JSONObject view = CommunityEndpoints.postView(call, store, post);
            page.add(view.fluentPut("content", plainText(view.getString("content"))));
        }
        return Reply.ok(new JSONObject(true).fluentPut("searchModuleList", modules).fluentPut("searchPostList", page)
                .fluentPut("totalModuleNums", found.size()).fluentPut("totalPostNums", posts.size()));
    }

    /** searchGameList {contactWords}: a page of the games whose name contains the words. */
    static Reply searchGames(Call call, Store store) {
        final String words = call.str("contactWords");
        JSONObject data = gamePage(call, store, gamesWhere(store, g -> contains(g.getString("gameName"), words)));
        // the trade page's game picker shows each game's goods on sale (SearchResultAdapter)
        for (Object game : data.getJSONArray("itemList")) {
            ((JSONObject) game).put("onsaleNum", TradeEndpoints.onSaleCount(store, ((JSONObject) game).getString("gameId")));
        }
        return Reply.ok(data);
    }

    /**
     * searchGiftAndService {action, contactWords}: a page of the matching games that have gifts
     * (action 1, each with its gifts) or new servers (action 2, each with its servers as services).
     */
    static Reply searchGiftAndService(Call call, Store store) {
        final String words = call.str("contactWords");
        final boolean gifts = call.integer("action", 1) == 1;
        final String collection = gifts ? "gifts" : "gameServers";
        List<JSONObject> records = gamesWhere(store, g -> contains(g.getString("gameName"), words)
                && !store.where(collection, Collections.singletonMap("gameId", g.getString("gameId"))).isEmpty());
        JSONObject data = gamePage(call, store, records);
        JSONArray items = data.getJSONArray("itemList");
        for (int i = 0; i < items.size(); i++) {
            JSONObject game = items.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (JSONObject record : store.where(collection, Collections.singletonMap("gameId", game.getString("gameId")))) {
                list.add(gifts ? WelfareEndpoints.gift(store, record, call.uid()) : record.clone());
            }
            game.put(gifts ? "gifts" : "services", list);
        }
        return Reply.ok(data);
    }

    // ---- notices ------------------------------------------------------------------------------

    /**
     * getMsgList {type: "all" or a msgType}: a page of the notices for everyone and for the
     * logged-in user (NoticeParser), newest first.
     */
    static Reply notices(Call call, Store store) {
        String type = call.str("type");
        String uid = call.uid();
        List<JSONObject> records = new ArrayList<>();
        synchronized (store) {
            for (JSONObject notice : store.all("noticeCenter")) {
                String owner = notice.getString("uid");
                boolean mine = owner == null || owner.isEmpty() || owner.equals(uid);
                boolean ofType = type == null || "all".equals(type) || type.equals(notice.getString("msgType"));
                if (mine && ofType) {
                    records.add(notice);
                }
            }
        }
        Collections.sort(records, (a, b) -> String.valueOf(b.getString("createDate")).compareTo(String.valueOf(a.getString("createDate"))));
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
        putPaging(data, records.size(), pageNumber, pageSize, to);
        return Reply.ok(data);
    }
}
