package com.drararia.sy233.home.usercenter.userhomepage;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * Job 5: another user's page, followed and unfollowed (he is told of the follow), and a user's
 * fans.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        login("13800000002", "654321");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anotherUsersPageIsFollowedAndUnfollowed() throws Exception {
        final PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra("uid", "3")).setup().get();
        final Button follow = (Button) page.findViewById(R.id.bt_follow);
        waitFor(() -> "关注".equals(follow.getText().toString()));
        // user 1 follows him already
        waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.fans)).getText().toString()));

        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        waitFor(() -> "2".equals(((TextView) page.findViewById(R.id.fans)).getText().toString()));
        List<JSONObject> notices = server.store().where("notices", Collections.singletonMap("uid", "3"));
        assertEquals(1, notices.size());
        assertEquals("2", notices.get(0).getString("uId"));

        follow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(0, server.store().where("follows", Collections.singletonMap("uid", "2")).stream()
                .filter(f -> "3".equals(f.getString("targetId"))).count());
    }

    @Test
    public void aUsersFansAreListed() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FansFragment fans = FansFragment.newInstance(0, "", "1", "1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fans).commitNow();
        final RecyclerView list = (RecyclerView) fans.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
            if (name != null) {
                names.append(name.getText());
            }
        }
        assertEquals("阿强", names.toString());
    }
}
