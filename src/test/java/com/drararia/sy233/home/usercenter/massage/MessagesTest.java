package com.drararia.sy233.home.usercenter.massage;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Job 4: the unread count of each kind of notice, the notices of a kind (which then count as
 * read), and deleting some of them. Nothing in the app starts MessageNotifyActivity (the me tab's
 * message entry opens the gifts), so the screens are started here as the code would.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unreadCountsLeadToTheNoticesWhichCanBeDeleted() {
        final MessageNotifyActivity counts = Robolectric.buildActivity(MessageNotifyActivity.class).setup().get();
        waitUntil(() -> counts.findViewById(R.id.tv_follow_count).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) counts.findViewById(R.id.tv_follow_count)).getText().toString());
        // the comment was read already
        assertEquals(View.GONE, counts.findViewById(R.id.tv_comment_count).getVisibility());

        counts.findViewById(R.id.ll_follow_me).performClick();
        Intent open = shadowOf(counts).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("titleStyle"));
        final MessageNoticeDetailActivity follows = Robolectric.buildActivity(MessageNoticeDetailActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) follows.findViewById(R.id.recyclerview);
        waitUntil(() -> server.store().byId("notices", "2").getBooleanValue("read"));
        waitUntil(() -> textsOf(list).contains("阿强 关注了你"));

        // edit: pick the notice by its box and delete
        follows.findViewById(R.id.toolbar_commit).performClick();
        assertEquals(View.VISIBLE, follows.findViewById(R.id.rl_delete).getVisibility());
        click(list, "cb_message");
        follows.findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> server.store().byId("notices", "2") == null);
        assertEquals(4, server.store().all("notices").size());
        // done: the edit bar goes away
        waitUntil(() -> follows.findViewById(R.id.rl_delete).getVisibility() == View.GONE);
        waitUntil(() -> !textsOf(list).contains("阿强 关注了你"));

        // a game's news carries no goods card (only a goods notice does)
        counts.findViewById(R.id.ll_game_dynamic).performClick();
        MessageNoticeDetailActivity news = Robolectric.buildActivity(MessageNoticeDetailActivity.class,
                shadowOf(counts).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) news.findViewById(R.id.recyclerview);
        waitUntil(() -> textsOf(rows) != null && rows.findViewById(R.id.rl_goods) != null);
        assertFalse(rows.findViewById(R.id.rl_goods).isShown());

        // the welcome notice is a plain system notice: a tap opens no page (not the 禁言 notice's)
        counts.findViewById(R.id.ll_system_notice).performClick();
        MessageNoticeDetailActivity system = Robolectric.buildActivity(MessageNoticeDetailActivity.class,
                shadowOf(counts).getNextStartedActivity()).setup().get();
        click(waitForText(system.getWindow().getDecorView(), "欢迎来到游戏中心。"), "欢迎来到游戏中心。");
        assertNull(shadowOf(system).getNextStartedActivity());
    }

    /** The texts the list shows, row by row, each row's texts joined. */
    private static String textsOf(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_user_name);
            TextView action = (TextView) row.findViewById(R.id.tv_user_opt);
            if (name != null && action != null) {
                texts.append(name.getText()).append(action.getText()).append('\n');
            }
        }
        return texts.toString();
    }
}
