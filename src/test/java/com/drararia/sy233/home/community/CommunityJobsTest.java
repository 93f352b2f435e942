package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.VideoScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.usercenter.massage.MessageNoticeDetailActivity;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.RichEditorInputWebView;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameDetailJobsTest;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ShareToTencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The community's jobs from the app's start. The home screen has no community tab (HomeActivity
 * leaves it out of its tabs), so a user comes to the community through a game's page: its
 * community tab lists the posts of the game's section and opens them, "查看全部帖子" opens the
 * section's page, and the tab's publish button writes a post.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        DanmakuManager.getInstance(RuntimeEnvironment.getApplication()).stopDanmaku();
        server.stop();
    }

    /**
     * Job 1: the game's community lists its section's posts a page at a time; the section's page
     * sorts them and a pull refreshes them.
     */
    @Test
    public void theGamesPostsComePageByPageAndTheSectionSortsAndRefreshes() {
        for (int i = 1; i <= 17; i++) {
            server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                    .fluentPut("uid", "2").fluentPut("title", "舰队日志" + i).fluentPut("content", "<p>" + i + "</p>")
                    .fluentPut("property", 0).fluentPut("publishTime", 1600001000000L + i));
        }
        GameDetailActivityNew game = openGameCommunity();
        AppTestSupport.waitForText(game.getWindow().getDecorView(), "舰队日志17");
        RecyclerView posts = communityList(game);
        // 20 posts in the section, 15 a page, newest first: the user scrolls to the end for more
        assertNull(AppTestSupport.hasText(posts, "新手舰队怎么搭配"));
        posts.smoothScrollToPosition(posts.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.waitUntil(() -> posts.getAdapter().getItemCount() > 20);
        assertNotNull(AppTestSupport.scrollToText(posts, "新手舰队怎么搭配"));
        // the other section's post is not the game's
        assertNull(AppTestSupport.scrollToText(posts, "周末大家都玩什么"));

        ModuleDetailActivity section = openSection(game);
        RecyclerView sectionPosts = section.findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> "舰队日志17".equals(titleAt(sectionPosts, 1)));
        // by the newest reply: an old post answered now comes first
        server.store().add("postComments", new JSONObject(true).fluentPut("postId", "2").fluentPut("moduleId", "1")
                .fluentPut("uid", "1").fluentPut("content", "先堆护卫舰").fluentPut("floor", 1)
                .fluentPut("publishTime", System.currentTimeMillis()));
        AppTestSupport.click(section.getWindow().getDecorView(), "tv_post_sort");
        AppTestSupport.click(latestPopup(), "按最新回复");
        AppTestSupport.waitUntil(() -> "新手舰队怎么搭配".equals(titleAt(sectionPosts, 1)));
        assertNotNull(AppTestSupport.findText(section.getWindow().getDecorView(), "按最新回复  "));

        // a pull brings a post written meanwhile
        server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                .fluentPut("uid", "2").fluentPut("title", "刚刚发的新帖").fluentPut("content", "<p>新</p>")
                .fluentPut("property", 0).fluentPut("publishTime", System.currentTimeMillis()));
        AppTestSupport.pull(section.findViewById(R.id.swipelayout));
        AppTestSupport.waitUntil(() -> "刚刚发的新帖".equals(titleAt(sectionPosts, 1)));
    }

    /**
     * Job 2: the section's page shows its header and moderators (a moderator is followed and
     * unfollowed from their list), and is followed and unfollowed.
     */
    @Test
    public void aSectionShowsItsModeratorsAndIsFollowedAndUnfollowed() {
        AppTestSupport.login("13800000002", "654321");
        ModuleDetailActivity section = openSection(openGameCommunity());
        View page = section.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "星海远征");
        AppTestSupport.waitForText(page, "  星海远征新版本更新说明");

        AppTestSupport.click(page, "cl_moderator");
        Activity moderators = AppTestSupport.next(ModuleOwerListActivity.class);
        View list = moderators.getWindow().getDecorView();
        AppTestSupport.waitForText(list, "官方小编");
        // the moderator is followed from the list, and unfollowed after a confirm
        AppTestSupport.click(list, "关注");
        AppTestSupport.waitForText(list, "已关注");
        assertEquals(1, server.store().where("follows", relation("2", "3")).size());
        AppTestSupport.click(list, "已关注");
        AppTestSupport.clickInDialog("是");
        AppTestSupport.waitForText(list, "关注");
        assertTrue(server.store().where("follows", relation("2", "3")).isEmpty());

        Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("uid", "2");
        follow.put("targetId", "1");
        AppTestSupport.click(page, "关注");
        AppTestSupport.waitForText(page, "已关注");
        // the page reloads its header after a follow: the next click goes to the reloaded one
        AppTestSupport.settle();
        assertEquals(1, server.store().where("moduleFollows", follow).size());
        AppTestSupport.click(page, "已关注");
        AppTestSupport.waitForText(page, "关注");
        assertTrue(server.store().where("moduleFollows", follow).isEmpty());
    }

    @Test
    public void aPostsFloorsBeyondTheFirstPageComeAsItsPageIsScrolledDown() {
        addFloors("1", "楼层内容", 3, 20, 1600000060000L);
        PostDetailActivity post = openFirstPost(openGameCommunity());
        View page = post.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "楼层内容15");
        assertNull(AppTestSupport.findText(page, "楼层内容16"));
        NestedScrollView scroll = post.findViewById(R.id.scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppTestSupport.waitForText(page, "楼层内容20");
    }

    /**
     * Job 3: a post is read (its floors in either order), shared, liked and collected; a floor is
     * written and deleted again; a floor opens with its replies and is answered.
     */
    @Test
    public void aPostIsLikedCollectedAndAnsweredFloorByFloor() {
        AppTestSupport.login("13800000001", "123456");
        PostDetailActivity post = openFirstPost(openGameCommunity());
        View page = post.getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(page, "舰船太帅了"));
        assertEquals("3", ((TextView) post.findViewById(R.id.tv_follow_count)).getText().toString());

        // the newest floor first
        AppTestSupport.click(page, "倒序");
        AppTestSupport.waitUntil(() -> above(page, "2楼", "1楼"));

        AppTestSupport.click(page, "toolbar_search");
        AppTestSupport.click(latestPopup(), "QQ");
        assertEquals("http://app.example/static/community/post.html?postId=1",
                AppTestSupport.next(ShareToTencent.class).getIntent().getStringExtra("webUrl"));

        AppTestSupport.click(page, "ll_like_layout");
        AppTestSupport.waitForText(page, "赞 2");
        assertEquals(1, server.store().where("postLikes", relation("1", "1")).size());
        AppTestSupport.click(page, "ll_collect_layout");
        AppTestSupport.waitForText(page, "收藏 1");
        assertEquals(1, server.store().where("postCollections", relation("1", "1")).size());

        write(page, "tv_comment", "第三个楼层");
        AppTestSupport.waitForText(page, "第三个楼层");
        assertEquals(3, server.store().find("postComments", "content", "第三个楼层").getIntValue("floor"));
        assertEquals("4", ((TextView) post.findViewById(R.id.tv_follow_count)).getText().toString());

        // the floor's first reply, under it
        TextView preview = rowOf(AppTestSupport.findText(page, "1楼")).findViewById(R.id.tv_follow_reply_content);
        assertTrue(preview.getText().toString().startsWith("官方小编: 今晚上线"));
        AppTestSupport.click(page, "1楼");
        PostCommentDetailActivity floor = AppTestSupport.next(PostCommentDetailActivity.class);
        View floorPage = floor.getWindow().getDecorView();
        AppTestSupport.waitForText(floorPage, "今晚上线");
        write(floorPage, "tv_comment", "一起等");
        AppTestSupport.waitForText(floorPage, "一起等");
        assertEquals("1", server.store().find("commentReplies", "content", "一起等").getString("commentId"));

        // the post's author is told of the new floor, and the notice opens that floor
        AppTestSupport.login("gm_official", "admin888");
        View notices = org.robolectric.Robolectric.buildActivity(MessageNoticeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageNoticeDetailActivity.class)
                        .putExtra("titleStyle", "2")).setup().get().getWindow().getDecorView();
        AppTestSupport.click(AppTestSupport.waitForText(notices, "第三个楼层"), "第三个楼层");
        AppTestSupport.waitForText(AppTestSupport.next(PostCommentDetailActivity.class).getWindow().getDecorView(), "3楼跟帖");
    }

    /**
     * Job 3: the taps on the post's own page (assets/richEditorContainer.html) reach the app as
     * links: a picture opens the viewer at it, the author opens his page, and the follow button
     * follows him.
     */
    @Test
    public void aPostsPictureAuthorAndFollowButtonAreHandedToTheApp() {
        AppTestSupport.login("13800000002", "654321");
        PostDetailActivity post = openFirstPost(openGameCommunity());
        WebView web = (WebView) post.findViewById(R.id.webview);
        // the page asks for the post through the bridge, which the app puts in once it has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/richEditorContainer.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:") && shadowOf(web).getLastLoadedUrl().contains("WebViewJsBridge"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://img?position=0"));
        AppTestSupport.next(ScreenShotsActivity.class);
        assertEquals("http://media.example/Uploads/post/1_1.jpg",
                ((List<?>) PublicCache.getInstance().get(ScreenShotsActivity.SCREEN_SHOT_DATA_KEY)).get(0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://personal");
        assertEquals("3", AppTestSupport.next(PersonalCenterActivity.class).getIntent().getStringExtra("uid"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://focus");
        AppTestSupport.waitUntil(() -> server.store().where("follows", relation("2", "3")).size() == 1);
        AppTestSupport.settle();
    }

    /** Job 3: the author deletes his own post from its menu; it leaves the store and the game's list. */
    @Test
    public void anAuthorDeletesHisOwnPost() {
        // his post is the only one
        server.store().all("communityPosts").removeIf(each -> !"2".equals(each.getString("postId")));
        AppTestSupport.login("13800000001", "123456");
        GameDetailActivityNew game = openGameCommunity();
        AppTestSupport.click(game.getWindow().getDecorView(), waitForRow(game, "新手舰队怎么搭配"));
        PostDetailActivity post = AppTestSupport.next(PostDetailActivity.class);
        // a post without floors says so below its floor heading
        AppTestSupport.waitForText(post.getWindow().getDecorView(), "暂无帖子");
        // the author's menu once the post is in
        AppTestSupport.click(post.getWindow().getDecorView(), "toolbar_search");
        AppTestSupport.click(latestPopup(), "rl_delete");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        AppTestSupport.waitUntil(post::isFinishing);
        assertNull(server.store().find("communityPosts", "title", "新手舰队怎么搭配"));
        assertNull(AppTestSupport.scrollToText(communityList(game), "新手舰队怎么搭配"));
        AppTestSupport.settle();
        assertTrue(AppTestSupport.findText(game.getWindow().getDecorView(), "暂无帖子").isShown());
    }

    /** Job 3: a video post plays with its floors for the danmaku, and is liked. */
    @Test
    public void aVideoPostPlaysWithItsFloorsAndIsLiked() {
        addFloors("4", "弹幕", 1, 2, 1600000400000L);
        AppTestSupport.login("13800000001", "123456");
        GameDetailActivityNew game = openGameCommunity();
        AppTestSupport.click(game.getWindow().getDecorView(), waitForRow(game, "跃迁一瞬间的录像"));
        PostVideoDetailActivity video = AppTestSupport.next(PostVideoDetailActivity.class);
        View page = video.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "跃迁一瞬间的录像");
        AppTestSupport.waitForText(page, "2条评论");
        AppTestSupport.waitUntil(() -> video.onDragStart().danmakuCommentList.size() == 2);
        assertEquals("弹幕2", video.onDragStart().danmakuCommentList.get(0).content);

        AppTestSupport.click(page, "tv_like");
        AppTestSupport.waitForText(page, " 1");
        assertEquals(1, server.store().where("postLikes", relation("1", "4")).size());
    }

    /** Job 3: on a video post a floor is written, another's floor liked and his own deleted. */
    @Test
    public void aVideoPostsFloorsAreWrittenLikedAndDeleted() {
        JSONObject other = floorOfVideo("弹幕1");
        AppTestSupport.login("13800000001", "123456");
        View page = openVideoPost().getWindow().getDecorView();
        AppTestSupport.waitForText(page, "弹幕1");

        write(page, "tv_comment", "拍得真好");
        AppTestSupport.waitForText(page, "2条评论");
        assertEquals(2, server.store().find("postComments", "content", "拍得真好").getIntValue("floor"));

        View row = rowOf(AppTestSupport.findText(page, "弹幕1"));
        AppTestSupport.click(row, "tv_follow_like_count");
        AppTestSupport.waitForText(row, " 1");
        assertEquals(1, server.store().where("commentLikes", relation("1", other.getString("commentId"))).size());

        AppTestSupport.click(rowOf(AppTestSupport.findText(page, "拍得真好")), "删除");
        AppTestSupport.waitForText(page, "1条评论");
        assertNull(server.store().find("postComments", "content", "拍得真好"));
        assertNull(AppTestSupport.findText(page, "拍得真好"));
    }

    /** Job 3: a video post's floor opens with its replies, is answered, and his reply deleted. */
    @Test
    public void aVideoPostsFloorIsAnsweredAndHisReplyDeleted() {
        JSONObject floor = floorOfVideo("弹幕1");
        AppTestSupport.login("13800000001", "123456");
        PostVideoDetailActivity video = openVideoPost();
        AppTestSupport.waitForText(video.getWindow().getDecorView(), "弹幕1");
        AppTestSupport.click(video.getWindow().getDecorView(), "1楼");
        View replies = video.findViewById(R.id.ll_reply_layout);
        AppTestSupport.waitForText(replies, "弹幕1");

        write(replies, "tv_comment_2", "同感");
        AppTestSupport.waitForText(replies, "同感");
        assertNotNull(AppTestSupport.findText(replies, "1条回复"));
        assertEquals(floor.getString("commentId"),
                server.store().find("commentReplies", "content", "同感").getString("commentId"));

        AppTestSupport.click(rowOf(AppTestSupport.findText(replies, "同感")), "删除");
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(replies, "同感") == null);
        assertNotNull(AppTestSupport.findText(replies, "暂无回复"));
        assertNull(server.store().find("commentReplies", "content", "同感"));
    }

    @Test
    public void aVideoPostsCommentsDraggedDownByTheirListCloseOverTheVideo() {
        for (int floor = 1; floor <= 3; floor++) {
            floorOfVideo("弹幕" + floor);
        }
        PostVideoDetailActivity video = openVideoPost();
        View page = video.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "弹幕1");
        VideoScrollView scroll = video.findViewById(R.id.scrollView);
        AppTestSupport.tap(video.findViewById(R.id.tv_comment_list));
        frames(scroll, 1500);
        assertTrue(scroll.isFirstExpand());
        // a finger on the list drags it down well past half; let go, the comments close
        View list = video.findViewById(R.id.recycler);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 5;
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            frames(scroll, 16);
            page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 20 * step, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 400, 0));
        frames(scroll, 2000);
        assertEquals(0, scroll.getScrollY());
        assertFalse(scroll.isFirstExpand());
    }

    /** Time passing frame by frame, the scrolling view drawn (computeScroll) each frame as on a screen. */
    private static void frames(View scrolling, long millis) {
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scrolling.computeScroll();
        }
    }

    @Test
    public void aVideoFloorsRepliesLoadOnAfterAFailedPage() {
        JSONObject floor = floorOfVideo("弹幕1");
        for (int i = 1; i <= 20; i++) {
            server.store().add("commentReplies", new JSONObject(true).fluentPut("commentId", floor.getString("commentId"))
                    .fluentPut("postId", "4").fluentPut("moduleId", "1").fluentPut("uid", "2")
                    .fluentPut("content", "回复" + i).fluentPut("publishTime", 1600000500000L + i));
        }
        PostVideoDetailActivity video = openVideoPost();
        AppTestSupport.waitForText(video.getWindow().getDecorView(), "弹幕1");
        AppTestSupport.click(video.getWindow().getDecorView(), "1楼");
        RecyclerView replies = video.findViewById(R.id.comment_reply_recycler);
        AppTestSupport.waitUntil(() -> replies.getAdapter().getItemCount() > 15);
        int firstPage = replies.getAdapter().getItemCount();
        // the second page fails once; the next scroll to the end asks for it again
        server.refuseOnce("/app/community/getCommentReplyDetail");
        for (int tries = 0; tries < 2; tries++) {
            // the jump to the top is laid out first, or the scroll starts with the last row in view and stays
            replies.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            replies.smoothScrollToPosition(replies.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.settle();
        }
        assertEquals(firstPage + 5, replies.getAdapter().getItemCount());
    }

    /**
     * Job 3: on a floor's page the floor and another's reply are liked, his own reply deleted, and
     * at last his floor with its replies; the post loses the floor.
     */
    @Test
    @Config(qualifiers = "w360dp-h1800dp")
    public void aFloorIsLikedOnItsPageAndDeletedByItsAuthor() {
        addHisReplyToTheFirstFloor();
        AppTestSupport.login("13800000001", "123456");
        View page = openFirstPost(openGameCommunity()).getWindow().getDecorView();
        AppTestSupport.click(page, "1楼");
        PostCommentDetailActivity floor = AppTestSupport.next(PostCommentDetailActivity.class);
        View floorPage = floor.getWindow().getDecorView();
        AppTestSupport.waitForText(floorPage, "我也在等");

        // the floor is the list's first row
        AppTestSupport.click(floorPage, "tv_follow_like_count");
        AppTestSupport.waitUntil(() -> server.store().where("commentLikes", relation("1", "1")).size() == 1);
        View reply = rowOf(AppTestSupport.findText(floorPage, "今晚上线"));
        AppTestSupport.click(reply, "tv_follow_like_count");
        AppTestSupport.waitForText(reply, " 1");
        assertEquals(1, server.store().where("replyLikes", relation("1", "1")).size());
        assertEquals(" 1", ((TextView) AppTestSupport.find(floorPage, "tv_follow_like_count")).getText().toString());

        AppTestSupport.click(rowOf(AppTestSupport.findText(floorPage, "我也在等")), "删除");
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(floorPage, "我也在等") == null);
        assertNull(server.store().find("commentReplies", "content", "我也在等"));

        // the only delete left is the floor's own
        AppTestSupport.settle();
        String floors = ((TextView) page.findViewById(R.id.tv_follow_count)).getText().toString();
        AppTestSupport.click(floorPage, "删除");
        AppTestSupport.waitUntil(floor::isFinishing);
        assertNull(server.store().byId("postComments", "1"));
        assertNull(server.store().find("commentReplies", "content", "今晚上线"));
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(page, "期待新星域！") == null);
        // the post's bottom bar counts one floor less, and its reply
        assertEquals(String.valueOf(Integer.parseInt(floors) - 2),
                ((TextView) page.findViewById(R.id.tv_follow_count)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h1800dp")
    public void aFloorsPageReloadsForTheUserWhoLogsInFromIt() {
        addHisReplyToTheFirstFloor();
        View page = openFirstPost(openGameCommunity()).getWindow().getDecorView();
        AppTestSupport.click(page, "1楼");
        View floorPage = AppTestSupport.next(PostCommentDetailActivity.class).getWindow().getDecorView();
        AppTestSupport.waitForText(floorPage, "我也在等");
        assertNull(AppTestSupport.find(rowOf(AppTestSupport.findText(floorPage, "我也在等")), "删除"));
        // the floor's like asks for a login, made from there
        AppTestSupport.click(floorPage, "tv_follow_like_count");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");
        AppTestSupport.settle();
        assertNotNull(AppTestSupport.find(rowOf(AppTestSupport.findText(floorPage, "我也在等")), "删除"));
    }

    @Test
    public void aFloorDeletedOnThePostsPageTakesItsRepliesOffTheCount() {
        AppTestSupport.login("13800000001", "123456");
        View page = openFirstPost(openGameCommunity()).getWindow().getDecorView();
        AppTestSupport.waitForText(page, "期待新星域！");
        // two floors and the first one's reply
        assertEquals("3", ((TextView) page.findViewById(R.id.tv_follow_count)).getText().toString());
        AppTestSupport.click(rowOf(AppTestSupport.findText(page, "期待新星域！")), "删除");
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(page, "期待新星域！") == null);
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_follow_count)).getText().toString());
    }

    @Test
    public void aFloorDeletedSinceThePostOpenedSaysSoOnItsPage() {
        View page = openFirstPost(openGameCommunity()).getWindow().getDecorView();
        // its author deletes it meanwhile
        server.store().remove("postComments", server.store().byId("postComments", "1"));
        AppTestSupport.click(page, "1楼");
        View floorPage = AppTestSupport.next(PostCommentDetailActivity.class).getWindow().getDecorView();
        AppTestSupport.settle();
        assertNotNull(AppTestSupport.findText(floorPage, "该跟帖已删除"));
    }

    /**
     * Job 2: a section's essence tab keeps its essence posts; its pinned post opens from the
     * header, and a like there shows in the section's list.
     */
    @Test
    public void aSectionsEssenceTabAndPinnedPost() {
        AppTestSupport.login("13800000001", "123456");
        ModuleDetailActivity section = openSection(openGameCommunity());
        View page = section.getWindow().getDecorView();
        RecyclerView sectionPosts = section.findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> "跃迁一瞬间的录像".equals(titleAt(sectionPosts, 1)));

        AppTestSupport.click(page, "精华");
        AppTestSupport.waitUntil(() -> "  星海远征新版本更新说明".equals(titleAt(sectionPosts, 1)));
        assertNull(AppTestSupport.hasText(sectionPosts, "新手舰队怎么搭配"));
        assertNull(AppTestSupport.hasText(sectionPosts, "跃迁一瞬间的录像"));

        // the pinned post in the list's header (row 0)
        AppTestSupport.click(sectionPosts.findViewHolderForAdapterPosition(0).itemView, "  星海远征新版本更新说明");
        PostDetailActivity post = AppTestSupport.next(PostDetailActivity.class);
        AppTestSupport.waitForText(post.getWindow().getDecorView(), "期待新星域！");
        AppTestSupport.click(post.getWindow().getDecorView(), "ll_like_layout");
        AppTestSupport.waitForText(post.getWindow().getDecorView(), "赞 2");
        View row = sectionPosts.findViewHolderForAdapterPosition(1).itemView;
        AppTestSupport.waitUntil(() -> " 2".equals(((TextView) row.findViewById(R.id.tv_like_count)).getText().toString()));
    }

    /**
     * Job 4: a post with a picture is written (a GIF over the cap is refused), published and shown
     * in its section.
     */
    @Test
    public void aPostWithAPictureIsPublishedAndShownInItsSection() throws Exception {
        AppTestSupport.login("13800000002", "654321");
        GameDetailActivityNew game = openGameCommunity();
        AppTestSupport.waitForText(game.getWindow().getDecorView(), "跃迁一瞬间的录像");
        AppTestSupport.click(game.getWindow().getDecorView(), "iv_publish_post");
        PublishPostActivity publish = AppTestSupport.next(PublishPostActivity.class);
        View page = publish.getWindow().getDecorView();

        // the section, from all sections
        AppTestSupport.click(page, "tv_choose_section");
        Intent choose = shadowOf(publish).peekNextStartedActivityForResult().intent;
        AllModuleActivity sections = AppTestSupport.next(AllModuleActivity.class);
        AppTestSupport.click(sections.getWindow().getDecorView(), "tv_partition_1");
        AppTestSupport.waitForText(sections.getWindow().getDecorView(), "灌水闲聊");
        AppTestSupport.click(sections.getWindow().getDecorView(), "灌水闲聊");
        assertTrue(sections.isFinishing());
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, shadowOf(sections).getResultIntent());
        assertNotNull(AppTestSupport.findText(page, "灌水闲聊"));

        // a GIF over 3 MB is refused
        File gif = folder.newFile("big.gif");
        RandomAccessFile big = new RandomAccessFile(gif, "rw");
        big.setLength(3 * 1024 * 1024 + 1);
        big.close();
        AppTestSupport.click(page, "iv_choose_photo");
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals("GIF图太大，请重新选择", ShadowToast.getTextOfLatestToast());
        File picture = folder.newFile("picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // a picture as the system's document picker hands it: content with no file of its own
        Uri document = Uri.parse("content://com.example.documents/document/picture");
        shadowOf(publish.getContentResolver()).registerInputStream(document, new FileInputStream(picture));
        AppTestSupport.click(page, "iv_choose_photo");
        pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));

        // while the title has the focus, the picture button looks off
        publish.findViewById(R.id.et_input_title).requestFocus();
        ImageView photo = publish.findViewById(R.id.iv_choose_photo);
        assertNotSame(publish.getResources().getDrawable(R.mipmap.sy233add).getConstantState(), photo.getDrawable().getCurrent().getConstantState());
        ((EditText) publish.findViewById(R.id.et_input_title)).setText("第一次发帖请多关照");
        // the editor page reports what was written in it, the picture included
        RichEditorInputWebView editor = publish.findViewById(R.id.input_webview);
        String html = "<p>大家好</p><img src=\"file://" + picture.getAbsolutePath() + "\" alt=\"unknown error\">";
        shadowOf((WebView) editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));

        AppTestSupport.click(page, "toolbar_commit");
        AppTestSupport.waitUntil(publish::isFinishing);
        JSONObject post = server.store().find("communityPosts", "title", "第一次发帖请多关照");
        assertEquals("3", post.getString("moduleId"));
        assertEquals("2", post.getString("uid"));
        AppTestSupport.waitUntil(() -> server.store().all("postUploads").size() == 1);
        String uploaded = server.store().all("postUploads").get(0).getString("fileName");
        assertTrue(post.getString("content").contains("/" + uploaded + "\""));
        // it comes back at an address that serves it
        Matcher source = Pattern.compile("src=\"([^\"]*" + uploaded + ")\"").matcher(post.getString("content"));
        assertTrue(source.find());
        assertTrue(new URL(source.group(1)).openConnection().getContentType().startsWith("image/"));

        ModuleDetailActivity section = AppTestSupport.next(ModuleDetailActivity.class);
        AppTestSupport.waitForText(section.getWindow().getDecorView(), "第一次发帖请多关照");
    }

    // ---- the way there ----------------------------------------------------------------------

    /** 小鱼's reply 我也在等 under post 1's first floor. */
    private void addHisReplyToTheFirstFloor() {
        server.store().add("commentReplies", new JSONObject(true).fluentPut("commentId", "1").fluentPut("postId", "1")
                .fluentPut("moduleId", "1").fluentPut("uid", "1").fluentPut("content", "我也在等")
                .fluentPut("publishTime", 1600000080000L));
    }

    /** From the home screen to 星海远征's page (a row of the home list), on its community tab. */
    private static GameDetailActivityNew openGameCommunity() {
        GameDetailActivityNew game = GameDetailJobsTest.openGame(AppTestSupport.startApp(), "星海远征");
        AppTestSupport.click(game.getWindow().getDecorView(), "社区");
        return game;
    }

    /** The video post 跃迁一瞬间的录像 from the game's community tab. */
    private static PostVideoDetailActivity openVideoPost() {
        GameDetailActivityNew game = openGameCommunity();
        AppTestSupport.click(game.getWindow().getDecorView(), waitForRow(game, "跃迁一瞬间的录像"));
        return AppTestSupport.next(PostVideoDetailActivity.class);
    }

    /** A first floor by user 2 on the video post; the stored record. */
    private JSONObject floorOfVideo(String content) {
        return server.store().add("postComments", new JSONObject(true).fluentPut("postId", "4").fluentPut("moduleId", "1")
                .fluentPut("uid", "2").fluentPut("content", content).fluentPut("floor", 1)
                .fluentPut("publishTime", 1600000400000L));
    }

    /** The section's page, by the game page's "查看全部帖子". */
    private static ModuleDetailActivity openSection(GameDetailActivityNew game) {
        AppTestSupport.click(game.getWindow().getDecorView(), "查看全部帖子");
        return AppTestSupport.next(ModuleDetailActivity.class);
    }

    private static RecyclerView communityList(GameDetailActivityNew game) {
        for (Fragment page : game.getSupportFragmentManager().getFragments()) {
            if (page instanceof CommunityListFragment) {
                return page.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no community tab");
    }

    /** Floors from..to of a post of section 1 by 阿强, each saying the text and its number. */
    private void addFloors(String postId, String text, int from, int to, long time) {
        for (int floor = from; floor <= to; floor++) {
            server.store().add("postComments", new JSONObject(true).fluentPut("postId", postId).fluentPut("moduleId", "1")
                    .fluentPut("uid", "2").fluentPut("content", text + floor).fluentPut("floor", floor)
                    .fluentPut("publishTime", time + floor));
        }
    }

    /**
     * Post 1 with its floors, from the game's community list (its title starts with the two places
     * of the "top" and "essence" tags).
     */
    private static PostDetailActivity openFirstPost(GameDetailActivityNew game) {
        AppTestSupport.click(game.getWindow().getDecorView(), waitForRow(game, "  星海远征新版本更新说明"));
        PostDetailActivity post = AppTestSupport.next(PostDetailActivity.class);
        AppTestSupport.waitForText(post.getWindow().getDecorView(), "期待新星域！");
        return post;
    }

    /** Scrolls the community tab (once loaded) to the row with this title; the title. */
    private static String waitForRow(GameDetailActivityNew game, String title) {
        RecyclerView posts = communityList(game);
        AppTestSupport.waitUntil(() -> posts.getAdapter().getItemCount() > 1);
        assertNotNull(AppTestSupport.scrollToText(posts, title));
        return title;
    }

    /** The title of the post at this place of a section's list (0 is the section's header), or "". */
    private static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tv_community_title)).getText().toString();
    }

    /** Whether the row showing the first text stands above the one showing the second. */
    private static boolean above(View root, String first, String second) {
        TextView one = AppTestSupport.findText(root, first);
        TextView two = AppTestSupport.findText(root, second);
        return one != null && two != null && rowOf(one).getTop() < rowOf(two).getTop();
    }

    /** The list row that holds this view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the button under root that opens the writing popup, types the text and sends it. */
    private static void write(View root, String button, String text) {
        AppTestSupport.click(root, button);
        View input = latestPopup();
        ((EditText) AppTestSupport.find(input, "et_input")).setText(text);
        AppTestSupport.click(input, "tv_commit");
    }

    /** The content of the popup shown last. */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Map<String, Object> relation(String uid, String targetId) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", targetId);
        return key;
    }
}
