package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.CommentReplyParser;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.ModuleModelParser;
import com.drararia.sy233.home.community.model.ModuleRecommendModel;
import com.drararia.sy233.home.community.model.ModuleRecommendParser;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.community.model.PostCommentParser;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.community.model.PostModelParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The community calls as the screens make them, against the server stand-in: the models read
 * from its replies, paging, and what the actions change.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest {

    private AppServer server;
    private CommunityApi api;
    private AppTestSupport.Receiver receiver;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        api = CommunityApi.getInstance(RuntimeEnvironment.getApplication());
        receiver = new AppTestSupport.Receiver();
    }

    @After
    public void tearDown() {
        receiver.release();
        server.stop();
    }

    @Test
    public void postListsArePagedNewestFirstAndTheSquareRecommendsSectionsNotFollowed() {
        AppTestSupport.login("13800000001", "123456");
        api.loadRecommendedPosts(receiver, 3, 1, "ok", "fail");
        PostModelParser first = receiver.value();
        assertEquals(3, first.itemList.size());
        assertTrue(first.pageNext);
        assertEquals("4", first.itemList.get(0).postId);
        assertEquals("星海远征", first.itemList.get(0).moduleName);
        // player01 follows section 1 only
        assertEquals(2, first.recommendModuleList.size());
        for (ModuleModel module : first.recommendModuleList) {
            assertFalse("1".equals(module.moduleId));
        }

        api.loadRecommendedPosts(receiver, 3, 2, "ok", "fail");
        PostModelParser second = receiver.value();
        assertEquals(1, second.itemList.size());
        assertEquals("1", second.itemList.get(0).postId);
        assertFalse(second.pageNext);
        PostModel top = second.itemList.get(0);
        assertEquals(3, top.property);
        assertEquals(3, top.commentNums);
        assertEquals(1, top.likeNums);
        assertTrue(top.certification);
        assertTrue(top.isOwer);
        assertEquals(1, top.imgList.size());

        api.loadVideoPosts(receiver, 15, 1, "ok", "fail");
        PostModelParser videos = receiver.value();
        assertEquals(1, videos.itemList.size());
        assertTrue(videos.itemList.get(0).video);
        assertEquals(720, videos.itemList.get(0).videoWidth);
        assertEquals("http://media.example/Uploads/video/4.jpg", videos.itemList.get(0).videoCoverShow);
    }

    @Test
    public void sectionsAreFollowedAndUnfollowedAndTheirPostsFilteredAndSorted() {
        AppTestSupport.login("13800000002", "654321");
        api.loadModuleRecommendList(receiver, "ok", "fail");
        ModuleRecommendParser blocks = receiver.value();
        ModuleRecommendModel followed = blocks.itemList.get(0);
        assertEquals(0, followed.style);
        assertEquals(0, followed.moduleList.size());
        assertEquals(1, blocks.itemList.get(1).style);
        assertEquals("0", blocks.itemList.get(1).type);
        assertEquals(2, blocks.itemList.get(1).moduleList.size());

        api.followModule(receiver, "3", 0, "ok", "fail");
        assertEquals(0, (int) (Integer) receiver.value());
        api.loadFollowedModules(receiver, 15, 1, "ok", "fail");
        ModuleModelParser mine = receiver.value();
        assertEquals(1, mine.itemList.size());
        assertEquals("灌水闲聊", mine.itemList.get(0).moduleName);
        assertTrue(mine.itemList.get(0).isFollowModule);

        api.loadModuleHeader(receiver, "3", "ok", "fail");
        ModuleModel header = receiver.value();
        assertTrue(header.isFollowModule);
        assertEquals(1, header.postNums);
        assertEquals(2, header.owerList.size());
        assertEquals(0, header.topPostList.size());

        api.followModule(receiver, "3", 1, "ok", "fail");
        receiver.value();
        api.loadFollowedModules(receiver, 15, 1, "ok", "fail");
        assertEquals(0, ((ModuleModelParser) receiver.value()).itemList.size());

        // section 1: essence only (postType 1), and the newest reply first (sortType 1)
        api.loadModulePosts(receiver, 15, 1, "1", 0, 1, "ok", "fail");
        PostModelParser essence = receiver.value();
        assertEquals(1, essence.itemList.size());
        assertEquals("1", essence.itemList.get(0).postId);
        api.loadModulePosts(receiver, 15, 1, "1", 0, 0, "ok", "fail");
        assertEquals("4", ((PostModelParser) receiver.value()).itemList.get(0).postId);
        server.store().byId("postComments", "1").put("publishTime", System.currentTimeMillis());
        api.loadModulePosts(receiver, 15, 1, "1", 1, 0, "ok", "fail");
        assertEquals("1", ((PostModelParser) receiver.value()).itemList.get(0).postId);

        api.loadPartitionModules(receiver, 1, "ok", "fail");
        ModuleModelParser partition = receiver.value();
        assertEquals(1, partition.itemList.size());
        assertEquals("3", partition.itemList.get(0).moduleId);

        api.loadGameCommunityPosts(receiver, "103", 15, 1, "ok", "fail");
        assertEquals("该游戏社区即将开放", String.valueOf(receiver.error()[1]));
    }

    @Test
    public void aPublishedPostShowsFirstInItsSectionWithItsPicturesOnTheImageHost() {
        AppTestSupport.login("13800000002", "654321");
        api.publishPost(receiver, "3", "今天的第一帖", "<p>你好</p><img src=\"0a1b.jpg\" style=\"display:block;\">",
                "ok", "fail");
        String postId = receiver.value();
        assertFalse(postId.isEmpty());

        api.loadModulePosts(receiver, 15, 1, "3", 0, 0, "ok", "fail");
        PostModel post = ((PostModelParser) receiver.value()).itemList.get(0);
        assertEquals(postId, post.postId);
        assertEquals("今天的第一帖", post.title);
        assertEquals("2", post.userId);
        assertEquals(1, post.imgList.size());
        assertTrue(post.imgList.get(0).startsWith("http://media.example/Uploads/"));
        assertTrue(post.imgList.get(0).endsWith("/0a1b.jpg"));
        assertTrue(post.content.contains(post.imgList.get(0)));

        api.loadUserPosts(receiver, "2", 15, 1, "ok", "fail");
        assertEquals(postId, ((PostModelParser) receiver.value()).itemList.get(0).postId);
    }

    @Test
    public void floorsAndRepliesAreNumberedPagedAndNameWhatTheyAnswer() {
        AppTestSupport.login("13800000002", "654321");
        api.publishComment(receiver, "1", "1", "", "", "第三楼", "", "", 0, "ok", "fail");
        PostCommentModel floor = receiver.value();
        assertEquals(3, floor.floor);
        assertEquals("第三楼", floor.content);

        api.loadPostComments(receiver, 2, 1, "1", "1", 0, "ok", "fail");
        PostCommentParser normal = receiver.value();
        assertEquals(1, normal.itemList.get(0).floor);
        assertTrue(normal.pageNext);
        PostCommentModel firstFloor = normal.itemList.get(0);
        assertEquals(1, firstFloor.replyNums);
        assertEquals("今晚上线", firstFloor.replyList.get(0).content);
        api.loadPostComments(receiver, 2, 1, "1", "1", 1, "ok", "fail");
        assertEquals(3, ((PostCommentParser) receiver.value()).itemList.get(0).floor);

        // a reply to the reply "1" (by gm_official) names its author and text
        api.publishComment(receiver, "1", "1", "1", "1", "收到", "3", "今晚上线", 2, "ok", "fail");
        CommentReplyModel reply = receiver.value();
        assertEquals("官方小编", reply.replyUserNickname);
        assertEquals("今晚上线", reply.replyContent);
        api.loadCommentReplies(receiver, 15, 1, "1", "1", 1, "ok", "fail");
        CommentReplyParser replies = receiver.value();
        assertEquals(2, replies.itemList.size());
        assertEquals(reply.replyId, replies.itemList.get(0).replyId);
        api.loadCommentDetail(receiver, "1", "1", "1", "ok", "fail");
        assertEquals(2, ((PostCommentModel) receiver.value()).replyNums);
    }

    @Test
    public void loadingTheNextCommentsMovesThePostsPageAndFillsBothLists() {
        PostModel post = new PostModel();
        post.postId = "1";
        post.moduleId = "1";
        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        // the page asked for is the one the post holds; the next one is ready at once
        assertEquals(2, post.commentPage);
        PostCommentParser page = receiver.value();
        assertEquals(1, post.postCommentList.size());
        assertEquals(1, post.danmakuCommentList.size());
        // sort 1: newest floor first
        assertEquals(2, post.postCommentList.get(0).floor);
        assertFalse(post.finalPage);
        assertTrue(page.pageNext);

        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        receiver.value();
        assertEquals(3, post.commentPage);
        assertEquals(2, post.postCommentList.size());
        assertTrue(post.finalPage);

        // a failed page steps back, so the same page is asked for again
        post.postId = "999";
        post.loadingFlag = true;
        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        assertNotNull(receiver.error());
        assertEquals(3, post.commentPage);
        assertFalse(post.loadingFlag);
    }

    @Test
    public void likesCollectionsAndDeletionsChangeWhatThePostShows() {
        AppTestSupport.login("13800000001", "123456");
        api.likePost(receiver, "2", 0, 0, "ok", "fail");
        assertEquals(0, (int) (Integer) receiver.value());
        api.collectPost(receiver, "2,3,", 0, "ok", "fail");
        receiver.value();
        api.loadPostDetail(receiver, "2", "ok", "fail");
        PostModel post = receiver.value();
        assertTrue(post.isLikePost);
        assertTrue(post.isCollectPost);
        assertEquals(1, post.likeNums);
        assertEquals(1, post.collectionNums);
        assertTrue(post.isSelf);
        api.loadCollectedPosts(receiver, 15, 1, "ok", "fail");
        assertEquals(2, ((PostModelParser) receiver.value()).itemList.size());
        api.collectPost(receiver, "3,", 1, "ok", "fail");
        receiver.value();
        api.loadCollectedPosts(receiver, 15, 1, "ok", "fail");
        assertEquals(1, ((PostModelParser) receiver.value()).itemList.size());

        // someone else's post stays; one's own goes, with its floors
        api.deletePost(receiver, "1", 0, "ok", "fail");
        assertEquals("无权删除", String.valueOf(receiver.error()[1]));
        api.publishComment(receiver, "1", "2", "", "", "自己顶一下", "", "", 0, "ok", "fail");
        receiver.value();
        api.deletePost(receiver, "2", 0, "ok", "fail");
        assertEquals(0, (int) (Integer) receiver.value());
        assertNull(server.store().byId("communityPosts", "2"));
        assertTrue(server.store().where("postComments", java.util.Collections.singletonMap("postId", "2")).isEmpty());
        api.loadPostDetail(receiver, "2", "ok", "fail");
        assertEquals("帖子不存在或已删除", String.valueOf(receiver.error()[1]));
    }
}
