package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Job 1: the community tab, which HomeActivity leaves out of its tabs (no start path reaches it,
 * its video page or the video pager), shown here as a tab page would be. Its video page shows the
 * video posts (one opens in the video pager); its square shows the posts newest first, a page at
 * a time, and a refresh brings a new post to the top.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagerFragmentTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        DanmakuManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).stopDanmaku();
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
        CommunityPagerFragment tab = CommunityPagerFragment.newInstance(2, "社区");
        AppTestSupport.host(tab);
        tab.setUserVisibleHint(true);
        View root = tab.getView();

        // the video page comes first
        VideoListFragment videos = (VideoListFragment) tab.pagerFragments.get(0);
        AppTestSupport.waitUntil(() -> recyclerOf(videos).getAdapter().getItemCount() == 1);
        // a video opens in the vertical video pager
        AppTestSupport.waitUntil(() -> recyclerOf(videos).getChildCount() == 1);
        recyclerOf(videos).getChildAt(0).performClick();
        PostVideoPagerActivity player = AppTestSupport.next(PostVideoPagerActivity.class);
        AppTestSupport.waitForText(player.getWindow().getDecorView(), "跃迁一瞬间的录像");
        // opened again and paused before its first frame (no player yet, no position kept), then resumed
        Robolectric.buildActivity(PostVideoPagerActivity.class, player.getIntent()).create().start().resume().pause().resume();

        ViewPager pager = root.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        CommunityListFragment square = (CommunityListFragment) tab.pagerFragments.get(1);
        View list = square.getView();
        AppTestSupport.waitForText(list, "灌水第17帖");
        assertNull(AppTestSupport.findText(list, "新手舰队怎么搭配"));

        square.onLoadMore(recyclerOf(square));
        AppTestSupport.waitUntil(() -> recyclerOf(square).getAdapter().getItemCount() > 20);
        assertNotNull(AppTestSupport.scrollToText(recyclerOf(square), "新手舰队怎么搭配"));

        server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "1")
                .fluentPut("uid", "1").fluentPut("title", "刚刚发的新帖").fluentPut("content", "<p>新</p>")
                .fluentPut("property", 0).fluentPut("publishTime", System.currentTimeMillis()));
        recyclerOf(square).scrollToPosition(0);
        square.onRefresh();
        AppTestSupport.waitForText(list, "刚刚发的新帖");
        assertNotNull(AppTestSupport.findText(list, "灌水第17帖"));
        assertEquals(1, tab.pagerFragments.indexOf(square));
    }

    private static CustomRecycler recyclerOf(android.support.v4.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerview);
    }
}
