package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import popup.PostSortPopup;
import server.AppServer;

/**
 * Job 2: from the recommended sections to a section's page (its moderators, follow, posts sorted
 * by the newest reply) and to the followed sections, where it is unfollowed again.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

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
    public void aSectionIsFoundFollowedSortedAndUnfollowed() throws Exception {
        CommunityTestSupport.login("13800000002", "654321");
        server.store().add("communityPosts", new JSONObject(true).fluentPut("moduleId", "3").fluentPut("uid", "1")
                .fluentPut("title", "新人报到").fluentPut("content", "<p>大家好</p>").fluentPut("property", 0)
                .fluentPut("publishTime", 1600000250000L));

        ModuleRecommendActivity recommended = Robolectric.buildActivity(ModuleRecommendActivity.class).setup().get();
        View page = recommended.getWindow().getDecorView();
        CommunityTestSupport.waitForText(page, "游戏专区");
        ((View) CommunityTestSupport.waitForText(page, "灌水闲聊").getParent()).performClick();
        ModuleDetailActivity section = (ModuleDetailActivity) start(recommended);
        View sectionPage = section.getWindow().getDecorView();
        RecyclerView posts = section.findViewById(R.id.recyclerview);
        CommunityTestSupport.waitForText(sectionPage, "新人报到");
        assertEquals("新人报到", titleAt(posts, 1));

        // its moderators
        section.findViewById(R.id.cl_moderator).performClick();
        Activity moderators = start(section);
        CommunityTestSupport.waitForText(moderators.getWindow().getDecorView(), "官方小编");

        // follow
        CommunityTestSupport.findText(sectionPage, "关注").performClick();
        final Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("uid", "2");
        follow.put("targetId", "3");
        CommunityTestSupport.waitUntil(() -> !server.store().where("moduleFollows", follow).isEmpty());
        CommunityTestSupport.waitForText(sectionPage, "已关注");

        // sorted by the newest reply, the older post that was just answered comes first
        server.store().add("postComments", new JSONObject(true).fluentPut("postId", "3").fluentPut("moduleId", "3")
                .fluentPut("uid", "1").fluentPut("content", "周末打游戏").fluentPut("floor", 1)
                .fluentPut("publishTime", System.currentTimeMillis()));
        ((View) section.findViewById(R.id.tv_post_sort)).performClick();
        PostSortPopup sort = (PostSortPopup) field(section, "sortPopup");
        sort.findView(R.id.rl_sort_2).performClick();
        CommunityTestSupport.waitUntil(() -> titleAt(posts, 1).endsWith("周末大家都玩什么"));

        MyFollowModuleActivity followed = Robolectric.buildActivity(MyFollowModuleActivity.class).setup().get();
        View followedPage = followed.getWindow().getDecorView();
        CommunityTestSupport.waitForText(followedPage, "灌水闲聊");
        CommunityTestSupport.findText(followedPage, "取消关注").performClick();
        CommunityTestSupport.waitForText(followedPage, "暂无关注的版块");
        assertTrue(server.store().where("moduleFollows", Collections.singletonMap("uid", "2")).isEmpty());
    }

    /** Starts the screen that the given one asked for. */
    @SuppressWarnings("unchecked")
    private static Activity start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tv_community_title)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
