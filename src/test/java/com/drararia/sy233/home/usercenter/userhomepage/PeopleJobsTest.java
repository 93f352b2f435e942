/*
 * Walks the pages of people under Robolectric: another user's page reached from a collected post,
 * the own page PersonalCenterActivity with its tabs, the fans and follows lists of
 * MyFansFollowActivity, and the profile editor with its picked and cropped avatar. Each test seeds
 * what it needs into server.store() before logging in and reaches its screen through helpers that
 * chain the me tab, the own page and the lists. It then checks both the screen and the store's
 * collections, such as "follows", "notices" and "users". pageOf finds a tab's fragment by its
 * class, tabCount reads the count on a tab, and rowOf narrows a found text to its list row before
 * a tap. Server answers are awaited with waitUntil or AppTestSupport.settle before anything is
 * asserted.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.enterInPopup;
import static com.drararia.sy233.AppTestSupport.popupWith;
import static com.drararia.sy233.AppTestSupport.findText;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.popupWith;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static com.drararia.sy233.home.points.PointsTestSupport.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.CommentFragment;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.usercenter.mygames.MyGamesFragment;
import com.drararia.sy233.home.usercenter.MyCollectActivity;
import com.drararia.sy233.home.usercenter.accountmanager.PersonalAccountPagerActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * Job 5 from the app's start: the page of a collected post's author, who is unfollowed and
 * followed again (and told of it); the own page's activity, comments, fans and follows; and the
 * user's own profile: nickname, signature and a picked and cropped picture as the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * A fresh server per test, whose store each test seeds and reads.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Started before any login, since every screen here talks to it.
        server = startServer();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so seeded records do not reach the next one.
        server.stop();
    }

    @Test
    public void unfollowsAndFollowsAgainTheAuthorOfACollectedPost() {
        // User "2" collects post "2", whose author, per the uid checked below, is user "1".
        server.store().add("postCollections", new JSONObject().fluentPut("uid", "2").fluentPut("targetId", "2"));
        login("13800000002", "654321");
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "阿强");
        click(root, "rl_my_collects");
        View collects = next(MyCollectActivity.class).getWindow().getDecorView();
        waitForText(collects, "新手舰队怎么搭配");
        // The row's author block opens the author's page.
        click(collects, "cl_user_layout");

        PersonalCenterActivity page = next(PersonalCenterActivity.class);
        // The page shows the user whose uid the intent carries.
        assertEquals("1", page.getIntent().getStringExtra("uid"));
        TextView follow = (TextView) page.findViewById(R.id.bt_follow);
        // The author's notices are counted first, so the refollow's notice is told apart from the
        // seeded ones.
        int told = server.store().where("notices", Collections.singletonMap("uid", "1")).size();
        // User "2" follows the author at the start, so the button loads as "已关注".
        waitUntil(() -> "已关注".equals(follow.getText().toString()));
        click(page.getWindow().getDecorView(), "bt_follow");
        // Unfollowing asks for a confirmation; following again below does not.
        clickInDialog("tv_dialog_confirm");
        waitUntil(() -> "关注".equals(follow.getText().toString()));
        // User "2" now follows no one, so the author was the only one followed.
        assertEquals(0, server.store().where("follows", Collections.singletonMap("uid", "2")).size());

        click(page.getWindow().getDecorView(), "bt_follow");
        waitUntil(() -> "已关注".equals(follow.getText().toString()));
        // The new follow record points at the author.
        assertEquals("1", server.store().where("follows", Collections.singletonMap("uid", "2")).get(0)
                .getString("targetId"));
        List<JSONObject> notices = server.store().where("notices", Collections.singletonMap("uid", "1"));
        assertEquals(told + 1, notices.size());
        // The newest notice names the follower in its "uId" field, next to "uid", the user it is
        // for.
        assertEquals("2", notices.get(notices.size() - 1).getString("uId"));
    }

    @Test
    public void followsBackAFanFromTheOwnPagesFansList() {
        PersonalCenterActivity own = ownPage();
        click(own.getWindow().getDecorView(), "ll_fans");
        View lists = next(MyFansFollowActivity.class).getWindow().getDecorView();
        // The fan's row is the parent of the text view with his name; its ll_follow follows him
        // back.
        click((View) waitForText(lists, "阿强").getParent(), "ll_follow");
        // User "1" followed one user at the start, so two records mean the fan was added.
        waitUntil(() -> server.store().where("follows", Collections.singletonMap("uid", "1")).size() == 2);
        // the list is fetched again: the fan now shows as followed
        waitUntil(() -> {
            TextView button = (TextView) ((View) findText(lists, "阿强").getParent()).findViewById(R.id.follow);
            // The followed state shows as the button's gray text colour, read from the list after
            // it is fetched again.
            return button.getCurrentTextColor() == lists.getResources().getColor(R.color.graytextcolor);
        });
        // and the own page counts one more
        waitUntil(() -> "2".equals(((TextView) own.findViewById(R.id.follow)).getText().toString()));
        // the fan is told once: a second tap of the row's button follows no one anew
        int told = server.store().where("notices", Collections.singletonMap("uid", "2")).size();
        // The second tap is settled rather than awaited, since nothing should change; the notice
        // count staying the same is what is checked.
        click((View) findText(lists, "阿强").getParent(), "ll_follow");
        AppTestSupport.settle();
        assertEquals(told, server.store().where("notices", Collections.singletonMap("uid", "2")).size());
    }

    @Test
    public void stopsFollowingAUserFromTheOwnPagesFollows() {
        PersonalCenterActivity own = ownPage();
        TextView following = (TextView) own.findViewById(R.id.follow);
        // The count on the own page starts at one follow.
        waitUntil(() -> "1".equals(following.getText().toString()));
        click(own.getWindow().getDecorView(), "ll_follow");
        MyFansFollowActivity lists = next(MyFansFollowActivity.class);
        // the follows entry shows the follows page
        assertEquals(1, ((ViewPager) lists.findViewById(R.id.view_pager)).getCurrentItem());
        // The follows page is the FollowFragment among the activity's fragments.
        View follows = lists.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowFragment).findFirst().get().getView();
        // rowOf narrows the name to the row that holds the ll_follow button.
        click(rowOf(waitForText(follows, "官方小编"), R.id.ll_follow), "ll_follow");
        clickInDialog("tv_dialog_confirm");
        // Unfollowing leaves user "1" with no follow records.
        waitUntil(() -> server.store().where("follows", Collections.singletonMap("uid", "1")).isEmpty());
        // the own page counts one fewer
        waitUntil(() -> "0".equals(following.getText().toString()));
    }

    @Test
    public void aFansPageListsTheGoodsHePutUp() {
        click(ownFans(), "阿强");
        PersonalCenterActivity page = next(PersonalCenterActivity.class);
        // The fan's page is user "2".
        assertEquals("2", page.getIntent().getStringExtra("uid"));
        // the goods page: the fifth tab (on a phone's screen it lies below the header)
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(4).select();
        GoodsListFragment goods = (GoodsListFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GoodsListFragment).findFirst().get();
        // The fragment's private list is read through reflection; it is the list the fragment
        // fills, so the wait below sees it grow.
        List<GoodsInfo> shown = ReflectionHelpers.getField(goods, "items");
        // Three goods of user "2", checked by title below.
        waitUntil(() -> shown.size() == 3);
        // on sale and sold; not another seller's
        assertEquals(new HashSet<>(Arrays.asList("满级舰队 全套稀有舰船", "十家店铺 经营满级号", "星海远征 早期老号")),
                shown.stream().map(each -> each.goodsTitle).collect(Collectors.toSet()));
    }

    @Test
    public void aFansPageLeavesTheOwnPagesCountsAlone() {
        PersonalCenterActivity own = ownPage();
        // Waits for the first tab's count, "5".
        waitUntil(() -> "5".equals(tabCount(own, 0)));
        // the other counts come with the page's own reply and its lists' (the dynamics may come first)
        AppTestSupport.settle();
        // The own page's five counts are recorded, with null for a tab that shows none.
        String[] counts = new String[5];
        for (int tab = 0; tab < 5; tab++) {
            counts[tab] = tabCount(own, tab);
        }
        click(own.getWindow().getDecorView(), "ll_fans");
        click(waitForText(next(MyFansFollowActivity.class).getWindow().getDecorView(), "阿强"), "阿强");
        PersonalCenterActivity fan = next(PersonalCenterActivity.class);
        // his lists count on his page (his three goods), not on 小鱼's
        waitUntil(() -> "3".equals(tabCount(fan, 4)));
        // Settled, so any late reply that would change the own page has landed before the counts
        // are compared.
        AppTestSupport.settle();
        // Each of the own page's counts is as before.
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(counts[tab], tabCount(own, tab));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1800dp")
    public void theOwnPageListsTheDynamicsAndCommentsThatOpenTheirScreens() {
        // A post by user "1" made just now; add returns the record with its postId, which is
        // checked below against the post page's intent.
        JSONObject post = server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                .fluentPut("uid", "1").fluentPut("title", "舰队合影").fluentPut("content", "<p>合影</p>")
                .fluentPut("property", 0).fluentPut("video", false).fluentPut("publishTime", System.currentTimeMillis()));
        // An article collected by user "1", which the dynamics must not list as published.
        server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "1")
                .fluentPut("createTime", System.currentTimeMillis()));
        PersonalCenterActivity own = ownPage();
        View dynamics = pageOf(own, DynamicListFragment.class);
        // the post just made, opening the post's page
        View posted = rowOf(waitForText(dynamics, "舰队合影"), R.id.title_style);
        // The row's headline tells what kind of dynamic it is.
        assertEquals("在社区发表一个新帖子", ((TextView) posted.findViewById(R.id.title_style)).getText().toString());
        click(posted, "舰队合影");
        assertEquals(post.getString("postId"), next(PostDetailActivity.class).getIntent().getStringExtra("postId"));
        // the comment given to 江湖小镇 and the game played, each opening its screen
        RecyclerView dynamicList = (RecyclerView) dynamics.findViewById(R.id.recyclerview);
        // scrollToText scrolls the list until the text is laid out; rowOf then finds the row with
        // the game's description.
        View commented = rowOf(AppTestSupport.scrollToText(dynamicList, "发表了点评"), R.id.tv_game_desc);
        assertEquals("江湖小镇", ((TextView) commented.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("画面很好，剧情一般。", ((TextView) commented.findViewById(R.id.tv_game_desc)).getText().toString());
        // Four stars, compared with no tolerance.
        assertEquals(4f, ((MyRatingBar) commented.findViewById(R.id.my_rating_bar)).getStarRating(), 0f);
        View played = rowOf(AppTestSupport.scrollToText(dynamicList, "玩了游戏"), R.id.tv_game_name);
        assertEquals("星海远征", ((TextView) played.findViewById(R.id.tv_game_name)).getText().toString());
        click(played, "玩了游戏");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "星海远征");
        // The row found before is tapped again after the game page has opened.
        click(commented, "发表了点评");
        waitForText(next(CommentDetailActivity.class).getWindow().getDecorView(), "画面很好，剧情一般。");
        // an article he only collected is not one he published
        assertNull(AppTestSupport.hasText(dynamics, "发表了文章"));

        // the comments page: the comment with its game and the one like it got
        ((TabLayout) own.findViewById(R.id.tabs)).getTabAt(1).select();
        View comments = pageOf(own, CommentListFragment.class);
        View comment = rowOf(waitForText(comments, "画面很好，剧情一般。"), R.id.rl_head);
        assertEquals("江湖小镇", ((TextView) comment.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("1", ((TextView) comment.findViewById(R.id.praise_zan_persion)).getText().toString());
        click(comment, "画面很好，剧情一般。");
        CommentDetailActivity detail = next(CommentDetailActivity.class);
        // Comment "4" is user "1"'s comment on the game, the one the next test dates later.
        assertEquals("4", detail.getIntent().getStringExtra("commentId"));
        // a like given on the comment's page shows on the row
        waitForText(detail.getWindow().getDecorView(), "画面很好，剧情一般。");
        // ll_zan_head likes the comment on its own page.
        click(detail.getWindow().getDecorView(), "ll_zan_head");
        // The comments tab shows two likes, one more than before.
        waitUntil(() -> "2".equals(((TextView) rowOf(AppTestSupport.findText(comments, "画面很好，剧情一般。"), R.id.rl_head)
                .findViewById(R.id.praise_zan_persion)).getText().toString()));
        // Closed, and the row is found again, since the list redrew after the like.
        detail.finish();
        comment = rowOf(AppTestSupport.findText(comments, "画面很好，剧情一般。"), R.id.rl_head);
        click(comment, "江湖小镇");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "江湖小镇");
    }

    @Test
    public void aPostAndACommentDeletedOnTheirPagesLeaveTheOwnPage() {
        server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                .fluentPut("uid", "1").fluentPut("title", "舰队合影").fluentPut("content", "<p>合影</p>")
                .fluentPut("property", 0).fluentPut("video", false).fluentPut("publishTime", System.currentTimeMillis()));
        // A second comment by user "1", on game "101", with two stars.
        server.store().add("gameComments", new JSONObject(true).fluentPut("gameId", "101").fluentPut("uid", "1")
                .fluentPut("content", "更新后闪退了一次。").fluentPut("starNum", 2)
                .fluentPut("publishTime", System.currentTimeMillis()).fluentPut("isGreate", "1"));
        // his comment on 江湖小镇, edited since, is the newer
        server.store().byId("gameComments", "4").put("publishTime", System.currentTimeMillis() + 1000);
        PersonalCenterActivity own = ownPage();
        View dynamics = pageOf(own, DynamicListFragment.class);
        click(rowOf(waitForText(dynamics, "舰队合影"), R.id.title_style), "舰队合影");
        PostDetailActivity post = next(PostDetailActivity.class);
        // A text of the loaded post page, awaited before its menu opens.
        waitForText(post.getWindow().getDecorView(), "暂无帖子");
        // toolbar_search opens the popup that holds rl_delete.
        click(post.getWindow().getDecorView(), "toolbar_search");
        click(popupWith(R.id.rl_delete), "rl_delete");
        clickInDialog("tv_dialog_confirm");
        // A deleted post closes its page.
        waitUntil(post::isFinishing);
        // The own page's dynamics then drop it.
        waitUntil(() -> AppTestSupport.hasText(dynamics, "舰队合影") == null);

        ((TabLayout) own.findViewById(R.id.tabs)).getTabAt(1).select();
        View comments = pageOf(own, CommentListFragment.class);
        // The comments are ordered newest first, so comment "4" lies above the one just added.
        int later = rowOf(waitForText(comments, "更新后闪退了一次。"), R.id.rl_head).getTop();
        assertTrue(rowOf(AppTestSupport.findText(comments, "画面很好，剧情一般。"), R.id.rl_head).getTop() < later);
        // Tapping the game's name on the row opens that game's page.
        click(rowOf(waitForText(comments, "更新后闪退了一次。"), R.id.rl_head), "星海远征");
        GameDetailActivityNew game = next(GameDetailActivityNew.class);
        // The "点评" tab shows the game's comments, with a delete on the user's own rows.
        click(game.getWindow().getDecorView(), "点评");
        RecyclerView gameComments = (RecyclerView) pageOf(game, CommentFragment.class).findViewById(R.id.recyclerview);
        waitUntil(() -> AppTestSupport.scrollToText(gameComments, "更新后闪退了一次。") != null);
        View row = rowOf(AppTestSupport.scrollToText(gameComments, "更新后闪退了一次。"), R.id.delete);
        click(row, "删除");
        clickInDialog("tv_dialog_confirm");
        // Deleted on the game's page, the comment leaves the own comments tab too.
        waitUntil(() -> AppTestSupport.hasText(comments, "更新后闪退了一次。") == null);
    }

    @Test
    public void anEmptyPlayedTabLeadsToTheGames() {
        // All play records of user "1" are removed before login, so the games tab, index 3, is
        // empty.
        for (JSONObject played : server.store().where("playRecords", Collections.singletonMap("uid", "1"))) {
            server.store().remove("playRecords", played);
        }
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        click(root, "rl_go_user_center");
        PersonalCenterActivity own = next(PersonalCenterActivity.class);
        ((TabLayout) own.findViewById(R.id.tabs)).getTabAt(3).select();
        // The empty tab offers "前往游戏".
        click(waitForText(pageOf(own, MyGamesFragment.class), "前往游戏"), "前往游戏");
        // The tap closes the own page and returns home to bottom tab 0.
        assertTrue(own.isFinishing());
        assertEquals(0, ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
    }

    @Test
    public void editsTheNicknameAndTheSignatureFromTheOwnPage() {
        // the own page opened from a fan's page (阿强 follows 小鱼), which stays open beneath
        click(ownFans(), "阿强");
        PersonalCenterActivity fan = next(PersonalCenterActivity.class);
        // On the fan's page, ll_follow opens his follows, which hold user "1".
        click(fan.getWindow().getDecorView(), "ll_follow");
        click(waitForText(next(MyFansFollowActivity.class).getWindow().getDecorView(), "小鱼"), "小鱼");
        PersonalCenterActivity own = next(PersonalCenterActivity.class);
        // bt_edit on the own page opens the account pager.
        click(own.getWindow().getDecorView(), "bt_edit");
        UserInformationActivity profile = profileFrom(next(PersonalAccountPagerActivity.class));

        click(profile.getWindow().getDecorView(), "ll_nickname");
        // "a" is one character and is refused on the screen with a toast.
        enterInPopup("a");
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
        click(profile.getWindow().getDecorView(), "ll_nickname");
        enterInPopup("鱼儿_2");
        // The profile row shows the name once the server accepts it.
        waitUntil(() -> "鱼儿_2".equals(((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString()));
        assertEquals("鱼儿_2", server.store().byId("users", "1").getString("nickname"));
        // The cached UserInfo holds it too, so screens that read the cache agree.
        assertEquals("鱼儿_2", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getNickname());
        // the own page shows it too
        assertEquals("鱼儿_2", ((TextView) own.findViewById(R.id.user_name)).getText().toString());
        // the fan's page beneath still shows him
        assertEquals("阿强", ((TextView) fan.findViewById(R.id.user_name)).getText().toString());

        click(profile.getWindow().getDecorView(), "ll_user_introduce");
        // Spaces at both ends are dropped and runs inside become one: "  爱玩  角色扮演 " is stored and
        // shown as "爱玩 角色扮演".
        enterInPopup("  爱玩  角色扮演 ");
        waitUntil(() -> "爱玩 角色扮演".equals(server.store().byId("users", "1").getString("introduce")));
        waitUntil(() -> "爱玩 角色扮演".equals(((TextView) profile.findViewById(R.id.tv_user_introduce)).getText().toString()));
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
        login("13800000001", "123456");
        UserInformationActivity profile = openProfile();
        click(profile.getWindow().getDecorView(), "ll_user_head");
        // tv_photo in the avatar popup starts a pick of content.
        click(popupWith(R.id.tv_photo), "tv_photo");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the crop screen is declared
        // The pick comes back with the file made below, and the profile then starts the crop
        // screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        UCropActivity crop = next(UCropActivity.class);
        // The crop screen's own result goes back to the profile, as the system would deliver it.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The icon stored for user "1" changes from the seeded one once the upload is done.
        waitUntil(() -> !"http://media.example/Uploads/avatar/1.png"
                .equals(server.store().byId("users", "1").getString("usericon")));
        // The cached UserInfo then gets the same new icon.
        waitUntil(() -> server.store().byId("users", "1").getString("usericon")
                .equals(((UserInfo) PublicCache.getInstance().get("UserInfo")).getUsericon()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhonesScreenTheOwnPageScrollsItsHeaderAwayUnderAFilledTitleBar() {
        PersonalCenterActivity own = ownPage();
        waitForText(own.getWindow().getDecorView(), "小鱼");
        View toolbar = own.findViewById(R.id.toolbar);
        // The title bar starts clear, alpha 0, over the header.
        assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getAlpha());
        // The scroll of 2000 px goes past the header; idling the main looper lets the scroll's
        // work run before the check.
        own.findViewById(R.id.scroll_layout).scrollTo(0, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // 0xff, that is 255: the bar is fully filled.
        assertEquals(0xff, ((ColorDrawable) toolbar.getBackground()).getAlpha());
    }

    /** 小鱼's own page, from the me tab. */
    private static PersonalCenterActivity ownPage() {
        // Logs in user "1", whose nickname is awaited on the me tab before rl_go_user_center opens
        // his page.
        login("13800000001", "123456");
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        click(root, "rl_go_user_center");
        return next(PersonalCenterActivity.class);
    }

    /** 小鱼's fans (阿强 among them), from the me tab through his own page. */
    private static View ownFans() {
        // The own page's ll_fans opens the lists on the fans page.
        click(ownPage().getWindow().getDecorView(), "ll_fans");
        View fans = next(MyFansFollowActivity.class).getWindow().getDecorView();
        // Waits for the fan, so callers can tap his name at once.
        waitForText(fans, "阿强");
        return fans;
    }

    /** The view of the page's list of this kind. */
    private static View pageOf(FragmentActivity page, Class<?> kind) {
        // The first fragment of that class; get throws when the page holds none.
        return page.getSupportFragmentManager().getFragments().stream()
                .filter(kind::isInstance).findFirst().get().getView();
    }

    /** The count a user's page shows on its tab, or null when it shows none. */
    private static String tabCount(PersonalCenterActivity page, int tab) {
        // Each tab carries a custom view holding a tv_count.
        TextView count = ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(tab).getCustomView()
                .findViewById(R.id.tv_count);
        // A hidden count reads as null, not as its text.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** The me tab's settings, their user information page, and the profile editor it opens. */
    private static UserInformationActivity openProfile() {
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        click(root, "cl_setting");
        // rl_user_information opens the account pager, which profileFrom then turns to the user
        // information page.
        click(next(SettingActivity.class).getWindow().getDecorView(), "rl_user_information");
        return profileFrom(next(PersonalAccountPagerActivity.class));
    }

    /** The profile editor from the account pages: the user information page, its nickname row. */
    private static UserInformationActivity profileFrom(PersonalAccountPagerActivity pager) {
        // the user information page: a swipe to the second page
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idled so the page change is done before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // ll_nickname on the user information page opens the profile editor.
        click(pager.getWindow().getDecorView(), "ll_nickname");
        return next(UserInformationActivity.class);
    }

    /** A picture in the gallery. */
    private static File picture() throws Exception {
        // A 40 by 30 PNG written to the app's external cache dir, whose file URI is returned as
        // the pick.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed so the whole file is written before the crop reads it.
        out.close();
        return file;
    }
}
