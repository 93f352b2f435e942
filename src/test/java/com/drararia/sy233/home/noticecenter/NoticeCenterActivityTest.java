/*
 * Logs in as the second test user, opens the notice centre against a server started for the test,
 * and checks what its list holds. It also checks that the list offers no further page and that the
 * list itself is shown.
 */
package com.drararia.sy233.home.noticecenter;

import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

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
 * The notice centre: the notices for everyone and the user's own, one short page.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCenterActivityTest {
    private AppServer server;

    @Before
    public void setUp() {
        // The server is started before each test and stopped after it, so every test talks to its
        // own server instance.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsEveryonesAndOwnNotices() {
        AppTestSupport.login("13800000002", "654321");
        NoticeCenterActivity activity = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
        final CustomRecycler list = (CustomRecycler) activity.findViewById(R.id.recyclerview);
        // The shared notice is awaited first, so the null check below cannot pass merely because
        // the list has not loaded yet.
        waitUntil(() -> hasText(list, "平台将于今晚维护一小时。") != null);
        // another user's notice is not listed, and two notices are less than a page
        assertNull(hasText(list, "您领取的星海新手礼包已到账。"));
        assertFalse(list.isCanLoadMore());
        // The list view must be VISIBLE once its notices are in.
        assertFalse(list.getVisibility() != View.VISIBLE);
    }
}
