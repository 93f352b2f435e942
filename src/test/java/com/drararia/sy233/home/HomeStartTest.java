package com.drararia.sy233.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.SplashActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.usercenter.setting.NewVersionActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** What the start brings up besides the tabs: the home frame, the splash ad, auto login, updates, links. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The view with this id in a window of its own (a popup), or null. */
    private static View inPopup(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * The app started again after a first start: no privacy dialog and no guide this time. (The
     * screens of the first start are still there, so a launcher intent would only bring them back.)
     */
    private SplashActivity startAgain() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void eachTabShowsItsPageFilledFromTheServer() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View screen = home.getWindow().getDecorView();
        // The tabs bring their own title bars: the home screen's own is not shown above them.
        assertTrue(!home.findViewById(R.id.toolbar_back).isShown());
        AppTestSupport.click(screen, "群聊");
        AppTestSupport.waitForText(screen, "星海远征官方群");
        AppTestSupport.click(screen, "福利");
        AppTestSupport.waitForText(screen, "蓝牙游戏手柄");
        AppTestSupport.click(screen, "交易");
        AppTestSupport.waitForText(screen, "2个账号在售");
        AppTestSupport.click(screen, "我的");
        AppTestSupport.waitForText(screen, "小鱼");
        // a swipe back turns to 交易 as its tab does
        ViewPager pager = home.findViewById(R.id.container);
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        AppTestSupport.settle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
    }

    @Test
    public void aFestivalThemeInItsPeriodDressesTheBottomMenu() {
        JSONArray icons = new JSONArray();
        JSONArray grayIcons = new JSONArray();
        for (int i = 0; i < 5; i++) {
            icons.add("http://media.example/Uploads/theme/" + i + ".png");
            grayIcons.add("http://media.example/Uploads/theme/gray" + i + ".png");
        }
        long now = System.currentTimeMillis();
        server.store().add("appThemes", new JSONObject(true).fluentPut("startDate", now - 3600000)
                .fluentPut("endDate", now + 3600000).fluentPut("menuFontColor", "#D84315")
                .fluentPut("menuFontColorGray", "#616161").fluentPut("picList", icons)
                .fluentPut("picListGray", grayIcons)
                .fluentPut("backgroundIcon", "http://media.example/Uploads/theme/menu_bg.png"));
        HomeActivity home = AppTestSupport.startApp();
        View menu = home.findViewById(R.id.bottom_navigation_bar);
        // the default menu has no background; the theme's eleventh image is the menu's background
        AppTestSupport.waitUntil(() -> menu.getBackground() != null);
        assertNotNull(PublicCache.getInstance().get("AppTheme"));
        // the shown tab's title in the theme's colour, the others in its gray
        assertEquals(android.graphics.Color.parseColor("#D84315"), AppTestSupport.findText(menu, "游戏").getCurrentTextColor());
        assertEquals(android.graphics.Color.parseColor("#616161"), AppTestSupport.findText(menu, "我的").getCurrentTextColor());

        // a theme with an image the server no longer has is not shown part-way: the default menu is
        server.store().all("appThemes").get(0).getJSONArray("picList").set(4, "http://media.example/apk/theme/4.png");
        View again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup().get()
                .findViewById(R.id.bottom_navigation_bar);
        AppTestSupport.waitUntil(() -> again.getBackground() == null && AppTestSupport.findText(again, "游戏") != null);
    }

    @Test
    public void homeFrameOpensItsGameAndCanBeClosedForGood() {
        AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.waitUntil(() -> inPopup(jiguang.chat.R.id.iv_img) != null);
        // a tap on the box itself reaches its row
        AppTestSupport.click(inPopup(R.id.ll_not_tip), "cb_not_tip");
        inPopup(jiguang.chat.R.id.iv_img).performClick();
        AppTestSupport.waitForText(AppTestSupport.next(GameDetailActivityNew.class).getWindow().getDecorView(), "星海远征");
        AppTestSupport.waitUntil(() -> !server.store().all("closedFrames").isEmpty());
        assertEquals("1", server.store().all("closedFrames").get(0).getString("topId"));

        // the next start shows no frame
        startAgain();
        // a splash ad, fetched 5 s after the home screen came, holds the start for its seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.next(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(inPopup(jiguang.chat.R.id.iv_img) == null);
    }

    @Test
    public void theNextStartShowsTheSplashAdWithItsCountdownAndSkipGoesHome() {
        AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.waitUntil(() -> PublicCache.getInstance().get("SplashAD") != null);

        SplashActivity splash = startAgain();
        TextView skip = splash.findViewById(R.id.tv_skip);
        // the countdown starts at the ad's 3 seconds (its first tick may already read 2)
        AppTestSupport.waitUntil(() -> skip.isShown() && skip.getText().toString().matches("[23]"));
        int left = Integer.parseInt(skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(left - 1), skip.getText().toString());
        skip.performClick();
        assertNotNull(AppTestSupport.next(HomeActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theNextStartLogsTheUserInAgain() {
        AppTestSupport.login("13800000001", "123456");
        AppTestSupport.startApp();
        String token = (String) PublicCache.getInstance().get("token");
        int sessions = server.store().all("sessions").size();
        startAgain();
        AppTestSupport.waitUntil(() -> server.store().all("sessions").size() > sessions);
        AppTestSupport.waitUntil(() -> !token.equals(PublicCache.getInstance().get("token")));
        assertNotEquals(token, PublicCache.getInstance().get("token"));
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdatePrompt() {
        server.store().add("appVersions", new JSONObject().fluentPut("id", "2").fluentPut("platform", "2")
                .fluentPut("versionCode", 99).fluentPut("versionNo", "9.9.0").fluentPut("versionDesc", "新功能")
                .fluentPut("forceUpdate", false).fluentPut("downloadUrl", "http://cdn.example/apk/gamecenter-9.9.0.apk"));
        AppTestSupport.startApp();
        NewVersionActivity prompt = AppTestSupport.next(NewVersionActivity.class);
        AppTestSupport.waitForText(prompt.getWindow().getDecorView(), "新功能");
        assertTrue(!prompt.findViewById(R.id.toolbar_back).isShown());
    }

    @Test
    public void aSharedPostLinkOpensThePost() {
        AppTestSupport.startApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/share?mainId=1&remarkId=2&type=2"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // the link resolves to the app's home screen
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals("com.drararia.sy233.home.community.PostDetailActivity", post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("postId"));
        assertEquals("2", post.getStringExtra("moduleId"));
    }
}
