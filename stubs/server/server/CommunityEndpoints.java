// Stand-in for the app's server: community endpoints (app.account.CommunityApi, the post images of
// PublishApi.uploadPostImages), over the collections "communityModules" (sections), "communityPartitions"
// (the blocks of the recommended sections page), "communityPosts", "postComments" (floors),
// "commentReplies" and "postUploads", and the relations "moduleFollows", "postLikes",
// "postCollections", "commentLikes" and "replyLikes" ({uid, targetId}).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CommunityEndpoints {

    /** Where the post images that the app uploads are served from (the image host's folder, as the seed's). */
    static final String UPLOAD_URL = "http://media.example/Uploads/post/";
    static final String SHARE_URL = "http://app.example/static/community/post.html?postId=";

    private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*\")([^\"]*)(\")",
            Pattern.CASE_INSENSITIVE);

    private CommunityEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // Post lists: PostModelParser {itemList, pageNext, recommendModuleList}
        t.put("/app/community/recommendedPostList", CommunityEndpoints::recommendedPosts);
        t.put("/app/community/videoList", (call, store) -> Reply.ok(postPage(call, store,
                filter(posts(store), p -> p.getBooleanValue("video")))));
        t.put("/app/community/collectionPost", Endpoints.auth(CommunityEndpoints::collectedPosts));
        t.put("/app/community/gameDetailCommunity", CommunityEndpoints::gamePosts);
        t.put("/app/community/myPost", CommunityEndpoints::userPosts);
        t.put("/app/community/moduleDetailBody", CommunityEndpoints::modulePosts);

        // Sections: ModuleRecommendParser, ModuleModelParser, ModuleModel, ZanListParser
        t.put("/app/community/getModuleList", CommunityEndpoints::recommendedModules);
        t.put("/app/community/specificPartition", CommunityEndpoints::partitionModules);
        t.put("/app/community/allAttentionModuleList", Endpoints.auth(CommunityEndpoints::followedModules));
        t.put("/app/community/moduleDetailHead", CommunityEndpoints::moduleHeader);
        t.put("/app/community/moduleOwerList", CommunityEndpoints::moduleOwners);
        t.put("/app/community/followModule", Endpoints.auth(CommunityEndpoints::followModule));

        // One post, its floors and replies: PostModel, PostCommentModel, PostCommentParser,
        // CommentReplyParser, CommentReplyModel
        t.put("/app/community/postDetail", CommunityEndpoints::postDetail);
        t.put("/app/community/getPostCommentDetail", CommunityEndpoints::postComments);
        t.put("/app/community/commentDetail", CommunityEndpoints::commentDetail);
        t.put("/app/community/getCommentReplyDetail", CommunityEndpoints::commentReplies);

        // Actions
        t.put("/app/community/publishNewPost", Endpoints.auth(CommunityEndpoints::publishPost));
        t.put("/upload/fileUpload", CommunityEndpoints::uploadPostImage);
        t.put("/app/community/publishComment", Endpoints.auth(CommunityEndpoints::publishComment));
        t.put("/app/community/postLike", Endpoints.auth(CommunityEndpoints::like));
        t.put("/app/community/collection", Endpoints.auth(CommunityEndpoints::collect));
        t.put("/app/community/deleteCommunityDetail", Endpoints.auth(CommunityEndpoints::delete));
    }

    interface Test {
        boolean accept(JSONObject record);
    }

    // ---- post lists -----------------------------------------------------------------------

    /** The posts, newest first. */
    static List<JSONObject> posts(Store store) {
        List<JSONObject> posts = new ArrayList<>(store.all("communityPosts"));
        Collections.sort(posts, newestFirst("publishTime"));
        return posts;
    }

    static Comparator<JSONObject> newestFirst(final String field) {
        return (a, b) -> Long.compare(b.getLongValue(field), a.getLongValue(field));
    }

    static List<JSONObject> filter(List<JSONObject> records, Test test) {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject record : records) {
            if (test.accept(record)) {
                kept.add(record);
            }
        }
        return kept;
    }

    /** {itemList: the page's posts as PostModel, pageNext} */
    static JSONObject postPage(Call call, Store store, List<JSONObject> posts) {
        JSONArray items = new JSONArray();
        for (JSONObject post : pageOf(call, posts)) {
            items.add(postView(call, store, post));
        }
        return new JSONObject(true).fluentPut("itemList", items).fluentPut("pageNext", hasNext(call, posts));
    }

    static List<JSONObject> pageOf(Call call, List<JSONObject> records) {
        int pageSize = Math.max(1, call.integer("pageSize", 15));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        int from = Math.min(records.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        return records.subList(from, to);
    }

    static boolean hasNext(Call call, List<JSONObject> records) {
        int pageSize = Math.max(1, call.integer("pageSize", 15));
        int pageNumber = Math.max(1, call.integer("pageNumber", 1));
        return (long) pageNumber * pageSize < records.size();
    }

    /** The square: every post, newest first; the first page also recommends sections not followed. */
    static Reply recommendedPosts(Call call, Store store) {
        JSONObject data = postPage(call, store, posts(store));
        JSONArray modules = new JSONArray();
        if (call.integer("pageNumber", 1) <= 1) {
            for (JSONObject module : store.all("communityModules")) {
                if (!followsModule(store, call.uid(), module.getString("moduleId"))) {
                    modules.add(moduleView(call, store, module, false));
                }
            }
        }
        data.put("recommendModuleList", modules);
        return Reply.ok(data);
    }

    static Reply collectedPosts(Call call, Store store) {
        List<JSONObject> collected = new ArrayList<>();
        List<JSONObject> links = new ArrayList<>(store.where("postCollections",
                Collections.singletonMap("uid", call.uid())));
        Collections.sort(links, newestFirst("createTime"));
        for (JSONObject link : links) {
            JSONObject post = store.byId("communityPosts", link.getString("targetId"));
            if (post != null) {
                collected.add(post);
            }
        }
        return Reply.ok(postPage(call, store, collected));
    }

    /** A game's posts: those of the sections tied to the game; 501 when the game has no section yet. */
    static Reply gamePosts(Call call, Store store) {
        final String gameId = call.str("gameId");
        final List<String> moduleIds = new ArrayList<>();
        for (JSONObject module : store.all("communityModules")) {
            if (gameId != null && gameId.equals(module.getString("gameId"))) {
                moduleIds.add(module.getString("moduleId"));
            }
        }
        if (moduleIds.isEmpty()) {
            return Reply.error(501, "该游戏社区即将开放");
        }
        return Reply.ok(postPage(call, store, filter(posts(store), p -> moduleIds.contains(p.getString("moduleId")))));
    }

    /** A user's posts: those of userId, else of the logged-in user. */
    static Reply userPosts(Call call, Store store) {
        final String userId = call.str("userId") != null ? call.str("userId") : call.uid();
        if (userId == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        return Reply.ok(postPage(call, store, filter(posts(store), p -> userId.equals(p.getString("uid")))));
    }

    /**
     * A section's posts. postType 1 keeps the essence ones (property 2 or 3); sortType 1 orders by
     * the newest reply (a post without comments by its own time), else by publish time.
     */
    static Reply modulePosts(Call call, Store store) {
        final String moduleId = call.str("moduleId");
        if (store.byId("communityModules", moduleId) == null) {
            return Reply.failed("版块不存在");
        }
        final boolean essence = call.integer("postType", 0) == 1;
        List<JSONObject> posts = filter(posts(store), p -> moduleId.equals(p.getString("moduleId"))
                && (!essence || p.getIntValue("property") >= 2));
        if (call.integer("sortType", 0) == 1) {
            final Map<String, Long> lastReply = new LinkedHashMap<>();
            for (JSONObject post : posts) {
                lastReply.put(post.getString("postId"), lastActivity(store, post));
            }
            Collections.sort(posts, (a, b) -> Long.compare(lastReply.get(b.getString("postId")),
                    lastReply.get(a.getString("postId"))));
        }
        return Reply.ok(postPage(call, store, posts));
    }

    static long lastActivity(Store store, JSONObject post) {
        long last = post.getLongValue("publishTime");
        Map<String, Object> ofPost = Collections.singletonMap("postId", post.getString("postId"));
        for (JSONObject comment : store.where("postComments", ofPost)) {
            last = Math.max(last, comment.getLongValue("publishTime"));
        }
        for (JSONObject reply : store.where("commentReplies", ofPost)) {
            last = Math.max(last, reply.getLongValue("publishTime"));
        }
        return last;
    }

    // ---- sections ---------------------------------------------------------------------------

    static boolean followsModule(Store store, String uid, String moduleId) {
        if (uid == null) {
            return false;
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", moduleId);
        return !store.where("moduleFollows", key).isEmpty();
    }

    static int postCount(Store store, String moduleId) {
        return store.where("communityPosts", Collections.singletonMap("moduleId", moduleId)).size();
    }

    /**
     * A section as ModuleModel; with header, also its moderators' avatars (owerList) and its pinned
     * posts (topPostList: property 1 or 3).
     */
    static JSONObject moduleView(Call call, Store store, JSONObject module, boolean header) {
        String moduleId = module.getString("moduleId");
        JSONObject view = new JSONObject(true);
        view.put("moduleId", moduleId);
        view.put("moduleName", module.getString("moduleName"));
        view.put("moduleLogo", module.getString("moduleLogo"));
        view.put("gameId", module.getString("gameId") == null ? "" : module.getString("gameId"));
        view.put("postNums", postCount(store, moduleId));
        view.put("isFollowModule", followsModule(store, call.uid(), moduleId));
        if (header) {
            JSONArray owners = new JSONArray();
            for (Object uid : ownerIds(module)) {
                JSONObject user = store.byId("users", uid);
                if (user != null) {
                    owners.add(user.getString("usericon"));
                }
            }
            view.put("owerList", owners);
            JSONArray top = new JSONArray();
            for (JSONObject post : posts(store)) {
                int property = post.getIntValue("property");
                if (moduleId.equals(post.getString("moduleId")) && (property == 1 || property == 3)) {
                    top.add(postView(call, store, post));
                }
            }
            view.put("topPostList", top);
        }
        return view;
    }

    static JSONArray ownerIds(JSONObject module) {
        JSONArray owners = module.getJSONArray("owners");
        return owners == null ? new JSONArray() : owners;
    }

    static boolean isOwner(Store store, String moduleId, String uid) {
        JSONObject module = store.byId("communityModules", moduleId);
        return module != null && uid != null && ownerIds(module).contains(uid);
    }

    /**
     * The recommended sections page: the sections the user follows (style 0, a row), then one grid
     * (style 1) per partition with its sections.
     */
    static Reply recommendedModules(Call call, Store store) {
        JSONArray blocks = new JSONArray();
        if (call.uid() != null) {
            JSONArray followed = new JSONArray();
            for (JSONObject module : store.all("communityModules")) {
                if (followsModule(store, call.uid(), module.getString("moduleId"))) {
                    followed.add(moduleView(call, store, module, false));
                }
            }
            blocks.add(new JSONObject(true).fluentPut("label", "我关注的版块").fluentPut("style", 0)
                    .fluentPut("type", "").fluentPut("moduleList", followed));
        }
        for (JSONObject partition : store.all("communityPartitions")) {
            String type = partition.getString("type");
            JSONArray modules = new JSONArray();
            for (JSONObject module : store.all("communityModules")) {
                if (type.equals(module.getString("partitionType"))) {
                    modules.add(moduleView(call, store, module, false));
                }
            }
            blocks.add(new JSONObject(true).fluentPut("label", partition.getString("label")).fluentPut("style", 1)
                    .fluentPut("type", type).fluentPut("moduleList", modules));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", blocks));
    }

    static Reply partitionModules(Call call, Store store) {
        String type = String.valueOf(call.integer("partitionType", 0));
        JSONArray modules = new JSONArray();
        for (JSONObject module : store.all("communityModules")) {
            if (type.equals(module.getString("partitionType"))) {
                modules.add(moduleView(call, store, module, false));
            }
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", modules).fluentPut("pageNext", false));
    }

    static Reply followedModules(Call call, Store store) {
        List<JSONObject> modules = new ArrayList<>();
        List<JSONObject> links = new ArrayList<>(store.where("moduleFollows",
                Collections.singletonMap("uid", call.uid())));
        Collections.sort(links, newestFirst("createTime"));
        for (JSONObject link : links) {
            JSONObject module = store.byId("communityModules", link.getString("targetId"));
            if (module != null) {
                modules.add(module);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject module : pageOf(call, modules)) {
            items.add(moduleView(call, store, module, false));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items).fluentPut("pageNext", hasNext(call, modules)));
    }

    static Reply moduleHeader(Call call, Store store) {
        JSONObject module = store.byId("communityModules", call.str("moduleId"));
        return module == null ? Reply.failed("版块不存在") : Reply.ok(moduleView(call, store, module, true));
    }

    /** The moderators as ZanListParser {itemTotal, resultList, pageNext}. */
    static Reply moduleOwners(Call call, Store store) {
        JSONObject module = store.byId("communityModules", call.str("moduleId"));
        if (module == null) {
            return Reply.failed("版块不存在");
        }
        List<JSONObject> owners = new ArrayList<>();
        for (Object uid : ownerIds(module)) {
            JSONObject user = store.byId("users", uid);
            if (user != null) {
                owners.add(user);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject user : pageOf(call, owners)) {
            String uid = user.getString("uid");
            int state = 0;
            if (call.uid() != null && !call.uid().equals(uid) && Accounts.follows(store, call.uid(), uid)) {
                state = Accounts.follows(store, uid, call.uid()) ? 2 : 1;
            }
            items.add(new JSONObject(true).fluentPut("userId", uid)
                    .fluentPut("nickname", user.getString("nickname"))
                    .fluentPut("userIcon", user.getString("usericon"))
                    .fluentPut("introduction", user.getString("introduce") == null ? "" : user.getString("introduce"))
                    .fluentPut("certification", user.getString("certification") == null ? "1" : user.getString("certification"))
                    .fluentPut("attentionState", String.valueOf(state)));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemTotal", owners.size()).fluentPut("resultList", items)
                .fluentPut("pageNext", hasNext(call, owners)));
    }

    /** followModule {moduleId, type}: type 0 follows, 1 unfollows. */
    static Reply followModule(Call call, Store store) {
        String moduleId = call.str("moduleId");
        if (store.byId("communityModules", moduleId) == null) {
            return Reply.failed("版块不存在");
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("targetId", moduleId);
        List<JSONObject> existing = store.where("moduleFollows", key);
        if (call.integer("type", 0) == 0) {
            if (existing.isEmpty()) {
                JSONObject follow = new JSONObject(true);
                follow.putAll(key);
                follow.put("createTime", System.currentTimeMillis());
                store.add("moduleFollows", follow);
            }
        } else {
            for (JSONObject follow : existing) {
                store.remove("moduleFollows", follow);
            }
        }
        return Reply.ok();
    }

    // ---- one post ------------------------------------------------------------------------------

    static boolean related(Store store, String relation, String uid, String targetId) {
        if (uid == null) {
            return false;
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", targetId);
        return !store.where(relation, key).isEmpty();
    }

    static int relatedCount(Store store, String relation, String targetId) {
        return store.where(relation, Collections.singletonMap("targetId", targetId)).size();
    }

    /** The author's part of a post, floor or reply: userId, userNickname, userIcon, certification. */
    static void putAuthor(Store store, JSONObject view, String uid) {
        JSONObject user = store.byId("users", uid);
        view.put("userId", uid == null ? "" : uid);
        view.put("userNickname", user == null ? "" : user.getString("nickname"));
        view.put("userIcon", user == null ? "" : user.getString("usericon"));
        // certification "0" marks an official account, shown with its badge.
        view.put("certification", user != null && "0".equals(user.getString("certification")));
    }

    /** A post as PostModel, as the viewer (the logged-in user) sees it. */
    static JSONObject postView(Call call, Store store, JSONObject post) {
        String postId = post.getString("postId");
        String moduleId = post.getString("moduleId");
        String author = post.getString("uid");
        JSONObject module = store.byId("communityModules", moduleId);
        JSONObject view = new JSONObject(true);
        view.put("postId", postId);
        view.put("moduleId", moduleId);
        view.put("moduleName", module == null ? "" : module.getString("moduleName"));
        view.put("moduleLogo", module == null ? "" : module.getString("moduleLogo"));
        view.put("postNums", postCount(store, moduleId));
        view.put("gameId", module == null || module.getString("gameId") == null ? "" : module.getString("gameId"));
        putAuthor(store, view, author);
        view.put("isOwer", isOwner(store, moduleId, author));
        String viewer = call.uid();
        int followStatus = 0;
        if (viewer != null && !viewer.equals(author) && Accounts.follows(store, viewer, author)) {
            followStatus = Accounts.follows(store, author, viewer) ? 2 : 1;
        }
        view.put("followStatus", followStatus);
        view.put("isSelf", viewer != null && viewer.equals(author));
        view.put("title", post.getString("title"));
        view.put("content", post.getString("content"));
        view.put("property", post.getIntValue("property"));
        view.put("publishTime", post.getLongValue("publishTime"));
        view.put("imgList", imagesOf(post.getString("content")));
        view.put("shareUrl", SHARE_URL + postId);
        Map<String, Object> ofPost = Collections.singletonMap("postId", postId);
        view.put("commentNums", store.where("postComments", ofPost).size()
                + store.where("commentReplies", ofPost).size());
        view.put("likeNums", relatedCount(store, "postLikes", postId));
        view.put("collectionNums", relatedCount(store, "postCollections", postId));
        view.put("viewNums", post.getIntValue("viewNums"));
        view.put("isLikePost", related(store, "postLikes", viewer, postId));
        view.put("isCollectPost", related(store, "postCollections", viewer, postId));
        boolean video = post.getBooleanValue("video");
        view.put("video", video);
        view.put("videoUrl", video ? post.getString("videoUrl") : "");
        view.put("videoCover", video ? post.getString("videoCover") : "");
        view.put("videoCoverShow", video ? post.getString("videoCover") : "");
        view.put("videoWidth", post.getIntValue("videoWidth"));
        view.put("videoHeight", post.getIntValue("videoHeight"));
        return view;
    }

    /** The picture addresses of a post's HTML, in order. */
    static JSONArray imagesOf(String content) {
        JSONArray images = new JSONArray();
        Matcher matcher = IMG_SRC.matcher(content == null ? "" : content);
        while (matcher.find()) {
            images.add(matcher.group(2));
        }
        return images;
    }

    /** postDetail {postId}: the post, counting the view. */
    static Reply postDetail(Call call, Store store) {
        JSONObject post = store.byId("communityPosts", call.str("postId"));
        if (post == null) {
            return Reply.failed("帖子不存在或已删除");
        }
        post.put("viewNums", post.getIntValue("viewNums") + 1);
        return Reply.ok(postView(call, store, post));
    }

    /** A floor as PostCommentModel, with its first two replies. */
    static JSONObject commentView(Call call, Store store, JSONObject comment) {
        String commentId = comment.getString("commentId");
        JSONObject post = store.byId("communityPosts", comment.getString("postId"));
        String author = comment.getString("uid");
        JSONObject view = new JSONObject(true);
        view.put("commentId", commentId);
        view.put("postId", comment.getString("postId"));
        view.put("moduleId", comment.getString("moduleId"));
        view.put("video", post != null && post.getBooleanValue("video"));
        putAuthor(store, view, author);
        view.put("isOwer", isOwner(store, comment.getString("moduleId"), author));
        view.put("isAuthor", post != null && author != null && author.equals(post.getString("uid")));
        view.put("content", comment.getString("content"));
        view.put("floor", comment.getIntValue("floor"));
        view.put("publishTime", comment.getLongValue("publishTime"));
        view.put("likeNums", relatedCount(store, "commentLikes", commentId));
        view.put("isLikeComment", related(store, "commentLikes", call.uid(), commentId));
        List<JSONObject> replies = repliesOf(store, commentId, false);
        view.put("replyNums", replies.size());
        JSONArray first = new JSONArray();
        for (JSONObject reply : replies.subList(0, Math.min(2, replies.size()))) {
            // under the floor a reply shows its own text, where the reply lists quote the one it answers
            first.add(replyView(call, store, reply).fluentPut("replyContent", reply.getString("content")));
        }
        view.put("replyList", first);
        return view;
    }

    static List<JSONObject> repliesOf(Store store, String commentId, boolean newestFirst) {
        List<JSONObject> replies = new ArrayList<>(store.where("commentReplies",
                Collections.singletonMap("commentId", commentId)));
        Collections.sort(replies, newestFirst ? newestFirst("publishTime")
                : (a, b) -> Long.compare(a.getLongValue("publishTime"), b.getLongValue("publishTime")));
        return replies;
    }

    /** A reply as CommentReplyModel; replyUser... name the reply it answers, if any. */
    static JSONObject replyView(Call call, Store store, JSONObject reply) {
        String replyId = reply.getString("replyId");
        String author = reply.getString("uid");
        JSONObject post = store.byId("communityPosts", reply.getString("postId"));
        JSONObject view = new JSONObject(true);
        view.put("replyId", replyId);
        putAuthor(store, view, author);
        view.put("isOwer", isOwner(store, reply.getString("moduleId"), author));
        view.put("isAuthor", post != null && author != null && author.equals(post.getString("uid")));
        view.put("content", reply.getString("content"));
        view.put("publishTime", reply.getLongValue("publishTime"));
        view.put("likeNums", relatedCount(store, "replyLikes", replyId));
        view.put("isLikeReply", related(store, "replyLikes", call.uid(), replyId));
        String toUid = reply.getString("toUid");
        JSONObject toUser = toUid == null || toUid.isEmpty() ? null : store.byId("users", toUid);
        view.put("replyUserId", toUser == null ? "" : toUid);
        view.put("replyUserNickname", toUser == null ? "" : toUser.getString("nickname"));
        view.put("replyContent", toUser == null ? "" : reply.getString("toContent"));
        return view;
    }

    /** getPostCommentDetail {postId, sort, pageSize, pageNumber}: sort 1 newest first, else by floor. */
    static Reply postComments(Call call, Store store) {
        String postId = call.str("postId");
        if (store.byId("communityPosts", postId) == null) {
            return Reply.failed("帖子不存在或已删除");
        }
        List<JSONObject> comments = new ArrayList<>(store.where("postComments",
                Collections.singletonMap("postId", postId)));
        final boolean newest = call.integer("sort", 0) == 1;
        Collections.sort(comments, (a, b) -> newest ? Integer.compare(b.getIntValue("floor"), a.getIntValue("floor"))
                : Integer.compare(a.getIntValue("floor"), b.getIntValue("floor")));
        JSONArray items = new JSONArray();
        for (JSONObject comment : pageOf(call, comments)) {
            items.add(commentView(call, store, comment));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items).fluentPut("pageNext", hasNext(call, comments)));
    }

    static Reply commentDetail(Call call, Store store) {
        JSONObject comment = store.byId("postComments", call.str("commentId"));
        return comment == null ? Reply.error(500, "该跟帖已删除") : Reply.ok(commentView(call, store, comment));
    }

    /** getCommentReplyDetail {commentId, sort, pageSize, pageNumber}: sort 1 newest first. */
    static Reply commentReplies(Call call, Store store) {
        String commentId = call.str("commentId");
        if (store.byId("postComments", commentId) == null) {
            return Reply.error(500, "该跟帖已删除");
        }
        List<JSONObject> replies = repliesOf(store, commentId, call.integer("sort", 0) == 1);
        JSONArray items = new JSONArray();
        for (JSONObject reply : pageOf(call, replies)) {
            items.add(replyView(call, store, reply));
        }
        return Reply.ok(new JSONObject(true).fluentPut("itemList", items).fluentPut("pageNext", hasNext(call, replies)));
    }

    // ---- actions -------------------------------------------------------------------------------

    /**
     * publishNewPost {moduleId, title, content}: the pictures of the content (named by the app,
     * uploaded afterwards) are kept as addresses on the upload host. Answers {postId}.
     */
    static Reply publishPost(Call call, Store store) {
        String moduleId = call.str("moduleId");
        String title = call.str("title");
        String content = call.str("content");
        if (store.byId("communityModules", moduleId) == null) {
            return Reply.failed("版块不存在");
        }
        if (title == null || title.trim().isEmpty() || content == null) {
            return Reply.failed("请填写标题和内容");
        }
        StringBuffer html = new StringBuffer();
        Matcher matcher = IMG_SRC.matcher(content);
        while (matcher.find()) {
            String src = matcher.group(2);
            String address = src.contains("://") ? src : UPLOAD_URL + src.substring(src.lastIndexOf('/') + 1);
            matcher.appendReplacement(html, Matcher.quoteReplacement(matcher.group(1) + address + matcher.group(3)));
        }
        matcher.appendTail(html);
        JSONObject post = new JSONObject(true);
        post.put("moduleId", moduleId);
        post.put("uid", call.uid());
        post.put("title", title.trim());
        post.put("content", html.toString());
        post.put("property", 0);
        post.put("video", false);
        post.put("viewNums", 0);
        post.put("publishTime", System.currentTimeMillis());
        store.add("communityPosts", post);
        return Reply.ok(new JSONObject(true).fluentPut("postId", post.getString("postId")));
    }

    /** upload/fileUpload (multipart "file" parts): keeps each picture's name and size. */
    static Reply uploadPostImage(Call call, Store store) {
        if (Multipart.files(call, "file").isEmpty()) {
            return Reply.failed("没有文件");
        }
        for (JSONObject file : Multipart.files(call, "file")) {
            JSONObject upload = new JSONObject(true);
            upload.putAll(file);
            upload.put("url", UPLOAD_URL + file.getString("fileName"));
            upload.put("createTime", System.currentTimeMillis());
            store.add("postUploads", upload);
        }
        return Reply.ok();
    }

    /**
     * publishComment {content, postId, moduleId, commentId?, replyId?, userId?, receiveContent?}:
     * a new floor (no commentId: PostCommentModel), a reply to a floor (commentId) or a reply to a
     * reply (replyId, naming its author and content: CommentReplyModel).
     */
    static Reply publishComment(Call call, Store store) {
        String content = call.str("content");
        JSONObject post = store.byId("communityPosts", call.str("postId"));
        if (post == null) {
            return Reply.failed("帖子不存在或已删除");
        }
        if (content == null || content.trim().isEmpty()) {
            return Reply.failed("请输入内容");
        }
        long now = System.currentTimeMillis();
        String commentId = call.str("commentId");
        if (commentId == null) {
            int floor = 1;
            for (JSONObject comment : store.where("postComments",
                    Collections.singletonMap("postId", post.getString("postId")))) {
                floor = Math.max(floor, comment.getIntValue("floor") + 1);
            }
            JSONObject comment = new JSONObject(true);
            comment.put("postId", post.getString("postId"));
            comment.put("moduleId", post.getString("moduleId"));
            comment.put("uid", call.uid());
            comment.put("content", content);
            comment.put("floor", floor);
            comment.put("publishTime", now);
            store.add("postComments", comment);
            notice(call, store, post, comment, 3, post, post.getString("title"));
            return Reply.ok(commentView(call, store, comment));
        }
        JSONObject comment = store.byId("postComments", commentId);
        if (comment == null) {
            return Reply.failed("该跟帖已删除");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("commentId", commentId);
        reply.put("postId", post.getString("postId"));
        reply.put("moduleId", post.getString("moduleId"));
        reply.put("uid", call.uid());
        reply.put("content", content);
        String replyId = call.str("replyId");
        if (replyId != null) {
            JSONObject target = store.byId("commentReplies", replyId);
            if (target == null) {
                return Reply.failed("该回复已删除");
            }
            reply.put("toReplyId", replyId);
            reply.put("toUid", target.getString("uid"));
            reply.put("toContent", target.getString("content"));
        }
        reply.put("publishTime", now);
        store.add("commentReplies", reply);
        JSONObject answered = replyId == null ? comment : store.byId("commentReplies", replyId);
        notice(call, store, post, comment, 4, answered, answered.getString("content"));
        return Reply.ok(replyView(call, store, reply));
    }

    /**
     * A comment notice (msgType 2, action 3 a floor on the post, 4 a reply) to the author of what
     * was answered, as MessageAdapter reads a post's.
     */
    private static void notice(Call call, Store store, JSONObject post, JSONObject floor, int action,
                               JSONObject answered, String answeredText) {
        JSONObject author = store.byId("users", answered.getString("uid"));
        JSONObject fields = new JSONObject(true);
        fields.put("action", action);
        fields.put("userIcon", call.user.getString("usericon"));
        fields.put("userNickname", call.user.getString("nickname"));
        fields.put("content", call.str("content"));
        fields.put("replyUserNickname", author == null ? "" : author.getString("nickname"));
        fields.put("replyContent", answeredText);
        fields.put("postId", post.getString("postId"));
        fields.put("moduleId", post.getString("moduleId"));
        fields.put("postTitle", post.getString("title"));
        fields.put("video", post.getBooleanValue("video"));
        fields.put("commentId", floor.getString("commentId"));
        fields.put("floor", floor.getIntValue("floor"));
        AccountEndpoints.notice(call, store, answered.getString("uid"), 2, fields);
    }

    static final String[] LIKED = {"communityPosts", "postComments", "commentReplies"};
    static final String[] LIKES = {"postLikes", "commentLikes", "replyLikes"};

    /** postLike {communityId, type 0 post, 1 floor, 2 reply, action 0 like, 1 take back}. */
    static Reply like(Call call, Store store) {
        int type = call.integer("type", 0);
        String target = call.str("communityId");
        if (type < 0 || type > 2 || store.byId(LIKED[type], target) == null) {
            return Reply.failed("内容不存在或已删除");
        }
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", call.uid());
        key.put("targetId", target);
        List<JSONObject> existing = store.where(LIKES[type], key);
        if (call.integer("action", 0) == 0) {
            if (!existing.isEmpty()) {
                return Reply.failed("您已经赞过了");
            }
            JSONObject like = new JSONObject(true);
            like.putAll(key);
            like.put("createTime", System.currentTimeMillis());
            store.add(LIKES[type], like);
        } else {
            for (JSONObject like : existing) {
                store.remove(LIKES[type], like);
            }
        }
        return Reply.ok();
    }

    /** collection {postId: one id or several joined with ",", action 0 collect, 1 cancel}. */
    static Reply collect(Call call, Store store) {
        String ids = call.str("postId");
        if (ids == null) {
            return Reply.failed("参数错误");
        }
        boolean on = call.integer("action", 0) == 0;
        for (String postId : ids.split(",")) {
            postId = postId.trim();
            if (postId.isEmpty()) {
                continue;
            }
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("uid", call.uid());
            key.put("targetId", postId);
            List<JSONObject> existing = store.where("postCollections", key);
            if (on) {
                if (store.byId("communityPosts", postId) == null) {
                    return Reply.failed("帖子不存在或已删除");
                }
                if (existing.isEmpty()) {
                    JSONObject collection = new JSONObject(true);
                    collection.putAll(key);
                    collection.put("createTime", System.currentTimeMillis());
                    store.add("postCollections", collection);
                }
            } else {
                for (JSONObject collection : existing) {
                    store.remove("postCollections", collection);
                }
            }
        }
        return Reply.ok();
    }

    /**
     * deleteCommunityDetail {communityId, action 0 post, 1 floor, 2 reply}: by its author or a
     * moderator of its section; a post takes its floors and replies along, a floor its replies.
     */
    static Reply delete(Call call, Store store) {
        int action = call.integer("action", 0);
        String id = call.str("communityId");
        if (action < 0 || action > 2) {
            return Reply.failed("参数错误");
        }
        JSONObject record = store.byId(LIKED[action], id);
        if (record == null) {
            return Reply.failed("内容不存在或已删除");
        }
        if (!call.uid().equals(record.getString("uid")) && !isOwner(store, record.getString("moduleId"), call.uid())) {
            return Reply.failed("无权删除");
        }
        store.remove(LIKED[action], record);
        if (action == 0) {
            Map<String, Object> ofPost = Collections.singletonMap("postId", id);
            for (JSONObject comment : store.where("postComments", ofPost)) {
                store.remove("postComments", comment);
            }
            for (JSONObject reply : store.where("commentReplies", ofPost)) {
                store.remove("commentReplies", reply);
            }
        } else if (action == 1) {
            for (JSONObject reply : store.where("commentReplies", Collections.singletonMap("commentId", id))) {
                store.remove("commentReplies", reply);
            }
        }
        return Reply.ok();
    }
}
