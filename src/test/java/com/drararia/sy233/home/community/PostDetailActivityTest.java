package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;

import popup.BottomCommentPopup;
import server.AppServer;

/**
 * Job 3: a post's page shows its floors; the reader likes it and writes a floor, which the stand-in
 * keeps and the list shows at its top; a floor opens with its replies and is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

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
    public void aReaderSeesTheFloorsLikesThePostAndWritesAFloor() throws Exception {
        CommunityTestSupport.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("postId", "1").putExtra("moduleId", "1");
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();

        CommunityTestSupport.waitForText(page, "期待新星域！");
        assertNotNull(CommunityTestSupport.findText(page, "1楼"));
        assertEquals("3", ((android.widget.TextView) activity.findViewById(R.id.tv_follow_count)).getText().toString());

        activity.findViewById(R.id.ll_like_layout).performClick();
        final Map<String, Object> like = new LinkedHashMap<>();
        like.put("uid", "1");
        like.put("targetId", "1");
        CommunityTestSupport.waitUntil(() -> !server.store().where("postLikes", like).isEmpty());
        CommunityTestSupport.waitForText(page, "赞 2");

        activity.findViewById(R.id.tv_comment).performClick();
        BottomCommentPopup popup = (BottomCommentPopup) field(activity, "commentDialog");
        ((EditText) popup.findView(R.id.et_input)).setText("第三个楼层");
        popup.findView(R.id.tv_commit).performClick();
        CommunityTestSupport.waitForText(page, "第三个楼层");
        JSONObject floor = server.store().find("postComments", "content", "第三个楼层");
        assertEquals("1", floor.getString("uid"));
        assertEquals(3, floor.getIntValue("floor"));
        assertEquals("4", ((android.widget.TextView) activity.findViewById(R.id.tv_follow_count)).getText().toString());
        assertTrue(server.store().where("postComments", Collections.singletonMap("postId", "1")).size() == 3);

        // floor 1 and its replies, answered in turn
        View floorOne = CommunityTestSupport.findText(page, "1楼");
        while (!(floorOne.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            floorOne = (View) floorOne.getParent();
        }
        floorOne.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        PostCommentDetailActivity floor1 = Robolectric.buildActivity(PostCommentDetailActivity.class, next).setup().get();
        View floorPage = floor1.getWindow().getDecorView();
        CommunityTestSupport.waitForText(floorPage, "1楼跟帖");
        CommunityTestSupport.waitForText(floorPage, "期待新星域！");
        floor1.findViewById(R.id.tv_comment).performClick();
        BottomCommentPopup replyPopup = (BottomCommentPopup) field(floor1, "replyDialog");
        ((EditText) replyPopup.findView(R.id.et_input)).setText("一起等");
        replyPopup.findView(R.id.tv_commit).performClick();
        CommunityTestSupport.waitForText(floorPage, "一起等");
        JSONObject reply = server.store().find("commentReplies", "content", "一起等");
        assertEquals("1", reply.getString("commentId"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
