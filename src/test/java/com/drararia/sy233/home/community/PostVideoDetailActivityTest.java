package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.model.PostModel;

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

import server.AppServer;

/**
 * The video post page: playing it feeds its floors to the danmaku (and the floor list) page by
 * page, and a tap on the like button likes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PostVideoDetailActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = CommunityTestSupport.startServer();
        CommunityTestSupport.bindDownloadService();
    }

    @After
    public void tearDown() {
        DanmakuManager.getInstance(RuntimeEnvironment.getApplication()).stopDanmaku();
        server.stop();
    }

    @Test
    public void playingTheVideoLoadsItsFloorsForTheDanmakuAndALikeIsKept() throws Exception {
        for (int i = 1; i <= 20; i++) {
            server.store().add("postComments", new JSONObject(true).fluentPut("postId", "4").fluentPut("moduleId", "1")
                    .fluentPut("uid", "2").fluentPut("content", "弹幕" + i).fluentPut("floor", i)
                    .fluentPut("publishTime", 1600000400000L + i));
        }
        CommunityTestSupport.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostVideoDetailActivity.class)
                .putExtra("postId", "4").putExtra("moduleId", "1");
        ActivityController<PostVideoDetailActivity> controller =
                Robolectric.buildActivity(PostVideoDetailActivity.class, intent).setup();
        PostVideoDetailActivity activity = controller.get();
        View page = activity.getWindow().getDecorView();
        CommunityTestSupport.waitForText(page, "跃迁一瞬间的录像");

        // newest floors first, 15 a page, both for the danmaku and for the list
        final PostModel post = activity.onDragStart();
        CommunityTestSupport.waitUntil(() -> post.danmakuCommentList.size() >= 15);
        assertEquals("弹幕20", post.danmakuCommentList.get(0).content);
        assertEquals("20条评论", ((TextView) activity.findViewById(R.id.tv_follow_count)).getText().toString());

        activity.findViewById(R.id.tv_like).performClick();
        final Map<String, Object> like = new LinkedHashMap<>();
        like.put("uid", "1");
        like.put("targetId", "4");
        CommunityTestSupport.waitUntil(() -> !server.store().where("postLikes", like).isEmpty());
        CommunityTestSupport.waitForText(page, " 1");
        assertTrue(post.isLikePost);

        controller.pause();
    }
}
