/*
 * Logs a user in, opens the record screen straight from an intent that carries the packet id, then
 * refreshes it by hand and waits for the server's ranking to take the list's place.
 */
package com.drararia.sy233.home.chatandmsg;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * A red packet's record (a screen that nothing in the app starts): its blank rows are filled with
 * the group's ranking on refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPointsTest {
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
    public void aRedPacketRecordFillsItsBlankRowsOnRefresh() {
        AppTestSupport.login("13800000002", "654321");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RedPackageDetailActivity.class)
                .putExtra(RedPackageDetailActivity.EXTRA_DATA, "10001");
        RedPackageDetailActivity activity = Robolectric.buildActivity(RedPackageDetailActivity.class, open).setup().get();
        // There are five rows before the refresh, so the later count of 3 shows that the list was
        // replaced, not added to.
        assertEquals(5, activity.itemList.size());
        ((SwipeRefreshLayout) activity.findViewById(R.id.swipelayout)).setRefreshing(true);
        // The swipe layout is first put in the refreshing state a pull leaves it in, and then
        // refreshData is called directly instead of dragging.
        activity.refreshData();
        waitUntil(() -> activity.itemList.size() == 3);
        assertEquals("小鱼", activity.itemList.get(0).nickName);
        assertEquals(620, activity.itemList.get(0).score);
    }
}
