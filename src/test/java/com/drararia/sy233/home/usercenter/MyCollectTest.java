package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Job 6: the articles the user collected, all picked in the edit mode and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "1"));
        server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "2"));
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectedArticlesArePickedAndDeleted() throws Exception {
        MyCollectActivity collects = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // the articles' tab
        ((ViewPager) collects.findViewById(R.id.view_pager)).setCurrentItem(1);
        MyCollectFragment articles = null;
        for (Fragment fragment : collects.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyCollectFragment) {
                articles = (MyCollectFragment) fragment;
            }
        }
        final MyCollectFragment list = articles;
        waitFor(() -> list.getItemCount() == 2);

        // the title bar's button turns the edit mode on
        list.showEditMode();
        View root = list.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_delete).getVisibility());
        root.findViewById(R.id.ll_all_select).performClick();
        root.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> server.store().where("informCollections", Collections.singletonMap("uid", "1")).isEmpty());
        waitFor(() -> list.getItemCount() == 0);
    }
}
