/*
 * Drives the app under Robolectric from its start screen against a local AppServer, covering the
 * games tab's home feed, rankings, categories, reservations, new servers, topics, news articles,
 * the games tab's other pages, and the game, gift, community and general searches. Each test opens
 * screens by clicking views found by id name or text, takes the screen each click started with
 * next, and polls with waitUntil or waitForText until loaded data shows. Assertions check both
 * what the screens show and what the server's store holds afterwards, such as reservations, likes,
 * follows and feedbacks. Store edits and logins made before startApp shape what the app reads
 * first, and pause lets a second of main-looper time pass before clicks that the app would
 * otherwise drop.
 */
package com.drararia.sy233.home.game;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.category.CategoryPagerActivity;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.find.NewServerActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.search.CommunitySearchActivity;
import com.drararia.sy233.home.search.GameSearchActivity;
import com.drararia.sy233.home.search.OpenServerSearchActivity;
import com.drararia.sy233.home.search.GiftSearchActivity;
import com.drararia.sy233.home.search.SearchActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.utils.WebJsInterface;
import com.jude.rollviewpager.RollPagerView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.comment.HomeAdapter;
import app.points.ui.PointsPagerFragment;
import chat.group.ChatPagerFragment;
import popup.FeedbackDialog;
import popup.SharePopup;
import server.AppServer;

