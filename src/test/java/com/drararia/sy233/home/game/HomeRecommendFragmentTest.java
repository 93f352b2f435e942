package com.drararia.sy233.home.game;

import static com.drararia.sy233.home.game.HomeTestSupport.scrollToText;
import static com.drararia.sy233.home.game.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The home feed of the games tab: the sections the server lists (banners, notices, recommended
 * games, new servers, a topic, games open for reservation) and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeRecommendFragmentTest {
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
    public void feedShowsTheServersSectionsAndRefreshes() {
        final HomeRecommendFragment fragment = HomeRecommendFragment.newInstance(0, "");
        HomeTestSupport.host(fragment);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);

        assertNotNull(scrollToText(list, "星海远征 新版本上线"));
        assertNotNull(scrollToText(list, "热门推荐"));
        assertNotNull(scrollToText(list, "星海1区"));
        assertNotNull(scrollToText(list, "新游预约"));

        final int rows = list.getAdapter().getItemCount();
        server.store().add("homeNotices", new JSONObject(true).fluentPut("type", 0).fluentPut("tag", "新游")
                .fluentPut("title", "云端赛车 开启预约").fluentPut("referId", "104"));
        fragment.onRefresh();
        waitUntil(() -> scrollToText(list, "云端赛车 开启预约") != null);
        // a refresh replaces the sections rather than adding them again (the notice is a page of
        // the notice row's flipper)
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
