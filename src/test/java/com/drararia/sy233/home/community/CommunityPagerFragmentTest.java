package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/**
 * Job 1: the community tab. Its video page shows the video posts (one opens in the video pager);
 * its square shows the posts newest first, a page at a time, and a refresh brings a new post to
 * the top.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagerFragmentTest {

    /** Stands in for the home screen that holds the community tab. */
    public static class Host extends AppCompatActivity {
    }

    private AppServer server;

    @Before
    public void setUp() {
        server = CommunityTestSupport.startServer();
        CommunityTestSupport.bindDownloadService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSquareListsPostsPageByPageAndRefreshes() {
        // 17 more posts in the square's section: 21 in all, two pages of 15
        for (int i = 1; i <= 17; i++) {
            server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "3")
                    .fluentPut("uid", "2").fluentPut("title", "灌水第" + i + "帖").fluentPut("content", "<p>" + i + "</p>")
                    .fluentPut("property", 0).fluentPut("publishTime", 1600001000000L + i));
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CommunityPagerFragment tab = CommunityPagerFragment.newInstance(2, "社区");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        View root = tab.getView();

        // the video page comes first
        VideoListFragment videos = (VideoListFragment) tab.pagerFragments.get(0);
        CommunityTestSupport.waitUntil(() -> recyclerOf(videos).getAdapter().getItemCount() == 1);
        // a video opens in the vertical video pager
        CommunityTestSupport.waitUntil(() -> recyclerOf(videos).getChildCount() == 1);
        recyclerOf(videos).getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        ActivityController<PostVideoPagerActivity> player = Robolectric.buildActivity(PostVideoPagerActivity.class, open).setup();
        CommunityTestSupport.waitForText(player.get().getWindow().getDecorView(), "跃迁一瞬间的录像");
        player.pause();

        ViewPager pager = root.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        CommunityListFragment square = (CommunityListFragment) tab.pagerFragments.get(1);
        View list = square.getView();
        CommunityTestSupport.waitForText(list, "灌水第17帖");
        assertNull(CommunityTestSupport.findText(list, "新手舰队怎么搭配"));

        square.onLoadMore(recyclerOf(square));
        CommunityTestSupport.waitUntil(() -> recyclerOf(square).getAdapter().getItemCount() > 20);
        CommunityTestSupport.scrollToText(recyclerOf(square), "新手舰队怎么搭配");

        server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                .fluentPut("uid", "1").fluentPut("title", "刚刚发的新帖").fluentPut("content", "<p>新</p>")
                .fluentPut("property", 0).fluentPut("publishTime", System.currentTimeMillis()));
        recyclerOf(square).scrollToPosition(0);
        square.onRefresh();
        CommunityTestSupport.waitForText(list, "刚刚发的新帖");
        assertNotNull(CommunityTestSupport.findText(list, "灌水第17帖"));
        assertEquals(1, tab.pagerFragments.indexOf(square));
    }

    private static CustomRecycler recyclerOf(android.support.v4.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerview);
    }
}
