package com.drararia.sy233.home.game;

import static com.drararia.sy233.home.game.HomeTestSupport.findText;
import static com.drararia.sy233.home.game.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.category.CategoryPagerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The games tab's screens: rankings, games open for reservation (reserving one), and categories
 * leading to a tag's game list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameTabScreensTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = HomeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rankingShowsTheTopThreeOverTheRestFromFour() {
        Activity activity = Robolectric.buildActivity(GameTopPagerActivity.class).setup().get();
        final View root = activity.findViewById(android.R.id.content);
        // most played first: 方块消消乐 9000, 星海远征 5400, 江湖小镇 3200, then 三国小兵 1500
        waitUntil(() -> HomeTestSupport.hasText(root, "三国小兵") != null);
        assertNotNull(HomeTestSupport.hasText(root, "方块消消乐"));
        TextView fourth = HomeTestSupport.hasText(root, "三国小兵");
        View row = (View) fourth.getParent();
        while (row.findViewById(R.id.tv_sort) == null) {
            row = (View) row.getParent();
        }
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_sort)).getText().toString());
    }

    @Test
    public void reservingAGameIsKeptForTheUser() {
        HomeTestSupport.login("player01", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGameAndFirstActivity.class)
                .putExtra("defaultPager", 2);
        Activity activity = Robolectric.buildActivity(NewGameAndFirstActivity.class, intent).setup().get();
        final View root = activity.findViewById(android.R.id.content);
        waitUntil(() -> HomeTestSupport.hasText(root, "云端赛车") != null);
        // the row's own button (the tab strip also reads 预约)
        View row = (View) HomeTestSupport.hasText(root, "云端赛车").getParent();
        while (row.findViewById(R.id.bt_download) == null) {
            row = (View) row.getParent();
        }
        TextView button = (TextView) row.findViewById(R.id.bt_download);
        assertEquals("预约", button.getText().toString());

        button.performClick();
        Map<String, Object> reservation = new LinkedHashMap<>();
        reservation.put("uid", "1");
        reservation.put("targetId", "104");
        waitUntil(() -> server.store().where("reservations", reservation).size() == 1);
        waitUntil(() -> "已预约".equals(button.getText().toString()));
    }

    @Test
    public void categoryMoreOpensTheTagsGamesWithoutMorePages() {
        Activity categories = Robolectric.buildActivity(CategoryPagerActivity.class).setup().get();
        final View root = categories.findViewById(android.R.id.content);
        waitUntil(() -> findText(root, "角色扮演") != null);
        View header = (View) findText(root, "角色扮演").getParent();
        header.findViewById(R.id.bt_more).performClick();

        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(GameListActivity.class, next).setup().get();
        final View listRoot = list.findViewById(android.R.id.content);
        waitUntil(() -> HomeTestSupport.hasText(listRoot, "江湖小镇") != null);
        assertNotNull(HomeTestSupport.hasText(listRoot, "星海远征"));
        // two games, fewer than a page: no more pages are asked for
        assertFalse(((CustomRecycler) listRoot.findViewById(R.id.recyclerview)).isCanLoadMore());
    }
}
