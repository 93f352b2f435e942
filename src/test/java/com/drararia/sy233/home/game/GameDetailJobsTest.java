/*
 * Drives the whole app under Robolectric against a local AppServer that is started before each
 * test and stopped after it. Each test first edits the server's store, then walks the screens from
 * the home feed the way a user would, and finally checks both what the views show and which
 * records the store now holds. Most tests reach a game page through openGame, and the comment
 * tests then go on through commentList to the page's comment fragment. rowText and rowOf turn a
 * shown text into its row view or its adapter position. The main looper is advanced explicitly
 * where the app waits on time, such as the video's start or the click throttle between two taps.
 */
package com.drararia.sy233.home.game;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.usercenter.massage.MessageNoticeDetailActivity;
import com.drararia.sy233.home.usercenter.massage.MessageNotifyActivity;
import com.drararia.sy233.home.usercenter.userhomepage.MyFansFollowActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.jchat.ChatActivity;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.usercenter.rebate.MyRebateActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateDetailActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateRecordDetailActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * Jobs 1 and 2 of the game detail area, from the app's start: a game of the home feed opens its
 * page (info, video, screenshots, tags, group, the players), following it (kept among the user's
 * games), reserving a coming game, the comments (featured first, page by page), publishing one
 * with a rating and a picture, and a comment's replies and likes.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailJobsTest {
    /**
     * The server backing the current test, whose store the test edits before the app reads it and
     * queries afterwards.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // A new server for every test, so records added or removed by one test are set up again
        // for the next.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Paired with setUp, so each test's server is stopped before the next one starts its own.
        server.stop();
    }

    /** From the home feed's recommended games, the page of the game with this name. */
    public static GameDetailActivityNew openGame(HomeActivity home, String name) {
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerview);
        // Waits until the adapter exists and holds more than one row, so the scroll searches below
        // run over loaded data rather than a list still being filled.
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // Scrolling to the recommended section first brings its game rows near. The assert fails
        // the test at once if the section never appears.
        assertNotNull(scrollToText(feed, "热门推荐"));
        TextView game = scrollToText(feed, name);
        assertNotNull(name, game);
        // The click goes to the text's parent, the view around the game's name, and is labelled
        // with the name for the helper's failure message.
        click((View) game.getParent(), name);
        // next returns the activity the click started. Waiting for the info heading means every
        // caller starts from a page that has drawn its content.
        GameDetailActivityNew detail = next(GameDetailActivityNew.class);
        waitForText(detail.getWindow().getDecorView(), "游戏信息");
        return detail;
    }

    /**
     * Match criteria for store.where, kept in insertion order. The same pair names a reservation
     * or follow of a game (user, game), a like (user, comment or reply) or a follow of a user
     * (follower, followed). For example, relation("3", "1") further down means user 3 follows user
     * 1.
     */
    private static Map<String, Object> relation(String uid, String targetId) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("uid", uid);
        key.put("targetId", targetId);
        return key;
    }

    @Test
    public void theGamePageShowsInfoVideoScreenshotsTagsGroupAndPlayers() {
        // Store edits come before startApp because the page reads the game from the server when it
        // opens. Here game 101 gets a video, so the player is shown and can start.
        server.store().byId("games", "101").fluentPut("isVideo", true)
                .fluentPut("gameBannerVideo", "http://media.example/Uploads/game/101.mp4");
        // a game of the same kind, to be among the related ones
        server.store().byId("games", "103").put("gameType", "1");
        // startApp returns the home activity, whose feed openGame searches.
        View page = openGame(AppTestSupport.startApp(), "星海远征").getWindow().getDecorView();
        waitForText(page, "一款太空题材的角色扮演游戏。");
        // the page's own reply is in (it shows the feed's copy of the game first): its servers show
        waitForText(page, "星海1区");
        // on Wi-Fi the game's video plays by itself
        NiceVideoPlayer video = (NiceVideoPlayer) page.findViewById(R.id.nice_video_player);
        assertEquals(View.VISIBLE, video.getVisibility());
        // One second of main-looper time lets the posted and delayed main-thread work run, the
        // player's start among it, before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(video.isPlaying());
        // The score line is matched as one whole string, so its separator and its count format are
        // checked too.
        assertNotNull(AppTestSupport.findText(page, "8.6分 | 83.0 K"));
        // the score's stars: 8.6 of 10 fills 4.3 of the 5
        MyRatingBar stars = (MyRatingBar) page.findViewById(R.id.rb_star);
        assertEquals(5, stars.getStarMaxNumber());
        assertEquals(4.3f, stars.getStarRating(), 0.01f);
        // A zero height would mean the bar was laid out empty, even with the right rating.
        assertTrue(stars.getHeight() > 0);
        // the limited discount running on the home feed
        assertNotNull(AppTestSupport.findText(page, "限时3.8折"));
        assertNotNull(AppTestSupport.findText(page, "(原折扣：6折)"));
        // its remaining time has the width of its text (it stood a character a line under the row)
        TextView remaining = (TextView) page.findViewById(R.id.tv_event_time);
        // measureText gives the width of the text on one line, so a view narrower than that would
        // wrap it.
        assertTrue(remaining.getWidth() >= remaining.getPaint().measureText(remaining.getText().toString()));
        assertNotNull(AppTestSupport.findText(page, "1.2.0"));
        assertNotNull(AppTestSupport.findText(page, "星海1区"));
        assertNotNull(AppTestSupport.findText(page, "阿强"));
        assertNotNull(AppTestSupport.findText(page, "星海远征官方群"));

        // a screenshot opens the pictures full size
        ViewGroup shots = (ViewGroup) page.findViewById(R.id.ll_game_screenshot);
        // The last child of the screenshot strip is tapped. The viewer's hidden back button marks
        // its full-size mode.
        shots.getChildAt(shots.getChildCount() - 1).performClick();
        assertFalse(next(ScreenShotsActivity.class).findViewById(R.id.toolbar_back).isShown());

        // a tag opens the games that have it

        click(page.findViewById(R.id.wl_game_tags), "太空");
        // The tag click starts a list filtered by that tag. The page's own game is in it, and a
        // game without the tag is not, because hasText returns null when the text is absent.
        View list = next(GameListActivity.class).getWindow().getDecorView();
        waitForText(list, "星海远征");
        assertNull(AppTestSupport.hasText(list, "江湖小镇"));
        // under the heading of the tags' kind, among which the page switches
        assertEquals("游戏题材", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());

        // a related game opens its page (a moment after the screenshot's click: the click throttle has passed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(page.findViewById(R.id.recommend_recyclerview), "方块消消乐");
        // Waiting on the new page's name view, not on the whole window, shows that the related
        // game's own page opened, not the old one.
        waitForText(next(GameDetailActivityNew.class).findViewById(R.id.tv_game_name), "方块消消乐");
    }

    @Test
    public void theGamesTradeTabListsItsGoodsOnSale() {
        GameDetailActivityNew detail = openGame(AppTestSupport.startApp(), "星海远征");
        click(detail.getWindow().getDecorView(), "交易");
        // The trade tab's fragment is found by type among the activity's fragments. The last match
        // wins, and if there is none, trade stays null and getView fails.
        InformationListFragment trade = null;
        for (android.support.v4.app.Fragment each : detail.getSupportFragmentManager().getFragments()) {
            if (each instanceof InformationListFragment) {
                trade = (InformationListFragment) each;
            }
        }
        View goods = trade.getView();
        // Waiting for the first of this game's goods shows that the tab's list has loaded.
        waitForText(goods, "满级舰队 全套稀有舰船");
        // another game's goods stay on that game's page
        assertNull(AppTestSupport.hasText(goods, "十家店铺 经营满级号"));
    }

    @Test
    public void aCouponIsReceivedAndARebateOpenedOnTheGamesWelfareTab() {
        // Logged in as user 1, so the coupon receive below is written for that user.
        AppTestSupport.login("player01", "123456");
        // A rebate for game 101 with money 50000 and one gift. It shows as 500 both in the row and
        // on its page, so the stored amount is divided by 100 for display.
        server.store().add("rebates", new JSONObject().fluentPut("rebateId", "r1").fluentPut("gameId", "101")
                .fluentPut("gameName", "星海远征").fluentPut("title", "累充返利").fluentPut("type", 2).fluentPut("money", 50000)
                .fluentPut("giftList", new JSONArray().fluentAdd(new JSONObject().fluentPut("giftDesc", "钻石x100"))));
        View page = openGame(AppTestSupport.startApp(), "星海远征").getWindow().getDecorView();
        // the tab counts the game's gift, coupon and rebate
        View tab = (View) AppTestSupport.findText(page, "福利").getParent();
        // once the page's own reply is in (it shows the feed's copy of the game first, which counts none)
        waitUntil(() -> "3".equals(((TextView) tab.findViewById(R.id.tv_count)).getText().toString()));
        click(page, "福利");
        // Two parents up from the coupon's title is its row, where the receive button is looked
        // up.
        View row = (View) waitForText(page, "星海远征5元代金券").getParent().getParent();
        TextView receive = (TextView) row.findViewById(R.id.tv_reciver);
        assertEquals("领取", receive.getText().toString());
        click(row, "tv_reciver");
        waitUntil(() -> "已领取".equals(receive.getText().toString()));
        // The receive is stored as a coupon record for user 1 that names coupon cp1.
        assertEquals("cp1", server.store().find("couponRecords", "uid", "1").getString("couponId"));

        // the game's rebate, up to the charge it asks for, opens its page
        View rebateRow = PointsTestSupport.rowOf(AppTestSupport.findText(page, "累充返利"), R.id.tv_gift_content);
        assertEquals("最高返利500元", ((TextView) rebateRow.findViewById(R.id.tv_gift_content)).getText().toString());
        click(page, "累充返利");
        View rebate = next(RebateDetailActivity.class).getWindow().getDecorView();
        waitForText(rebate, "钻石x100");
        assertNotNull(AppTestSupport.findText(rebate, "星海远征"));
        // with the charge it asks for
        assertNotNull(AppTestSupport.findText(rebate, "¥500"));
        // its application records lead to another rebate's detail, which shows that one
        server.store().add("rebateApplies", new JSONObject().fluentPut("uid", "1").fluentPut("rebateId", "r9")
                .fluentPut("sonId", "902").fluentPut("gameId", "102").fluentPut("gameName", "江湖小镇")
                .fluentPut("title", "累充返利").fluentPut("status", 6).fluentPut("createTime", 1700000000000L));
        // toolbar_commit on the rebate page opens the user's rebate records.
        click(rebate, "toolbar_commit");
        View records = next(MyRebateActivity.class).getWindow().getDecorView();
        click(waitForText(records, "江湖小镇"), "江湖小镇");
        // ll_game on the record's detail leads to the rebate page of that record's game, not back
        // to the first one.
        click(next(RebateRecordDetailActivity.class).getWindow().getDecorView(), "ll_game");
        View other = next(RebateDetailActivity.class).getWindow().getDecorView();
        waitForText(other, "江湖小镇");
        assertNotNull(AppTestSupport.findText(other, "¥100"));
    }

    @Test
    public void followingAGameIsKeptUntilUnfollowed() {
        // JSONObject(true) keeps the field order. A reservation made beforehand, for game 105,
        // gives the user's games list another entry beside the one followed here.
        server.store().add("reservations", new JSONObject(true).fluentPut("uid", "1").fluentPut("targetId", "105"));
        AppTestSupport.login("player01", "123456");
        HomeActivity home = AppTestSupport.startApp();
        GameDetailActivityNew detail = openGame(home, "星海远征");
        // The same fl_focus toggles. The first tap follows and shows a toast, and the second asks
        // for confirmation before unfollowing.
        click(detail.getWindow().getDecorView(), "fl_focus");
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Following is stored as exactly one reservations record for user 1 and game 101.
        assertEquals(1, server.store().where("reservations", relation("1", "101")).size());
        // the game is among the user's games (我的 -> 我的游戏, 预约)
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "rl_my_games");
        View mine = next(MyGamesActivity.class).getWindow().getDecorView();
        click(mine, "预约");
        waitForText(mine, "星海远征");
        // the H5 game out among them starts, as on its page
        assertEquals("开始游戏", ((TextView) PointsTestSupport.rowOf(waitForText(mine, "三国小兵"), R.id.bt_download)
                .findViewById(R.id.bt_download)).getText().toString());

        // The game page is still alive beneath the games list, so its view is tapped directly
        // without going back.
        click(detail.getWindow().getDecorView(), "fl_focus");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unfollowing removes the record, leaving none for the pair.
        assertTrue(server.store().where("reservations", relation("1", "101")).isEmpty());
    }

    @Test
    public void aComingGameIsReservedFromTheFeed() {
        AppTestSupport.login("player01", "123456");
        HomeActivity home = AppTestSupport.startApp();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerview);
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        assertNotNull(scrollToText(feed, "新游预约"));
        // The game's row is reached from its name up to the view holding tv_button. The button
        // starts as the reserve label.
        View row = PointsTestSupport.rowOf(scrollToText(feed, "云端赛车"), R.id.tv_button);
        TextView button = (TextView) row.findViewById(R.id.tv_button);
        assertEquals("预约", button.getText().toString());

        // performClick taps the button view itself instead of searching the window for it.
        button.performClick();
        // Waits for exactly one reservation by user 1 of game 104.
        waitUntil(() -> server.store().where("reservations", relation("1", "104")).size() == 1);
        // the feed is read again with the game reserved
        waitUntil(() -> scrollToText(feed, "已预约") != null);
        // among the user's games, with those not out yet
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "rl_my_games");
        View mine = next(MyGamesActivity.class).getWindow().getDecorView();
        click(mine, "预约");
        TextView reserved = (TextView) PointsTestSupport.rowOf(waitForText(mine, "云端赛车"), R.id.bt_download)
                .findViewById(R.id.bt_download);
        assertNotNull(AppTestSupport.findText(mine, "未上线的游戏"));
        // booked, with how many booked it: a tap cancels the booking
        assertEquals("已预约", reserved.getText().toString());
        // The count 1 is the single reservation just stored. The whole line is matched, the
        // release date included.
        assertNotNull(AppTestSupport.hasText(mine, "上线：01月01日 | 1人已预约"));
        // Tapping the reserved button asks for confirmation and then removes the record.
        reserved.performClick();
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        waitUntil(() -> server.store().where("reservations", relation("1", "104")).isEmpty());
    }

    @Test
    public void aComingGamesPageOpensFromTheFeedReservesItAndListsItsReservers() {
        AppTestSupport.login("player01", "123456");
        HomeActivity home = AppTestSupport.startApp();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerview);
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        assertNotNull(scrollToText(feed, "新游预约"));
        // Tapping the coming game's name opens its reservation page, not the regular game page.
        click(scrollToText(feed, "云端赛车"), "云端赛车");

        ReservationDetailActivity page = next(ReservationDetailActivity.class);
        waitForText(page.findViewById(R.id.tv_game_name), "云端赛车");
        // no servers yet: no empty server heading
        assertFalse(page.findViewById(R.id.ll_new_server).isShown());
        // bt_reservation stores the same user 1/game 104 record that the feed's button does.
        click(page.getWindow().getDecorView(), "bt_reservation");
        waitUntil(() -> server.store().where("reservations", relation("1", "104")).size() == 1);

        // its players' more button lists those who reserved it
        click(page.getWindow().getDecorView(), "bt_playerto_more");
        PlayerToListActivity reservers = next(PlayerToListActivity.class);
        waitForText(reservers.getWindow().getDecorView(), "1人预约");
        waitForText(reservers.getWindow().getDecorView(), "小鱼");
        // he cancelled on another phone: pulled again, the list is empty and says so
        server.store().remove("reservations", server.store().where("reservations", relation("1", "104")).get(0));
        AppTestSupport.pull(reservers.findViewById(R.id.swipelayout));
        waitForText(reservers.getWindow().getDecorView(), "暂无人预约");
        assertNull(AppTestSupport.hasText(reservers.findViewById(R.id.recyclerview), "小鱼"));
    }

    /** A tag's list turned after a second one, opened from the same page, was closed: their shared config is gone. */
    @Test
    public void aTagsListTurnedAfterASecondOneClosedShowsItsLoadError() {
        GameDetailActivityNew page = openGame(AppTestSupport.startApp(), "星海远征");
        // Waiting for the tags first means the tag click lands on a laid-out view.
        waitForText(page.findViewById(R.id.wl_game_tags), "太空");
        // Both lists are built by openTagList from the same page's tag, so they start from the
        // same kind of intent.
        ActivityController<GameListActivity> first = openTagList(page);
        waitForText(first.get().getWindow().getDecorView(), "星海远征");
        ActivityController<GameListActivity> second = openTagList(page);
        // finish, then the full pause, stop and destroy chain, run the second list's teardown
        // while the first list is still alive.
        second.get().finish();
        second.pause().stop().destroy();
        // recreate puts the first list through a configuration change, so it builds itself again
        // from whatever state is left.
        first.recreate();
        View list = first.get().getWindow().getDecorView();
        // The reload button is tapped, and the same button has to show again: the load keeps
        // failing instead of listing the tag's games.
        click(waitForText(list, "点击刷新"), "点击刷新");
        waitForText(list, "点击刷新");
    }

    private static ActivityController<GameListActivity> openTagList(GameDetailActivityNew page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the click throttle has passed
        click(page.findViewById(R.id.wl_game_tags), "太空");
        // A one-element array, because the lambda can only capture an effectively final local. It
        // carries the caught intent out of the wait.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the queued intent off the queue, so once one is caught the
        // short-circuit stops calling it. The wait ends when the click's start has been recorded.
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Building from that intent, rather than using next, hands the test the controller, so it
        // can drive finish, destroy and recreate itself.
        return Robolectric.buildActivity(GameListActivity.class, started[0]).setup();
    }

    /** The list of the page's 点评 tab, shown. */
    private static RecyclerView commentList(GameDetailActivityNew detail) {
        // The tab is switched first so that the CommentFragment exists and has a view before it is
        // looked up.
        click(detail.getWindow().getDecorView(), "点评");
        RecyclerView list = (RecyclerView) commentFragment(detail).getView().findViewById(R.id.recyclerview);
        // More than one item means callers see loaded comments, not a list that has only just been
        // created.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** From the app's start: 星海远征's featured comment, and the list of those who liked it. */
    private static View likersOfTheFeaturedComment() {
        RecyclerView comments = commentList(openGame(AppTestSupport.startApp(), "星海远征"));
        // The featured comment's text opens its detail page. ll_zan_list there opens the list of
        // those who liked it.
        click(rowText(comments, "画面很棒，星舰可以自由改装。"), "画面很棒，星舰可以自由改装。");
        View page = next(CommentDetailActivity.class).getWindow().getDecorView();
        waitForText(page, "画面很棒，星舰可以自由改装。");
        click(page, "ll_zan_list");
        return next(ZanListActivity.class).getWindow().getDecorView();
    }

    private static CommentFragment commentFragment(GameDetailActivityNew detail) {
        // Returns the last CommentFragment among the activity's fragments, or null if the tab was
        // never shown, in which case callers fail on getView.
        CommentFragment fragment = null;
        for (android.support.v4.app.Fragment each : detail.getSupportFragmentManager().getFragments()) {
            if (each instanceof CommentFragment) {
                fragment = (CommentFragment) each;
            }
        }
        return fragment;
    }

    /** The row that holds this text, once the list shows it. */
    private static TextView rowText(RecyclerView list, String text) {
        // The lambda's result is thrown away, so the text is searched a second time to return it.
        // A text that never shows keeps the wait going.
        waitUntil(() -> scrollToText(list, text) != null);
        return scrollToText(list, text);
    }

    /** The adapter position of the row that holds this text. */
    private static int rowOf(RecyclerView list, String text) {
        // Fails with the text as its message if it is not found.
        View view = rowText(list, text);
        assertNotNull(text, view);
        // Climbs from the text view until its parent is the list itself. That ancestor is the row
        // whose adapter position is returned.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return list.getChildAdapterPosition(view);
    }

    @Test
    public void commentsShowFeaturedFirstAndPageOn() {
        // Fifteen comments on game 101 by user 3, with publishTime growing with i, so comment 15
        // is the newest of them and comment 1 the oldest. With the game's other comments ahead of
        // them, more than fifteen rows are due, and comment 1 cannot fit on the first page of 15.
        for (int i = 1; i <= 15; i++) {
            server.store().add("gameComments", new JSONObject(true).fluentPut("gameId", "101").fluentPut("uid", "3")
                    .fluentPut("content", "第" + i + "条点评内容").fluentPut("starNum", 3)
                    .fluentPut("publishTime", 1600000000000L + i).fluentPut("isGreate", "1"));
        }
        GameDetailActivityNew detail = openGame(AppTestSupport.startApp(), "星海远征");
        RecyclerView comments = commentList(detail);
        // the featured comment first, then the newest; the oldest is on the second page (15 a page)
        assertTrue(rowOf(comments, "画面很棒，星舰可以自由改装。") < rowOf(comments, "前期任务有点重复，后面好多了。"));
        assertTrue(rowOf(comments, "前期任务有点重复，后面好多了。") < rowOf(comments, "第15条点评内容"));
        // scrollToText returns null while the oldest comment is still on page two.
        assertNull(scrollToText(comments, "第1条点评内容"));
        // onLoadMore is called directly with the list, as reaching its end would call it, to fetch
        // page two.
        commentFragment(detail).onLoadMore((CustomRecycler) comments);
        waitUntil(() -> scrollToText(comments, "第1条点评内容") != null);
        // Page two is added after page one, so the newest-first order holds across pages.
        assertTrue(rowOf(comments, "第15条点评内容") < rowOf(comments, "第1条点评内容"));
    }

    @Test
    public void theCommentRulesOpenOnTheTappedPageAloneWithAnotherGamesPageBeneath() {
        HomeActivity home = AppTestSupport.startApp();
        // Two game pages are opened, one over the other, and the rules row of the top page's
        // comment list is tapped.
        GameDetailActivityNew beneath = openGame(home, "江湖小镇");
        GameDetailActivityNew detail = openGame(home, "星海远征");
        click(rowText(commentList(detail), "点评规则"), "点评规则");
        // idle runs the pending fragment transaction, so the popup is attached before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Each activity's own fragment manager is asked: the popup is on the tapped page and not
        // on the one beneath.
        assertNotNull(detail.getFragmentManager().findFragmentByTag("popup"));
        assertNull(beneath.getFragmentManager().findFragmentByTag("popup"));
    }

    @Test
    public void theWelfareTabShowsTheCouponHeTookOnceHeLogsInFromIt() {
        // A coupon record for user 1 exists before anyone logs in. The account logged in below has
        // to be user 1 for the row to turn to received.
        server.store().add("couponRecords", new JSONObject(true).fluentPut("couponId", "cp1").fluentPut("uid", "1")
                .fluentPut("receiveTime", 1L).fluentPut("isUsed", false));
        GameDetailActivityNew game = openGame(AppTestSupport.startApp(), "星海远征");
        View page = game.getWindow().getDecorView();
        click(page, "福利");
        // The receive tap while logged out is what sends the app to the login screen.
        click((View) waitForText(page, "星海远征5元代金券").getParent().getParent(), "tv_reciver");
        // The activity's own Instrumentation, read from its private field by reflection, drives
        // pause and resume around the login, as leaving for the login screen and coming back
        // would.
        Instrumentation instrumentation = ReflectionHelpers.getField(game, "mInstrumentation");
        instrumentation.callActivityOnPause(game);
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");
        instrumentation.callActivityOnResume(game);
        // After resume, the welfare tab has to read the coupon state again for the logged-in user.
        // The row is looked up afresh on each pass, in case the list rebuilt it.
        waitUntil(() -> "已领取".equals(((TextView) ((View) waitForText(page, "星海远征5元代金券").getParent().getParent())
                .findViewById(R.id.tv_reciver)).getText().toString()));
    }

    @Test
    public void aCommentIsPublishedWithTextRatingAndPicture() throws Exception {
        // Logged in as user 2, who has no comment on this game yet, so the form starts empty.
        AppTestSupport.login("13800000002", "654321");
        GameDetailActivityNew detail = openGame(AppTestSupport.startApp(), "星海远征");
        RecyclerView comments = commentList(detail);
        click(detail.getWindow().getDecorView(), "publish_comment");
        PublishCommentActivity publish = next(PublishCommentActivity.class);
        View form = publish.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.ed_question_desc)).setText("星图很大，跑图略累，值得一玩。");
        View stars = form.findViewById(R.id.rating_bar);
        // Both event times are the same uptime. The touch is at 0.7 of the width and y 5, which
        // lies in the fourth star's span (0.6 to 0.8 of the width) if the five stars share the
        // width equally.
        long now = SystemClock.uptimeMillis();
        // a tap on the fourth of the five stars
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        stars.performClick();
        // The label follows the rating, and this is the one for four stars, as the stored starNum
        // of 4 below confirms.
        assertEquals("优秀之作", ((TextView) form.findViewById(R.id.desc_star)).getText().toString());
        // a picture from the gallery
        RecyclerView pictures = (RecyclerView) form.findViewById(R.id.recyclerview);
        click(pictures, "ll_add_image_layout");
        // The add tile starts a content picker for a result. Its intent is kept so the result can
        // be delivered to it below.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 64 by 48 PNG in the app's cache directory, so decoding the returned Uri gives an
        // actual picture.
        File picture = new File(publish.getCacheDir(), "starmap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Two items: the chosen picture and the add tile.
        waitUntil(() -> pictures.getAdapter().getItemCount() == 2);
        click(form, "toolbar_commit");
        // Confirms the publish dialog that toolbar_commit opens.
        AppTestSupport.clickInDialog("tv_dialog_confirm");

        // The content and the game id identify the new record. Exactly one has to be stored, with
        // 4 stars and one uploaded image.
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("gameId", "101");
        mine.put("content", "星图很大，跑图略累，值得一玩。");
        waitUntil(() -> server.store().where("gameComments", mine).size() == 1);
        assertEquals(4, server.store().where("gameComments", mine).get(0).getIntValue("starNum"));
        assertEquals(1, server.store().where("gameComments", mine).get(0).getJSONArray("imgList").size());
        // The game page's list then shows the new comment without being reopened.
        waitUntil(() -> scrollToText(comments, "星图很大，跑图略累，值得一玩。") != null);
    }

    @Test
    public void theUsersEarlierCommentIsEditedWhenHePublishesAgain() {
        // 阿强's comment on 江湖小镇 (not featured), with a picture
        server.store().byId("gameComments", "3")
                .fluentPut("imgList", new JSONArray().fluentAdd("http://media.example/Uploads/comment/3_1.jpg"));
        AppTestSupport.login("13800000002", "654321");
        GameDetailActivityNew detail = openGame(AppTestSupport.startApp(), "江湖小镇");
        RecyclerView comments = commentList(detail);
        click(detail.getWindow().getDecorView(), "publish_comment");
        View form = next(PublishCommentActivity.class).getWindow().getDecorView();
        EditText text = (EditText) form.findViewById(R.id.ed_question_desc);
        // The form fills itself from the earlier comment. Waiting on the text shows that the fetch
        // has finished.
        waitUntil(() -> "经营节奏轻松，适合休闲。".equals(text.getText().toString()));
        assertEquals("优秀之作", ((TextView) form.findViewById(R.id.desc_star)).getText().toString());
        // the picture and the add button; the picture shows once it is fetched into the form
        RecyclerView pictures = (RecyclerView) form.findViewById(R.id.recyclerview);
        // A drawable on child 0 means the remote picture was downloaded into the form. Child 1 is
        // the add tile.
        waitUntil(() -> pictures.getChildCount() == 2
                && ((ImageView) pictures.getChildAt(0).findViewById(R.id.up_image)).getDrawable() != null);
        text.setText("经营节奏轻松，新版本加了钓鱼。");
        click(form, "toolbar_commit");
        AppTestSupport.clickInDialog("tv_dialog_confirm");

        JSONObject comment = server.store().byId("gameComments", "3");
        // The same record, id 3, changes in place.
        waitUntil(() -> "经营节奏轻松，新版本加了钓鱼。".equals(comment.getString("content")));
        assertEquals(4, comment.getIntValue("starNum"));
        // the picture, fetched into the form, is sent again
        assertEquals(1, comment.getJSONArray("imgList").size());
        // The stored address is a newly uploaded one, under the net_ name prefix, not the
        // comment's earlier address.
        assertTrue(comment.getJSONArray("imgList").getString(0).startsWith("http://media.example/Uploads/comment/net_"));
        // changed, not added
        assertEquals(1, server.store().where("gameComments", Collections.singletonMap("uid", "2")).stream()
                .filter(each -> "102".equals(each.getString("gameId"))).count());
        waitUntil(() -> scrollToText(comments, "经营节奏轻松，新版本加了钓鱼。") != null);
    }

    @Test
    public void theOfficialReplyUnderACommentOpensItAndIsLiked() {
        AppTestSupport.login("player01", "123456");
        // 阿强, whom it answers, renamed himself since
        server.store().byId("users", "2").put("nickname", "强哥");
        RecyclerView comments = commentList(openGame(AppTestSupport.startApp(), "星海远征"));
        // The official reply shown under the featured comment's row opens the comment's page.
        View row = PointsTestSupport.rowOf(rowText(comments, "画面很棒，星舰可以自由改装。"), R.id.reply_official);
        click(row, "reply_official");
        View page = next(CommentDetailActivity.class).getWindow().getDecorView();
        RecyclerView replies = (RecyclerView) page.findViewById(R.id.recyclerview);
        // The reply text is built as the reply, //@, the answered user's current nickname, a
        // colon, and the answered content. The renamed nickname therefore shows that the name
        // comes from the user record and not from the reply.
        View reply = PointsTestSupport.rowOf(
                rowText(replies, "感谢支持，改装系统还会更新。//@强哥: 画面很棒，星舰可以自由改装。"), R.id.ll_zan_reply);
        click(reply, "ll_zan_reply");
        // Exactly one like by user 1 of reply 1.
        waitUntil(() -> server.store().where("gameReplyLikes", relation("1", "1")).size() == 1);
        assertEquals("1", ((TextView) reply.findViewById(R.id.praise_zan2)).getText().toString());
        // liking the comment redraws the list: the reply stays liked
        click(page, "ll_zan_head");
        // One second of looper time lets the comment's like go through and the list redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View redrawn = PointsTestSupport.rowOf(
                rowText(replies, "感谢支持，改装系统还会更新。//@强哥: 画面很棒，星舰可以自由改装。"), R.id.ll_zan_reply);
        assertEquals("1", ((TextView) redrawn.findViewById(R.id.praise_zan2)).getText().toString());
        // The reply's like button stays disabled after the redraw, as it was right after the like.
        assertFalse(redrawn.findViewById(R.id.ll_zan_reply).isEnabled());
    }

    @Test
    public void aCommentIsRepliedToAndLiked() {
        AppTestSupport.login("13800000002", "654321");
        GameDetailActivityNew detail = openGame(AppTestSupport.startApp(), "星海远征");
        RecyclerView comments = commentList(detail);
        // a comment without pictures shows no picture to tap, in the list nor on its page
        View row = PointsTestSupport.rowOf(rowText(comments, "前期任务有点重复，后面好多了。"), R.id.ll_zan);
        // The first picture slot of a comment without pictures is hidden in its row.
        assertFalse(row.findViewById(R.id.iv_dias_pic1).isShown());
        // its like and reply counts side by side under its text
        int[] text = new int[2], likes = new int[2];
        row.findViewById(R.id.comment_content).getLocationOnScreen(text);
        row.findViewById(R.id.ll_zan).getLocationOnScreen(likes);
        assertTrue(text[1] < likes[1]);
        AppTestSupport.assertInOneRow(row.findViewById(R.id.ll_zan), row.findViewById(R.id.ll_commentNum));
        click(rowText(comments, "前期任务有点重复，后面好多了。"), "前期任务有点重复，后面好多了。");
        CommentDetailActivity comment = next(CommentDetailActivity.class);
        View page = comment.getWindow().getDecorView();
        waitForText(page, "前期任务有点重复，后面好多了。");
        // Neither the first nor the fourth picture slot shows on the comment's page.
        assertFalse(page.findViewById(R.id.iv_dias_pic1).isShown() || page.findViewById(R.id.iv_dias_pic4).isShown());
        // nor, having no replies yet, the empty list's notice under it
        assertFalse(page.findViewById(R.id.rl_root_load).isShown());

        EditText reply = (EditText) page.findViewById(R.id.et_reply);
        reply.setText("后期的副本很有意思");
        click(page, "tv_reply_send");
        // Exactly one reply with this content is stored.
        waitUntil(() -> server.store().where("gameCommentReplies",
                Collections.singletonMap("content", "后期的副本很有意思")).size() == 1);
        // the box is emptied and the reply is listed under the comment, quoting what it answers
        RecyclerView replies = (RecyclerView) page.findViewById(R.id.recyclerview);
        waitUntil(() -> reply.getText().length() == 0
                && scrollToText(replies, "后期的副本很有意思//@官方小编: 前期任务有点重复，后面好多了。") != null);

        click(page, "ll_zan_head");
        // User 2 liking comment 2, the comment opened here.
        waitUntil(() -> server.store().where("gameCommentLikes", relation("2", "2")).size() == 1);
        click(page, "ll_zan_list");
        // The likers list shows the user who just liked the comment.
        waitForText(next(ZanListActivity.class).getWindow().getDecorView(), "阿强");
        // back on the game page, the comment's row counts the reply and the like
        comment.finish();
        waitUntil(() -> {
            View listed = PointsTestSupport.rowOf(rowText(comments, "前期任务有点重复，后面好多了。"), R.id.ll_zan);
            return "1".equals(((TextView) listed.findViewById(R.id.txt_comment)).getText().toString())
                    && "1".equals(((TextView) listed.findViewById(R.id.praise_zan)).getText().toString());
        });
        // the comment's author has an unread like and an unread comment notice, the latter with the reply
        AppTestSupport.login("gm_official", "admin888");
        // The notice screen is built directly with Robolectric instead of being reached through
        // the menus. It loads its unread counts when set up.
        MessageNotifyActivity counts = Robolectric.buildActivity(MessageNotifyActivity.class).setup().get();
        waitUntil(() -> counts.findViewById(R.id.tv_zan_count).getVisibility() == View.VISIBLE
                && counts.findViewById(R.id.tv_comment_count).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) counts.findViewById(R.id.tv_zan_count)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.tv_comment_count)).getText().toString());
        // The intent started by the comment notice entry is taken from the shadow and built into
        // the notice detail, which has to list the reply.
        counts.findViewById(R.id.ll_comment_me).performClick();
        waitForText(Robolectric.buildActivity(MessageNoticeDetailActivity.class, shadowOf(counts).getNextStartedActivity())
                .setup().get().getWindow().getDecorView(), "后期的副本很有意思");
    }

    @Test
    public void theUsersOwnCommentIsDeletedFromTheList() {
        // A second comment by user 2 on game 101, so that his own row carries a delete button.
        server.store().add("gameComments", new JSONObject(true).fluentPut("gameId", "101").fluentPut("uid", "2")
                .fluentPut("content", "更新后闪退了一次。").fluentPut("starNum", 2)
                .fluentPut("publishTime", 1702000000000L).fluentPut("isGreate", "1"));
        AppTestSupport.login("13800000002", "654321");
        RecyclerView comments = commentList(openGame(AppTestSupport.startApp(), "星海远征"));
        View row = PointsTestSupport.rowOf(rowText(comments, "更新后闪退了一次。"), R.id.delete);
        click(row, "删除");
        // Confirms the delete dialog, after which the record is removed from the store.
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        waitUntil(() -> server.store().where("gameComments",
                Collections.singletonMap("content", "更新后闪退了一次。")).isEmpty());
        // The comment also leaves the list, while another user's comment stays.
        waitUntil(() -> scrollToText(comments, "更新后闪退了一次。") == null);
        assertNotNull(scrollToText(comments, "前期任务有点重复，后面好多了。"));
    }

    @Test
    public void aCommentIsLikedInTheListOnceLoggedInFromIt() {
        RecyclerView comments = commentList(openGame(AppTestSupport.startApp(), "星海远征"));
        // Liking while logged out brings a login prompt instead of a like.
        click(PointsTestSupport.rowOf(rowText(comments, "前期任务有点重复，后面好多了。"), R.id.ll_zan), "ll_zan");
        AppTestSupport.clickInDialog("立即登录");
        AppTestSupport.logInOnTheLoginScreen("13800000002", "654321");
        // the comments are read again for him
        AppTestSupport.settle();
        // The row is looked up again, because the list was reloaded after the login.
        click(PointsTestSupport.rowOf(rowText(comments, "前期任务有点重复，后面好多了。"), R.id.ll_zan), "ll_zan");
        // Exactly one like by user 2 of comment 2.
        waitUntil(() -> server.store().where("gameCommentLikes", relation("2", "2")).size() == 1);
    }

    @Test
    public void aGamesGroupIsJoinedFromItsPage() {
        AppTestSupport.login("13800000002", "654321");
        View page = openGame(AppTestSupport.startApp(), "江湖小镇").getWindow().getDecorView();
        // Tapping the group's name asks to join, and jmui_commit_btn confirms.
        click(waitForText(page, "江湖小镇交流群"), "江湖小镇交流群");
        AppTestSupport.clickInDialog("jmui_commit_btn");
        // The chat screen opens on the joined group.
        waitForText(next(ChatActivity.class).getWindow().getDecorView(), "江湖小镇交流群");
        // Exactly one membership record of user 2 in group 10002 must result.
        Map<String, Object> membership = new LinkedHashMap<>();
        membership.put("groupId", "10002");
        membership.put("uid", "2");
        assertEquals(1, server.store().where("groupMembers", membership).size());
    }

    @Test
    public void theUsersOwnReplyIsDeleted() {
        // A reply by user 2 to comment 2, added straight to the store with an empty toReplyId. The
        // detail shows it quoting the comment.
        server.store().add("gameCommentReplies", new JSONObject(true).fluentPut("commentId", "2").fluentPut("uid", "2")
                .fluentPut("userIdReceive", "3").fluentPut("userNameReceive", "官方小编").fluentPut("toReplyId", "")
                .fluentPut("content", "同感").fluentPut("toReceiveContent", "前期任务有点重复，后面好多了。")
                .fluentPut("publishDate", 1700300000000L));
        AppTestSupport.login("13800000002", "654321");
        RecyclerView comments = commentList(openGame(AppTestSupport.startApp(), "星海远征"));
        click(rowText(comments, "前期任务有点重复，后面好多了。"), "前期任务有点重复，后面好多了。");
        View page = next(CommentDetailActivity.class).getWindow().getDecorView();
        RecyclerView replies = (RecyclerView) page.findViewById(R.id.recyclerview);
        View row = PointsTestSupport.rowOf(rowText(replies, "同感//@官方小编: 前期任务有点重复，后面好多了。"), R.id.delete);
        // No dialog is clicked: the tap alone removes the reply from the store, and the row then
        // leaves the list.
        click(row, "删除");
        waitUntil(() -> server.store().where("gameCommentReplies", Collections.singletonMap("content", "同感")).isEmpty());
        waitUntil(() -> scrollToText(replies, "同感//@官方小编: 前期任务有点重复，后面好多了。") == null);
    }

    @Test
    public void aFanOfALikerIsFollowedOnceLoggedInFromTheFansList() {
        // The liker's name opens that user's personal page, and ll_fans there opens the fans list.
        click(waitForText(likersOfTheFeaturedComment(), "官方小编"), "官方小编");
        click(next(PersonalCenterActivity.class).getWindow().getDecorView(), "ll_fans");
        View fans = next(MyFansFollowActivity.class).getWindow().getDecorView();
        // Following a fan while logged out: the confirm in the dialog leads to the login screen.
        click(PointsTestSupport.rowOf(waitForText(fans, "小鱼"), R.id.ll_follow), "ll_follow");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // 官方小编 himself, who does not follow his fan
        AppTestSupport.logInOnTheLoginScreen("gm_official", "admin888");
        // settle lets the fans list reload for the new user before the second tap.
        AppTestSupport.settle();
        click(PointsTestSupport.rowOf(waitForText(fans, "小鱼"), R.id.ll_follow), "ll_follow");
        // Exactly one follow of user 1 by user 3.
        waitUntil(() -> server.store().where("follows", relation("3", "1")).size() == 1);
    }

    @Test
    public void aLikerOfACommentIsFollowedOnceLoggedInFromTheList() {
        View likers = likersOfTheFeaturedComment();
        // A follow tap while logged out brings the login prompt handled below.
        click(PointsTestSupport.rowOf(waitForText(likers, "官方小编"), R.id.ll_follow), "ll_follow");
        // 阿强 (player01 follows 官方小编 already)
        AppTestSupport.clickInDialog("立即登录");
        AppTestSupport.logInOnTheLoginScreen("13800000002", "654321");
        // settle lets the likers list reload for the new user before the follow is tapped again.
        AppTestSupport.settle();
        click(PointsTestSupport.rowOf(waitForText(likers, "官方小编"), R.id.ll_follow), "ll_follow");
        // Exactly one follow of user 3 by user 2, after which the row shows the followed label.
        waitUntil(() -> server.store().where("follows", relation("2", "3")).size() == 1);
        waitForText(likers, "已关注");
    }
}
