/*
 * Drives the recommended-sections and followed-sections screens against a fresh local test server,
 * as a logged-in user whose uid is "2". The test first seeds one followed section for that user,
 * then opens the recommended list and taps a section to open its page. It then opens the followed
 * list and unfollows the seeded section, checking both the empty-state text and the server's
 * store. Finally it follows and unfollows the opened section from its own page. The followed list
 * is pulled to refresh after each of these steps, because the list only reloads on a pull.
 */
package com.drararia.sy233.home.community;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Job 2's lists of sections: the recommended sections (reached only from the community tab's
 * square, which HomeActivity leaves out of its tabs) open a section, and the followed sections
 * (reached from there too) unfollow one.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test works on its own store.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRecommendedSectionsOpenOneAndTheFollowedOnesUnfollow() {
        // The seeded follow and the later store checks all use uid "2", so the unfollow must run
        // as that user.
        AppTestSupport.login("13800000002", "654321");
        // Seeds one follow of section "3", which the followed page shows as "灌水闲聊", the row
        // unfollowed below.
        server.store().add("moduleFollows", new JSONObject(true).fluentPut("uid", "2").fluentPut("targetId", "3")
                .fluentPut("createTime", System.currentTimeMillis()));

        ModuleRecommendActivity recommended = Robolectric.buildActivity(ModuleRecommendActivity.class).setup().get();
        View page = recommended.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "游戏专区");
        AppTestSupport.click(page, "江湖小镇");
        // This section page is kept open so it can be followed and unfollowed again later in the
        // test.
        ModuleDetailActivity section = AppTestSupport.next(ModuleDetailActivity.class);
        AppTestSupport.waitForText(section.getWindow().getDecorView(), "江湖小镇");

        MyFollowModuleActivity followed = Robolectric.buildActivity(MyFollowModuleActivity.class).setup().get();
        View followedPage = followed.getWindow().getDecorView();
        AppTestSupport.waitForText(followedPage, "灌水闲聊");
        // With only one followed section, unfollowing it empties the list, so the empty-state text
        // appears and the store has no rows left for uid "2".
        AppTestSupport.click(followedPage, "取消关注");
        AppTestSupport.waitForText(followedPage, "暂无关注的版块");
        assertTrue(server.store().where("moduleFollows", Collections.singletonMap("uid", "2")).isEmpty());
        // 江湖小镇 followed from its page shows on a pull, and unfollowed there goes on the next
        View sectionPage = section.getWindow().getDecorView();
        PointsTestSupport.pause();
        AppTestSupport.click(sectionPage, "tv_follow");
        AppTestSupport.waitForText(sectionPage, "已关注");
        // The followed list does not notice a follow made on another page; only this pull reloads
        // it.
        AppTestSupport.pull(followed.findViewById(R.id.swipelayout));
        AppTestSupport.waitForText(followedPage, "江湖小镇");
        PointsTestSupport.pause();
        AppTestSupport.click(sectionPage, "tv_follow");
        // Waits on the store rather than the screen, so the unfollow has reached the server before
        // the next pull reloads the list.
        AppTestSupport.waitUntil(() -> server.store().where("moduleFollows", Collections.singletonMap("uid", "2")).isEmpty());
        AppTestSupport.pull(followed.findViewById(R.id.swipelayout));
        // Lets the pull's reload finish, since a check that text is absent would pass too early if
        // run before the reload.
        AppTestSupport.settle();
        assertNull(AppTestSupport.hasText(followedPage, "江湖小镇"));
    }
}