/**
 * The home feed, game browsing, news and search, each from the app's start as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The local server the app talks to; its store holds the seeded data, which tests edit to
     * change what the app loads and query to check what the app sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // A server is started before each test, so every test begins from the store's seeded data
        // rather than from another test's changes.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next test's setUp can start a new one.
        server.stop();
    }

    /** The games tab's home feed list, once the server's sections are in. */
    private static RecyclerView feed(HomeActivity home) {
        // A one-element array lets the lambda below assign the list it finds, since a lambda may
        // only capture effectively final locals.
        final RecyclerView[] list = new RecyclerView[1];
        // The view tree is searched again on every poll, because the feed's list may be attached
        // only after the first check; the wait also needs more than one adapter item, so a list
        // holding a single item does not count as loaded.
        waitUntil(() -> (list[0] = feedIn(home.getWindow().getDecorView())) != null
                && list[0].getAdapter().getItemCount() > 1);
        return list[0];
    }

    /**
     * Depth-first search of the view tree: returns the first RecyclerView whose adapter is a
     * HomeAdapter, trying children in index order, and null when none is attached.
     */
    private static RecyclerView feedIn(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HomeAdapter) {
            return (RecyclerView) view;
        }
        // Only a ViewGroup has children to search; any other view that is not the list ends this
        // branch with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = feedIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A user's pause before a search (the app lets one click through a second), in which the
     * suggestions asked for while typing come (a late reply would cover the search's results).
     */
    private static void pause() {
        // idleFor advances the main looper's clock by one second and runs every task that falls
        // due in it, including delayed messages posted while typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.settle();
    }

    /** Clicks the view of this id name in the row (or section) that holds the text. */
    private static void clickInRow(View text, String idName) {
        // Climbs from the text view through its parents until one of them holds a view of this id
        // name; that first ancestor is taken as the row, so the id must exist in some ancestor of
        // the text.
        View row = text;
        while (AppTestSupport.find(row, idName) == null) {
            row = (View) row.getParent();
        }
        // The click is looked up within the row found above, so a view with the same id name in
        // another row or section is not the one clicked.
        click(row, idName);
    }

    /** The list's row that holds the view. */
    private static View row(RecyclerView list, View view) {
        // Climbs until the parent is the list itself, so the view returned is the list's direct
        // child, which is what getChildAdapterPosition takes; the view must lie inside the list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The screen's (tab) page of this class. */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Only the activity's own support fragment manager is searched, not the child managers of
        // its fragments; the first fragment of the class wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // An AssertionError makes a missing page fail the test like a failed assertion instead of
        // handing back null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the view (a page of the notices' flipper, shown or not) by its nearest clickable parent. */
    private static void tapByClickableParent(View view) {
        // Text views inside rows and flipper pages do not take taps themselves, so the walk goes
        // up to the nearest clickable view, which may be the view itself; performClick runs its
        // listener directly, so the view need not be on screen.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Checks the feed's sections after the first load, that a tap on the current games tab goes
     * back to the top, and that a refresh replaces the notices and reads the games again.
     */
    @Test
    public void homeFeedShowsTheSectionsAndAPullRefreshesThem() {
        HomeActivity home = AppTestSupport.startApp();
        RecyclerView list = feed(home);
        // The flipper's child count after the first load, compared below with the count after a
        // refresh.
        int noticeCount = notices(scrollToText(list, "星海远征 新版本上线")).getChildCount();
        assertNotNull(scrollToText(list, "热门推荐"));
        assertNotNull(scrollToText(list, "星海1区"));
        assertNotNull(scrollToText(list, "新游预约"));
        // The feed's row count before any refresh; the refreshed feed must have the same number of
        // rows.
        int rows = list.getAdapter().getItemCount();
        // a tap on the games tab while on it brings the list back to its start (the entries under the banner)
        assertNull(AppTestSupport.find(list, "ll_top"));
        click(home.getWindow().getDecorView(), "游戏");
        assertNotNull(AppTestSupport.find(list, "ll_top"));

        // Added after the first load, so this notice can only appear if the refresh reads the
        // notices again; new JSONObject(true) keeps the keys in insertion order.
        server.store().add("homeNotices", new JSONObject(true).fluentPut("type", 0).fluentPut("tag", "新游")
                .fluentPut("title", "云端赛车 开启预约").fluentPut("referId", "104"));
        // Back to position 0, where the list's SwipeRefreshLayout parent is pulled from.
        list.scrollToPosition(0);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, which runs the same refresh a pull gesture would; the list's direct
        // parent must be that layout.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                (SwipeRefreshLayout) list.getParent(), "mListener");
        pull.onRefresh();
        waitUntil(() -> scrollToText(list, "云端赛车 开启预约") != null);
        // Same row count as before: the refreshed sections take the old ones' places. Likewise,
        // with N notices at first and N+1 in the store, the flipper must hold N+1 children, not
        // the 2N+1 an appended list would give.
        assertEquals(rows, list.getAdapter().getItemCount());
        // the notices are the new ones, not the new ones after the old
        assertEquals(noticeCount + 1, notices(scrollToText(list, "云端赛车 开启预约")).getChildCount());
        // pulled with the coming games' banner in sight, it shows the games read again
        server.store().add("games", new JSONObject(true).fluentPut("gameId", "106").fluentPut("gameName", "星际农场")
                .fluentPut("gameStatus", 5).fluentPut("gameIcon", "http://media.example/Uploads/game/106.png")
                .fluentPut("downloadUrl", "").fluentPut("screenshots", new com.alibaba.fastjson.JSONArray()));
        // Brings the 云端赛车 card into view before the second pull; 星际农场 was put into the store's
        // games after the first load, with an empty download url and no screenshots.
        assertNotNull(scrollToText(list, "云端赛车"));
        pull.onRefresh();
        // Waiting on 星际农场's name, rather than on a count, shows the second pull read the games
        // from the server again.
        waitUntil(() -> AppTestSupport.hasText(list, "星际农场") != null);
    }

    /** The home notices' flipper that shows this notice. */
    private static ViewFlipper notices(View notice) {
        // PointsTestSupport.rowOf is given the view_flipper id to find the notice's row, and
        // findViewById on that row returns the flipper itself.
        return (ViewFlipper) PointsTestSupport.rowOf(notice, R.id.view_flipper).findViewById(R.id.view_flipper);
    }

    /**
     * Opens a game from the comment section, a good from the goods section and an article from the
     * news section of the feed.
     */
    @Test
    public void theFeedsCommentGoodsAndNewsSectionsOpenWhatTheyShow() {
        RecyclerView list = feed(AppTestSupport.startApp());
        assertNotNull(scrollToText(list, "星海远征官方群"));
        View comment = PointsTestSupport.rowOf(scrollToText(list, "画面很棒，星舰可以自由改装。"), R.id.ll_game_layout);
        // The tap on the game's name reaches the card's clickable parent; the wait for the
        // description shows the game's page loaded its details.
        tapByClickableParent(comment.findViewById(R.id.tv_game_name));
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "一款太空题材的角色扮演游戏。");
        // the goods on sale, newest first (the new servers' section also shows 江湖3服)
        list.scrollToPosition(list.getChildAdapterPosition(row(list, scrollToText(list, "账号交易"))) + 1);
        // Runs the layout work posted by the scroll above, so the rows one past the 账号交易 heading
        // are bound before tv_server_zone is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first tv_server_zone found in the bound rows must be the newest good's, which reads
        // 江湖3服.
        TextView goods = (TextView) AppTestSupport.find(list, "tv_server_zone");
        assertEquals("江湖3服", goods.getText().toString());
        tapByClickableParent(goods);
        waitForText(next(GoodsDetailActivity.class).getWindow().getDecorView(), "十家店铺 经营满级号");
        // The news row is found by its text 三天开满十家店铺 and opens the article screen.
        tapByClickableParent(scrollToText(list, "三天开满十家店铺"));
        next(InformationDetailActivity.class);
        // The model is read from PublicCache once, so the wait below relies on the article screen
        // filling this same object when its title arrives from the server.
        InformationModel model = (InformationModel) PublicCache.getInstance().get(InformationDetailActivity.TAG);
        waitUntil(() -> "江湖小镇 经营攻略".equals(model.title));
    }

    /**
     * The featured comment's card shows the reward and opens the comment's detail and its author's
     * personal page.
     */
    @Test
    public void aFeaturedCommentOnTheFeedOpensItselfAndItsAuthor() {
        HomeActivity home = AppTestSupport.startApp();
        RecyclerView list = feed(home);
        TextView comment = scrollToText(list, "画面很棒，星舰可以自由改装。");
        // within the card, below the game and its author, with the featured comment's reward
        assertTrue(comment.getGlobalVisibleRect(new Rect()));
        // The reward tv_add_vm is looked up under the comment's direct parent, beside the comment
        // text.
        assertEquals("+200", ((TextView) ((View) comment.getParent()).findViewById(R.id.tv_add_vm)).getText().toString());
        comment.performClick();
        // The detail screen is started with the seeded comment's id "1" as its commentId extra.
        assertEquals("1", next(CommentDetailActivity.class).getIntent().getStringExtra("commentId"));
        // The author's name 阿强 is found under the same parent as the comment, and the personal
        // page gets that author's uid, "2", as its uid extra.
        click((View) comment.getParent(), "阿强");
        assertEquals("2", next(PersonalCenterActivity.class).getIntent().getStringExtra("uid"));
    }

    /**
     * The first banner of the feed opens 星海远征's page.
     */
    @Test
    public void aGameBannerOpensTheGamesPage() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // the banner shown first is the first of the server's (a picture only, tagged with its index)
        ViewPager banners = ((RollPagerView) AppTestSupport.find(list, "roll_pager")).getViewPager();
        // A ViewPager keeps neighbouring pages as children too, so child order says nothing about
        // which page is first; the page tagged with the Integer 0 is looked for instead.
        View first = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(banners.getChildAt(i).getTag())) {
                first = banners.getChildAt(i);
            }
        }
        // performClick runs the picture's listener, and the game page must then show 星海远征's
        // description.
        first.performClick();
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "一款太空题材的角色扮演游戏。");
    }

    /**
     * The feed's top entry opens the rankings, listed by plays, and a ranked game opens its page.
     */
    @Test
    public void rankingsFromTheFeedsTopEntry() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        click(list, "ll_top");
        View root = next(GameTopPagerActivity.class).findViewById(android.R.id.content);
        // most played first: 方块消消乐 9000, 星海远征 5400, 江湖小镇 3200, then 三国小兵 1500
        waitUntil(() -> hasText(root, "三国小兵") != null);
        assertNotNull(hasText(root, "方块消消乐"));
        // The row holding 三国小兵 is found through its tv_sort view, and its rank must read 4: its
        // 1500 plays come after 9000, 5400 and 3200.
        View row = PointsTestSupport.rowOf(hasText(root, "三国小兵"), R.id.tv_sort);
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_sort)).getText().toString());
        // the first of the three at the top opens its page
        click(root, "方块消消乐");
        // The page must show 方块消消乐's own description, so the click opened that game and not
        // another.
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "单机消除游戏，无需联网。");
    }

    /**
     * With only two top icons from the server the row of top entries must still show.
     */
    @Test
    public void theFeedsTopIconsShowWhenTheServerSendsOnlyTwo() {
        // The icon with id "3" is removed before the app starts, so the first load of homeIcons
        // returns two entries.
        server.store().remove("homeIcons", server.store().byId("homeIcons", "3"));
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        // Lets the scroll's binding finish before the top row's visibility is checked.
        AppTestSupport.settle();
        assertTrue(list.findViewById(R.id.ll_top).isShown());
    }

    /**
     * A ranking load that fails once shows a retry view, and its tap lists the games.
     */
    @Test
    public void theRankingsRetriedAfterAFailedLoadListTheirGames() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        // refuseOnce makes the next request to the ranking path fail, so the ranking screen's
        // first load ends in its 点击刷新 view.
        server.refuseOnce("/app/home/index/getRankList");
        click(list, "ll_top");
        View root = next(GameTopPagerActivity.class).findViewById(android.R.id.content);
        // waitForText returns the retry view once it shows, and the click on 点击刷新 is looked up
        // from it; the second request is answered.
        click(waitForText(root, "点击刷新"), "点击刷新");
        waitUntil(() -> hasText(root, "三国小兵") != null);
        assertNotNull(hasText(root, "方块消消乐"));
    }

    /**
     * The category page opens a game and a tag's list, and the list switches between tags of one
     * kind.
     */
    @Test
    public void categoryMoreOpensTheTagsGames() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        click(list, "ll_category");
        View root = next(CategoryPagerActivity.class).findViewById(android.R.id.content);
        // a game of the category opens its page
        click(waitForText(root, "星海远征"), "星海远征");
        // The category page's game row opens the game's page, which must show the description
        // before the test goes back to the category page.
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "一款太空题材的角色扮演游戏。");
        // bt_more of the section headed 角色扮演 is found by climbing from the heading text.
        clickInRow(waitForText(root, "角色扮演"), "bt_more");
        View games = next(GameListActivity.class).findViewById(android.R.id.content);
        waitUntil(() -> hasText(games, "江湖小镇") != null);
        assertNotNull(hasText(games, "星海远征"));
        // another tag of the same kind lists its games instead; one of them opens its page
        click(games, "休闲");
        // Both halves are needed: 方块消消乐 appearing and 江湖小镇 going shows the list was replaced by
        // the new tag's games, not added to.
        waitUntil(() -> hasText(games, "方块消消乐") != null && hasText(games, "江湖小镇") == null);
        assertNotNull(hasText(games, "三国小兵"));
        // A second passes before the next click, so the app does not drop it as too close to the
        // tag tap.
        pause();
        click(games, "方块消消乐");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "单机消除游戏，无需联网。");
    }

    /**
     * The page of all tags lists each tag's games, themes included, and its search bar opens a
     * search that finds games.
     */
    @Test
    public void allTagsListsATagsGamesAndLeadsToTheSearch() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        click(list, "ll_category");
        CategoryPagerActivity categories = next(CategoryPagerActivity.class);
        // The category page's toolbar_commit view opens the page of all tags.
        click(categories.getWindow().getDecorView(), "toolbar_commit");
        AllTypeListActivity all = next(AllTypeListActivity.class);
        View root = all.getWindow().getDecorView();
        // the first tag's games show first
        waitUntil(() -> hasText(root.findViewById(R.id.recycler), "江湖小镇") != null);
        // Only the recycler of games is searched, so the tag names in the tag list never satisfy
        // the waits.
        click(waitForText(root, "休闲"), "休闲");
        waitUntil(() -> hasText(root.findViewById(R.id.recycler), "方块消消乐") != null);
        // the themes are among all the tags
        click(waitForText(root, "太空"), "太空");
        waitUntil(() -> hasText(root.findViewById(R.id.recycler), "星海远征") != null);

        click(root, "search_bar");
        SearchActivity search = next(SearchActivity.class);
        View searchRoot = search.getWindow().getDecorView();
        // the empty box shows no clear button
        assertFalse(search.findViewById(R.id.iv_search_clean).isShown());
        ((EditText) search.findViewById(R.id.et_search)).setText("江湖");
        // Lets typing suggestions come in before the search, so a late suggestion reply does not
        // cover the results.
        pause();
        click(searchRoot, "toolbar_search");
        // The results recycler, not the whole screen, must hold 江湖小镇, since the typed word 江湖 is
        // in the box as well.
        waitUntil(() -> hasText(search.findViewById(R.id.recyclerview), "江湖小镇") != null);
    }

    /** The search screen, from the feed's category entry through the page of all tags. */
    private static SearchActivity openSearch() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        click(list, "ll_category");
        // The categories' 全部 entry is clicked by its text.
        click(next(CategoryPagerActivity.class).getWindow().getDecorView(), "全部");
        click(next(AllTypeListActivity.class).getWindow().getDecorView(), "search_bar");
        return next(SearchActivity.class);
    }

    /**
     * A search screen left open reloads its results after a login from the me tab, even after
     * another search screen was closed.
     */
    @Test
    public void theOpenSearchReadsItsResultsAgainAfterALoginOnceAnotherSearchHasClosed() {
        HomeActivity home = AppTestSupport.startApp();
        RecyclerView list = feed(home);
        list.scrollToPosition(0);
        click(list, "ll_category");
        click(next(CategoryPagerActivity.class).getWindow().getDecorView(), "全部");
        click(next(AllTypeListActivity.class).getWindow().getDecorView(), "search_bar");
        SearchActivity search = next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("江湖");
        pause();
        // toolbar_search runs the search for the word in the box once the pause above has passed.
        click(search.getWindow().getDecorView(), "toolbar_search");
        waitUntil(() -> hasText(search.findViewById(R.id.recyclerview), "江湖小镇") != null);
        // a game search opened from the games tab, and closed
        click(home.getWindow().getDecorView(), "search_bar");
        // The game search opened from the games tab's bar, which is closed below before the login.
        GameSearchActivity closed = next(GameSearchActivity.class);
        // finish only marks the screen finishing; the next line calls its onDestroy through the
        // activity's private mInstrumentation field, so whatever it releases on destroy is gone
        // before the login.
        closed.finish();
        ((Instrumentation) ReflectionHelpers.getField(closed, "mInstrumentation")).callActivityOnDestroy(closed);
        // he logs in from the me tab: the open search reads its results again, and its spinner stops
        click(home.getWindow().getDecorView(), "我的");
        // tv_go_login on the me tab opens the login screen.
        click(home.getWindow().getDecorView(), "tv_go_login");
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");
        AppTestSupport.settle();
        // The open search's spinner must be off once the login's reload has settled.
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.swipelayout)).isRefreshing());
    }

    /**
     * A feedback written from the search results is stored on the server and answered with a
     * toast.
     */
    @Test
    public void feedbackIsSentFromTheSearchResults() {
        SearchActivity search = openSearch();
        View searchRoot = search.getWindow().getDecorView();
        ((EditText) search.findViewById(R.id.et_search)).setText("江湖");
        pause();
        click(searchRoot, "toolbar_search");
        // The feedback entry shows only once the results are in, so the wait comes before the
        // click.
        waitUntil(() -> search.findViewById(R.id.ll_feedback).isShown());
        click(searchRoot, "ll_feedback");
        // The dialog is read from the search screen's private feedbackDialog field after the click
        // has shown it.
        FeedbackDialog feedback = ReflectionHelpers.getField(search, "feedbackDialog");
        assertTrue(feedback.isShowing());
        // nothing to send yet
        assertFalse(feedback.findView(cn.sy233.pay.R.id.bt_ok).isEnabled());
        ((EditText) feedback.findView(R.id.et_input)).setText("希望江湖小镇多开新服");
        // bt_ok comes from another library's R class, so the id is referenced through that
        // package.
        feedback.findView(cn.sy233.pay.R.id.bt_ok).performClick();
        // Exactly one stored feedback must have this text as its msg, so a second send would fail
        // the test.
        waitUntil(() -> server.store().where("feedbacks",
                Collections.singletonMap("msg", "希望江湖小镇多开新服")).size() == 1);
        // The toast is checked last, after the store holds the feedback.
        waitUntil(() -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A logged-in user reserves a coming game from the feed's reservation section, and the row's
     * button turns to 已预约.
     */
    @Test
    public void reservingAGameFromTheFeedsReservationSection() {
        // Logged in before comingGameRow starts the app, so the first screen already has
        // player01's session; the reservation below is looked up by that user's uid, "1".
        AppTestSupport.login("player01", "123456");
        View row = comingGameRow("云端赛车");
        TextView button = (TextView) row.findViewById(R.id.bt_download);
        // Before the tap, the row's own button reads 预约.
        assertEquals("预约", button.getText().toString());
        click(row, "bt_download");
        // A LinkedHashMap of the fields a stored reservation must match; where returns the rows
        // whose values equal all of them.
        Map<String, Object> reservation = new LinkedHashMap<>();
        reservation.put("uid", "1");
        reservation.put("targetId", "104");
        // The stored row for uid "1" and target "104" must be there exactly once.
        waitUntil(() -> server.store().where("reservations", reservation).size() == 1);
        // The button text changes only after the server has the reservation, hence a wait rather
        // than an assert.
        waitUntil(() -> "已预约".equals(button.getText().toString()));
    }

    /**
     * Without a login, the reserve button asks for a login and stores nothing.
     */
    @Test
    public void reservingIsForALoggedInUserOnly() {
        click(comingGameRow("云端赛车"), "bt_download");
        // The dialog's 立即登录 choice must open the login screen.
        AppTestSupport.clickInDialog("立即登录");
        next(LoginActivity.class);
        // No reservation for target "104" by any user may be stored.
        assertTrue(server.store().where("reservations", Collections.singletonMap("targetId", "104")).isEmpty());
    }

    /** A coming game's row, with its own 预约 button, in the list of the feed's reservation section. */
    private static View comingGameRow(String name) {
        // The app is started here, so a login or store change meant for the first load must come
        // before this call.
        RecyclerView list = feed(AppTestSupport.startApp());
        // bt_more of the section headed 新游预约 opens the full list of coming games.
        clickInRow(scrollToText(list, "新游预约"), "bt_more");
        // The coming games' list screen, whose content view is searched for the game's name below.
        View root = next(NewGameAndFirstActivity.class).findViewById(android.R.id.content);
        // the row's own button (the tab strip also reads 预约)
        return PointsTestSupport.rowOf(waitForText(root, name), R.id.bt_download);
    }

    @Test
    public void aComingGameCardOfTheFeedOpensItsPageFromItsPicture() {
        RecyclerView list = feed(AppTestSupport.startApp());
        // The card holding 云端赛车 is found through its video_player view.
        View card = PointsTestSupport.rowOf(scrollToText(list, "云端赛车"), R.id.video_player);
        // A tap on the card's picture, not on its name, must open the game's reservation page.
        AppTestSupport.tap(card.findViewById(R.id.video_player));
        next(ReservationDetailActivity.class);
    }

    /**
     * An existing reservation shows in the list and is given up on the coming game's page after a
     * confirmation.
     */
    @Test
    public void aReservationIsGivenUpOnTheComingGamesPage() {
        Map<String, Object> reservation = new LinkedHashMap<>();
        reservation.put("uid", "1");
        reservation.put("targetId", "104");
        // The reservation is stored before the login and the app's start, so the coming games list
        // reads it on its first load.
        server.store().add("reservations", new JSONObject(true).fluentPutAll(reservation));
        AppTestSupport.login("player01", "123456");
        View row = comingGameRow("云端赛车");
        // The row's button must show the stored reservation as 已预约.
        assertEquals("已预约", ((TextView) row.findViewById(R.id.bt_download)).getText().toString());
        // the row opens the game's page, where the reservation is given up
        pause();
        // The row is clicked by the game's name, which opens the game's reservation page.
        click(row, "云端赛车");
        ReservationDetailActivity page = next(ReservationDetailActivity.class);
        TextView button = (TextView) page.findViewById(R.id.bt_reservation);
        // The page reads the reservation state itself, so its button is waited on until it reads
        // 已预约.
        waitUntil(() -> "已预约".equals(button.getText().toString()));
        click(page.getWindow().getDecorView(), "bt_reservation");
        // The tap on bt_reservation asks first; tv_dialog_confirm confirms the giving up.
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // The stored reservation for uid "1" and target "104" must be gone.
        waitUntil(() -> server.store().where("reservations", reservation).isEmpty());
        waitUntil(() -> "预约".equals(button.getText().toString()));
    }

    /**
     * The new games list, opened from the feed, orders released games newest first and counts a
     * download at once.
     */
    @Test
    public void newGamesFromTheFeedsNewGameSection() {
        RecyclerView list = feed(AppTestSupport.startApp());
        clickInRow(scrollToText(list, "新游首发"), "bt_more");
        NewGameAndFirstActivity games = next(NewGameAndFirstActivity.class);
        // its bar offers no search that it would not answer
        assertFalse(games.findViewById(R.id.toolbar_search).isShown());
        // The list is taken from the NewGameFragment page of the screen, not from the screen's
        // first recycler.
        RecyclerView rows = (RecyclerView) fragment(games, NewGameFragment.class).getView()
                .findViewById(R.id.recyclerview);
        // 云端赛车 showing means the page's first load has finished.
        waitUntil(() -> hasText(rows, "云端赛车") != null);
        // released games, newest first (方块消消乐 has no release date)
        int newer = rows.getChildAdapterPosition(row(rows, scrollToText(rows, "江湖小镇")));
        // Adapter positions, not view positions, are compared, so the order holds whatever part of
        // the list is shown.
        int older = rows.getChildAdapterPosition(row(rows, scrollToText(rows, "星海远征")));
        assertTrue(newer < older);
        // 方块消消乐, which has no release date, is not listed at all.
        assertNull(scrollToText(rows, "方块消消乐"));
        // a download started here is counted on the bar at once
        clickInRow(scrollToText(rows, "江湖小镇"), "bt_download");
        // The toolbar's download count view.
        TextView count = games.findViewById(R.id.tv_toolbar_dcount);
        // After one download the count must show and read 1.
        waitUntil(() -> count.isShown() && "1".equals(count.getText().toString()));
    }

    /**
     * The first releases page lists released games and leaves out 云端赛车, which is still to be
     * reserved.
     */
    @Test
    public void firstReleasesLeaveOutComingGames() {
        RecyclerView list = feed(AppTestSupport.startApp());
        clickInRow(scrollToText(list, "新游首发"), "bt_more");
        NewGameAndFirstActivity games = next(NewGameAndFirstActivity.class);
        // The tab is picked by its text 首发.
        click(games.getWindow().getDecorView(), "首发");
        // The list is taken from the GameTopListFragment page, which shows once the 首发 tab is
        // chosen.
        RecyclerView rows = (RecyclerView) fragment(games, GameTopListFragment.class).getView()
                .findViewById(R.id.recyclerview);
        waitUntil(() -> hasText(rows, "江湖小镇") != null);
        // scrollToText also finds rows not bound yet, so 星海远征 counts wherever it is in the list.
        assertNotNull(scrollToText(rows, "星海远征"));
        // 云端赛车 is still to be reserved
        assertNull(scrollToText(rows, "云端赛车"));
    }

    /**
     * A new server's row in the feed opens the game it belongs to.
     */
    @Test
    public void aNewServerInTheFeedOpensItsGame() {
        RecyclerView list = feed(AppTestSupport.startApp());
        // ll_item_view of the row holding 星海1区 is the part that takes the tap.
        clickInRow(scrollToText(list, "星海1区"), "ll_item_view");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "一款太空题材的角色扮演游戏。");
    }

    /**
     * The new servers screen opens a server's game and searches servers by game, with one heading
     * per found game.
     */
    @Test
    public void newServersFromTheFeedsServerEntryAndTheirSearch() {
        RecyclerView list = feed(AppTestSupport.startApp());
        list.scrollToPosition(0);
        // ll_new_server among the feed's top entries opens the new servers screen.
        click(list, "ll_new_server");
        NewServerActivity servers = next(NewServerActivity.class);
        View root = servers.findViewById(android.R.id.content);
        // 星海2区 showing means the server list has loaded.
        waitUntil(() -> hasText(root, "星海2区") != null);
        // a server opens its game's page
        pause();
        // A server row is clicked by its name, and the page must show 江湖小镇's description.
        click(root, "江湖3服");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "武侠题材的模拟经营游戏。");

        // The new servers screen's toolbar_search opens the server search.
        click(servers.getWindow().getDecorView(), "toolbar_search");
        OpenServerSearchActivity search = next(OpenServerSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("江湖");
        pause();
        // The search runs on the toolbar's search button after the pause.
        click(search.getWindow().getDecorView(), "toolbar_search");
        View results = search.findViewById(R.id.recyclerview);
        waitUntil(() -> hasText(results, "江湖小镇") != null);
        // Only 江湖小镇 has servers matching 江湖, so 星海远征 must not be in the results.
        assertNull(hasText(results, "星海远征"));
        // one game, one heading: no empty heading after its servers
        RecyclerView found = (RecyclerView) results;
        // Counts the bound rows that hold a tv_game_name view, that is, the game headings now in
        // the list; with one game found, it must be exactly one.
        int headings = 0;
        for (int i = 0; i < found.getChildCount(); i++) {
            headings += found.getChildAt(i).findViewById(R.id.tv_game_name) != null ? 1 : 0;
        }
        assertEquals(1, headings);
        // the found game opens its page
        pause();
        click(results, "江湖小镇");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "武侠题材的模拟经营游戏。");
    }

    /**
     * The feed's topic picture opens the topic's web page, whose script calls reach the app
     * through its jsInterface.
     */
    @Test
    public void topicFromTheFeedsTopicPicture() throws Exception {
        RecyclerView list = feed(AppTestSupport.startApp());
        // the topic's picture heads its games (no title row)
        for (int i = 0; AppTestSupport.find(list, "civ_bigicon") == null; i++) {
            // Scrolls one position at a time, idling after each so the row is bound, until the
            // topic picture civ_bigicon is attached.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(list, "civ_bigicon");
        SpecialDetailActivity topic = next(SpecialDetailActivity.class);
        // The topic screen is given its page's address as its url extra.
        assertEquals("http://app.example/static/topic/1.html", topic.getIntent().getStringExtra("url"));
        assertNotNull(hasText(topic.getWindow().getDecorView(), "太空冒险专题"));
        // the page lists the topic's games, each a link to its page through the screen's jsInterface
        String page = new String(new URL("http://app.example/static/topic/1.html").openStream().readAllBytes(), UTF_8);
        // The page is read straight from the local server, and the game link must call
        // openGameDetailActivity with the game id '105'.
        assertTrue(page.contains("javascript:window.jsInterface.openGameDetailActivity('105')"));
        WebView web = topic.findViewById(R.id.web_view);
        // shadowOf(web) returns the object the screen added to the web view under the name
        // jsInterface.
        WebJsInterface script = (WebJsInterface) shadowOf(web).getJavascriptInterface("jsInterface");
        // a gift asked for by the page, on the script's own thread, by a user not logged in: the login prompt
        Thread giftLink = new Thread(() -> script.openGiftDetailActivity("1"));
        // Started and joined so the call runs off the main thread and has returned before the main
        // looper runs what it posted.
        giftLink.start();
        giftLink.join();
        // Runs the tasks the script call posted to the main looper, which show the login dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还没有登录，是否立即去登录？"));
        // The dialog is dismissed so the next call's screen is not under it.
        ShadowDialog.getLatestDialog().dismiss();
        // Called on the test's own thread this time, for the game link the page holds.
        script.openGameDetailActivity("105");
        // The game page reads its game from PublicCache under DetailGameInfo, and that entry must
        // be for game 105.
        assertEquals("105", ((GameInfo) PublicCache.getInstance().get("DetailGameInfo")).gameId);
        next(GameDetailActivityNew.class);
    }

    /**
     * A logged-in user opens an article from a home notice, retries its failed read, likes it,
     * collects it and shares it.
     */
    @Test
    public void newsFromAHomeNoticeIsLikedAndCollected() {
        // Logged in before the app starts, so the like and collection below are stored for uid
        // "1".
        AppTestSupport.login("player01", "123456");
        RecyclerView list = feed(AppTestSupport.startApp());
        // The article screen's first read of the article fails, so it shows 点击刷新 before the retry.
        server.refuseOnce("/app/game3rd/getInformDetail");
        // The notice is tapped through its clickable parent.
        tapByClickableParent(scrollToText(list, "江湖小镇 经营攻略"));
        InformationDetailActivity news = next(InformationDetailActivity.class);
        View root = news.getWindow().getDecorView();
        // a failed read is tried again, and the loading view goes once the article is read
        click(waitForText(root, "点击刷新"), "点击刷新");
        // the article itself is a page in the web view; the model holds what it shows
        InformationModel model = (InformationModel) PublicCache.getInstance().get(InformationDetailActivity.TAG);
        // The wait is on the summary held by the cached model, filled in once the retried read
        // succeeds.
        waitUntil(() -> "三天开满十家店铺".equals(model.summary));
        // The loading view must be gone, not only hidden, after the article is read.
        assertEquals(View.GONE, news.findViewById(R.id.rl_root_load).getVisibility());

        // ll_like likes the article; the expected row is for uid "1" and target "2", the article's
        // id.
        click(root, "ll_like");
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("uid", "1");
        mine.put("targetId", "2");
        waitUntil(() -> server.store().where("informLikes", mine).size() == 1);
        // The like count tv_like must read 1 after the single like.
        waitUntil(() -> "1".equals(((TextView) news.findViewById(R.id.tv_like)).getText().toString()));
        // The same uid and target must then appear once among the stored collections.
        click(root, "ll_collect");
        waitUntil(() -> server.store().where("informCollections", mine).size() == 1);
        waitForText(root, "已收藏");

        // On this screen the toolbar_search view shows the share popup, read below from the
        // private shareDialog field.
        click(root, "toolbar_search");
        SharePopup share = ReflectionHelpers.getField(news, "shareDialog");
        assertTrue(share.isShowing());
        // A share target is clicked in the popup by its id and text.
        click(share.findView(R.id.QQ), "QQ");
        // getNextStartedActivity returns the intent the share click started.
        Intent shared = shadowOf(news).getNextStartedActivity();
        // The share carries the article's title and page address as webTitle and webUrl extras.
        assertEquals("江湖小镇 经营攻略", shared.getStringExtra("webTitle"));
        assertEquals("http://app.example/static/info/2.html", shared.getStringExtra("webUrl"));
    }

    /** 星海远征's news list, from the game's page. */
    private View openNews() {
        RecyclerView list = feed(AppTestSupport.startApp());
        // The notice 星海远征 新版本上线 opens 星海远征's game page.
        tapByClickableParent(scrollToText(list, "星海远征 新版本上线"));
        GameDetailActivityNew detail = next(GameDetailActivityNew.class);
        View detailRoot = detail.getWindow().getDecorView();
        // bt_inform_more is waited for because the page's news section is filled only after it
        // loads.
        waitUntil(() -> AppTestSupport.find(detailRoot, "bt_inform_more") != null);
        click(detailRoot, "bt_inform_more");

        // The game's news list, which must show the 1.2 update note before it is returned.
        View news = next(GameInformationActivity.class).getWindow().getDecorView();
        waitForText(news, "星海远征 1.2 版本更新说明");
        return news;
    }

    /** The seeded video article of 官方小编 on 星海远征, opened from the game's news list on its page. */
    private View openVideoArticle() {
        View news = openNews();
        // The video article is opened by its title from the news list.
        click(waitForText(news, "星海远征 舰船演示"), "星海远征 舰船演示");
        return next(InformationVideoDetailActivity.class).getWindow().getDecorView();
    }

    /**
     * A video in the news list plays in its row.
     */
    @Test
    public void aNewsVideoPlaysInTheList() {
        // The row holding the video is found through its video_player view.
        View row = PointsTestSupport.rowOf(waitForText(openNews(), "星海远征 舰船演示"), R.id.video_player);
        NiceVideoPlayer player = row.findViewById(R.id.video_player);
        // The tap goes to the player view in its row; settle lets it start before isPlaying is
        // checked.
        AppTestSupport.tap(player);
        AppTestSupport.settle();
        assertTrue(player.isPlaying());
    }

    /**
     * The video article shows its play count, title and author.
     */
    @Test
    public void aGamesNewsListOpensAVideoArticle() {
        View video = openVideoArticle();
        // The play count showing means the article has loaded, so the other checks do not wait.
        waitForText(video, "30次播放");
        assertNotNull(hasText(video, "星海远征 舰船演示"));
        assertNotNull(hasText(video, "官方小编"));
        // with the official account's badge
        assertTrue(video.findViewById(R.id.iv_vip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoArticlesAuthorIsFollowed() {
        // 阿强 (player01 follows 官方小编 already)
        AppTestSupport.login("13800000002", "654321");
        // Logged in as user 2, who does not follow user 3 yet.
        View video = openVideoArticle();
        waitForText(video, "30次播放");
        // tv_attent follows the author, stored as uid "2" following target "3".
        click(video, "tv_attent");
        // The follow row that must be stored once: user 2 following user 3.
        Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("uid", "2");
        follow.put("targetId", "3");
        waitUntil(() -> server.store().where("follows", follow).size() == 1);
        // The button text turns to 已关注 after the server stores the follow.
        waitForText(video, "已关注");
    }

    /**
     * The game's page opens its article, whose web page's follow button follows and, after a
     * confirmation, unfollows the author.
     */
    @Test
    public void aGamesPageOpensItsNewsWhoseAuthorIsFollowed() {
        // Article 1's author is set to user 3 before the app starts, so the logged-in user 2 can
        // follow that author from it.
        server.store().find("informations", "informId", "1").put("uid", "3");
        // User 2 logs in before the app starts, so the article knows the reader.
        AppTestSupport.login("13800000002", "654321");
        RecyclerView list = feed(AppTestSupport.startApp());
        tapByClickableParent(scrollToText(list, "星海远征 新版本上线"));
        View page = next(GameDetailActivityNew.class).getWindow().getDecorView();
        // The article is opened from the news section of the game's page by its title.
        click(waitForText(page, "星海远征 1.2 版本更新说明"), "星海远征 1.2 版本更新说明");
        InformationDetailActivity news = next(InformationDetailActivity.class);
        // The model is read once from PublicCache, so the wait below relies on the screen filling
        // this same object.
        InformationModel model = (InformationModel) PublicCache.getInstance().get(InformationDetailActivity.TAG);
        // the article is in once its share button is on (the game's news list gave its summary and author)
        waitUntil(() -> news.findViewById(R.id.toolbar_search).isEnabled()
                && "新增星域与舰船".equals(model.summary) && model.user != null);

        // the article's page (assets/newsTpl.html, filled by the app) draws the follow button: its
        // tap reaches the app as a link with "focus"
        WebView web = (WebView) news.findViewById(R.id.webview);
        // The follow row to look for: user 2 following user 3.
        Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("uid", "2");
        follow.put("targetId", "3");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://focus"));
        waitUntil(() -> server.store().where("follows", follow).size() == 1);
        // Lets the follow's reply settle, so the second tap sees the author as followed.
        AppTestSupport.settle();
        // followed, the tap asks before it unfollows
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://focus");
        // The unfollow happens only after tv_dialog_confirm.
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // The store must hold no follow from user 2 to user 3 after the confirmation.
        waitUntil(() -> server.store().where("follows", follow).isEmpty());
    }

    /**
     * The games tab's second page lists single games only and its third page H5 games only.
     */
    @Test
    public void theGamesTabsOtherPagesListSingleAndH5Games() {
        HomeActivity home = AppTestSupport.startApp();
        // The feed is waited for first, so the tab fragment and its pager exist.
        feed(home);
        // the tab strip's titles are left blank: a swipe to the second page, then the third
        ViewPager pages = (ViewPager) fragment(home, GameTabFragment.class).getView().findViewById(R.id.viewpager);
        // The pager is moved in code because the tab strip's titles are blank; idle then runs the
        // page change.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The page's view is reached through the adapter's getItem for position 1.
        View single = ((GameTabFragment.TabPagerAdapter) pages.getAdapter()).getItem(1).getView();
        waitUntil(() -> hasText(single, "方块消消乐") != null);
        // 三国小兵, an H5 game, is not on the single games page.
        assertNull(hasText(single, "三国小兵"));

        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The third page is reached the same way, through getItem for position 2.
        View h5 = ((GameTabFragment.TabPagerAdapter) pages.getAdapter()).getItem(2).getView();
        waitUntil(() -> hasText(h5, "三国小兵") != null);
        // 方块消消乐, a single game, is not on the H5 page.
        assertNull(hasText(h5, "方块消消乐"));
        // an H5 game's card opens its page
        click(h5, "三国小兵");
        // The page must show 三国小兵's own description.
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "H5策略游戏。");
    }

    /**
     * The welfare tab's gift search finds gifts by word and keeps a download going while searching
     * again.
     */
    @Test
    public void giftSearchFromTheWelfareTab() {
        // Logged in before the app starts, so the gift's receive button goes on to the game's
        // download.
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        feed(home);
        // The tab is picked by its text 福利.
        click(home.getWindow().getDecorView(), "福利");
        // iv_search on the PointsPagerFragment page opens the gift search.
        click(fragment(home, PointsPagerFragment.class).getView(), "iv_search");
        GiftSearchActivity search = next(GiftSearchActivity.class);
        // it has no hot words: no empty hot section
        assertFalse(search.findViewById(R.id.ll_hot_search).isShown());
        // The box is kept to type each search word in turn.
        EditText box = search.findViewById(R.id.et_search);
        box.setText("江湖");
        pause();
        // the keyboard's action key searches
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        View results = search.findViewById(R.id.recyclerview);
        waitUntil(() -> hasText(results, "江湖小镇开店礼包") != null);
        assertNull(hasText(results, "星海新手礼包"));

        // a gift of a game not installed offers its download, which goes on while he searches again
        box.setText("星海");
        pause();
        // getImeOptions masked with IME_MASK_ACTION gives the action id set on the box, so
        // onEditorAction gets the same action its keyboard key would send.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        waitUntil(() -> hasText(results, "星海新手礼包") != null);
        // holdFiles comes before the download starts and releaseFiles after the last search, so
        // the download is open while the searches below run.
        server.holdFiles();
        // bt_gift_receive is clicked in the row holding 星海新手礼包.
        click(PointsTestSupport.rowOf(hasText(results, "星海新手礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        // bt_download is clicked in the window holding ll_game_info.
        click(PointsTestSupport.window(R.id.ll_game_info), "bt_download");
        // The dialog left after the download starts is closed so the search box can be used.
        ShadowDialog.getLatestDialog().dismiss();
        box.setText("无此礼包");
        pause();
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // A word that matches no gift shows the no-results text on the search screen.
        waitUntil(() -> hasText(search.getWindow().getDecorView(), "没有搜索结果，请更换关键字") != null);
        server.releaseFiles();
        // its progress reaches the search, whose new results hold no gift
        waitUntil(() -> DataManager.getInstance(search).getDownloadInfo("101").mCurrentBytes > 0);
        // The download's progress must reach the search screen, showing no results, without
        // breaking it.
        AppTestSupport.settle();
    }

    /** The chat tab's search, from the app's start, for this word. */
    private CommunitySearchActivity searchTheCommunityFromTheChatTab(String word) {
        // Each call starts the app, so callers that log in must do so first.
        HomeActivity home = AppTestSupport.startApp();
        feed(home);
        // The tab is picked by its text 群聊.
        click(home.getWindow().getDecorView(), "群聊");
        // iv_search on the ChatPagerFragment page opens the community search.
        click(fragment(home, ChatPagerFragment.class).getView(), "iv_search");
        CommunitySearchActivity search = next(CommunitySearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        pause();
        // Returns right after the search starts; callers wait for the results themselves.
        click(search.getWindow().getDecorView(), "toolbar_search");
        return search;
    }

    /**
     * The community search finds posts by word, shows a post's text instead of its markup, and
     * does not match the markup.
     */
    @Test
    public void communitySearchFromTheChatTab() {
        // a post's second line, as the editor writes what the user typed
        JSONObject post = server.store().find("communityPosts", "title", "新手舰队怎么搭配");
        // Adds a second line in a div with an escaped ampersand; the found post must show its two
        // lines joined by a space and &amp; as &.
        post.put("content", post.getString("content") + "<div>攻&amp;守</div>");
        // The word 舰队 is in the title of 新手舰队怎么搭配 but not of 周末大家都玩什么.
        CommunitySearchActivity search = searchTheCommunityFromTheChatTab("舰队");
        View results = search.findViewById(R.id.recyclerview);
        waitUntil(() -> hasText(results, "新手舰队怎么搭配") != null);
        assertNull(hasText(results, "周末大家都玩什么"));
        // a found post shows its text, not its page's markup
        assertNotNull(hasText(results, "求推荐前期的舰队搭配。 攻&守"));
        // the markup is not searched: every post's text is in a <p>
        ((EditText) search.findViewById(R.id.et_search)).setText("p");
        // The pause lets any suggestion reply come before the search for p.
        pause();
        click(search.getWindow().getDecorView(), "toolbar_search");
        // The search for p must find nothing, though every post's content holds a p tag.
        waitUntil(() -> hasText(search.getWindow().getDecorView(), "没有搜索结果，请更换关键字") != null);
    }

    /**
     * A page loaded while the box holds a new, unsearched word continues the search for the old
     * word.
     */
    @Test
    public void theNextPageOfFoundPostsIsOfTheSearchedWordWhileTheBoxIsEdited() {
        // Adds 15 posts titled 舰队心得1 to 舰队心得15, each published one millisecond after the one
        // before, so 16 posts match 舰队 with the seeded 新手舰队怎么搭配.
        for (int i = 1; i <= 15; i++) {
            JSONObject post = new JSONObject(true);
            post.put("moduleId", "1");
            post.put("uid", "1");
            post.put("title", "舰队心得" + i);
            post.put("content", "<p>正文</p>");
            // A distinct publish time for each post gives the list a fixed order.
            post.put("publishTime", 1600000000000L + i);
            server.store().add("communityPosts", post);
        }
        CommunitySearchActivity search = searchTheCommunityFromTheChatTab("舰队");
        // The first page ends at 15 rows of the 16 matching posts.
        waitUntil(() -> search.postList.size() == 15);
        // a new word typed but not searched: the rows found stay, and the list reaches its end
        ((EditText) search.findViewById(R.id.et_search)).setText("周末");
        // The pause lets any suggestion for the new word come in before the next page is asked
        // for.
        pause();
        // onLoadMore is called directly, as the list does when its end is reached.
        search.onLoadMore(search.findViewById(R.id.recyclerview));
        // The next page adds the 16th post, so the list ends at all the posts that match.
        waitUntil(() -> search.postList.size() == 16);
        // Every row must still be a post whose title holds 舰队, not a result for 周末.
        assertTrue(search.postList.stream().allMatch(post -> post.title.contains("舰队")));
    }

    /**
     * A found post deleted by its author takes the search back to its no-results text.
     */
    @Test
    public void aPostFoundAndDeletedByItsAuthorLeavesTheSearchSayingNoneAreFound() {
        // Logged in as the post's author, so the post screen offers the delete.
        AppTestSupport.login("13800000001", "123456");
        CommunitySearchActivity search = searchTheCommunityFromTheChatTab("舰队");
        View results = search.findViewById(R.id.recyclerview);
        // The found post is clicked by its title, taken from the row's text.
        click(results, waitForText(results, "新手舰队怎么搭配").getText().toString());
        PostDetailActivity post = next(PostDetailActivity.class);
        // 暂无帖子 showing means the post screen has loaded.
        waitForText(post.getWindow().getDecorView(), "暂无帖子");
        // On this screen the toolbar_search view opens a popup holding rl_delete.
        click(post.getWindow().getDecorView(), "toolbar_search");
        click(AppTestSupport.popupWith(R.id.rl_delete), "rl_delete");
        // The delete happens only after tv_dialog_confirm.
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // The post screen finishing shows the delete went through.
        waitUntil(post::isFinishing);
        AppTestSupport.settle();
        // Back on the search, the no-results text must be shown, not merely present.
        assertTrue(AppTestSupport.findText(search.getWindow().getDecorView(), "没有搜索结果，请更换关键字").isShown());
    }

    /**
     * The games tab's search bar cycles hot words, has no working back arrow, and opens a search
     * that suggests and finds games.
     */
    @Test
    public void searchFromTheGamesTabSuggestsAndFindsGames() {
        // The game search is reached from the games tab's own bar.
        HomeActivity home = AppTestSupport.startApp();
        feed(home);
        // the tab's search bar shows the hot words in turn, each for ten seconds
        TextView hint = (TextView) ((View) AppTestSupport.find(home.getWindow().getDecorView(), "search_bar")
                .getParent()).findViewById(R.id.tv_search_hint);
        // The first hot word 星海远征 shows in the bar's hint.
        waitUntil(() -> "星海远征".equals(hint.getText().toString()));
        // the bar shows no back arrow here, and two taps left of it do not close the app
        View noBack = ((View) hint.getParent().getParent()).findViewById(R.id.rl_toolbar_back_layout);
        AppTestSupport.tap(noBack);
        // The two taps are a second apart, so the app does not drop the second one as too soon.
        pause();
        AppTestSupport.tap(noBack);
        // The two taps must not finish the home screen.
        assertFalse(home.isFinishing());
        // Ten seconds on the main looper bring the hint to the next hot word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds the hint reads the second hot word, 消消乐.
        assertEquals("消消乐", hint.getText().toString());
        // A tap on the hint opens the game search.
        AppTestSupport.tap(hint);
        GameSearchActivity search = next(GameSearchActivity.class);
        // The hot games list must show 方块消消乐.
        waitUntil(() -> hasText(search.findViewById(R.id.hot_recyclerview), "方块消消乐") != null);
        ((EditText) search.findViewById(R.id.et_search)).setText("星");
        // The suggestions list shown while typing.
        View words = search.findViewById(R.id.word_recyclerview);
        TextView word = waitForText(words, "星海远征");
        // The pause lets all suggestion replies come in before the click, so none covers the
        // search's results.
        pause();
        click(word, "星海远征");
        View results = search.findViewById(R.id.recyclerview);
        // Both conditions are needed: the results list must show and hold 星海远征.
        waitUntil(() -> results.isShown() && hasText(results, "星海远征") != null);
        assertNull(hasText(results, "江湖小镇"));
        // the row shows the game's tags
        assertTrue(hasText(results, "角色扮演").isShown());
    }

    /**
     * A game search is kept in the history, and clicking the history word searches again.
     */
    @Test
    public void aGameSearchIsKeptInTheHistoryAndRunsAgainFromIt() {
        HomeActivity home = AppTestSupport.startApp();
        feed(home);
        // search_bar on the home screen opens the game search.
        click(home.getWindow().getDecorView(), "search_bar");
        GameSearchActivity search = next(GameSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText("江湖");
        pause();
        click(search.getWindow().getDecorView(), "toolbar_search");
        View results = search.findViewById(R.id.recyclerview);
        waitUntil(() -> results.isShown() && hasText(results, "江湖小镇") != null);

        // Back from the results hides them and empties the box instead of closing the screen.
        search.onBackPressed();
        // Both conditions are checked at once: results hidden and an empty box.
        assertTrue(!results.isShown() && box.getText().length() == 0);
        // The pause lets the next click through.
        pause();
        // The history word 江湖 is clicked in wll_history_word, which puts it back in the box and
        // searches.
        click(search.findViewById(R.id.wll_history_word), "江湖");
        assertEquals("江湖", box.getText().toString());
        waitUntil(() -> results.isShown() && hasText(results, "江湖小镇") != null);
        // Only games matching 江湖 are found, so 星海远征 is not listed.
        assertNull(hasText(results, "星海远征"));
    }

    /**
     * The search screen suggests words, keeps a history that can be cleared, and shows hot games
     * that open their pages.
     */
    @Test
    public void theSearchSuggestsWordsKeepsAHistoryAndShowsHotGames() {
        // The search screen reached through the category entry and the page of all tags.
        SearchActivity search = openSearch();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        View results = search.findViewById(R.id.recyclerview);
        // a word suggested as one types is searched
        box.setText("星");
        // A suggestion appears while the box holds only 星.
        TextView word = waitForText(search.findViewById(R.id.word_recyclerview), "星海远征");
        // The pause lets suggestion replies come in before the suggested word is clicked.
        pause();
        click(word, "星海远征");
        waitUntil(() -> results.isShown() && hasText(results, "星海远征") != null);
        assertNull(hasText(results, "江湖小镇"));

        // it is kept in the history, which searches it again
        search.onBackPressed();
        // Back from the results empties the box.
        assertEquals(0, box.getText().length());
        // The pause lets the history click through.
        pause();
        click(search.findViewById(R.id.wll_history_word), "星海远征");
        assertEquals("星海远征", box.getText().toString());
        waitUntil(() -> results.isShown() && hasText(results, "星海远征") != null);
        // Back again, so the history section shows for the clean-up.
        search.onBackPressed();
        // ll_clean_up asks before clearing the history; tv_dialog_confirm confirms.
        click(search.getWindow().getDecorView(), "ll_clean_up");
        AppTestSupport.clickInDialog("tv_dialog_confirm");
        // The history section hides once the history is cleared.
        assertTrue(!search.findViewById(R.id.ll_history_search).isShown());

        // a hot game opens its page
        pause();
        // A hot game must open its own page, showing 方块消消乐's description.
        click(waitForText(search.findViewById(R.id.hot_recyclerview), "方块消消乐"), "方块消消乐");
        waitForText(next(GameDetailActivityNew.class).getWindow().getDecorView(), "单机消除游戏，无需联网。");
    }
}
