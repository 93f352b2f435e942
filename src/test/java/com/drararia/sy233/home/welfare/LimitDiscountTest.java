package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.AppTestSupport.waitUntil;

import com.drararia.sy233.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Limited discounts' rule: when no event runs, the page says so. (The running event with its end
 * time and games, from the home feed: WelfareJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LimitDiscountTest {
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
    public void withNoEventRunningThePageSaysSo() {
        server.store().all("discountEvents").get(0).put("endDate", System.currentTimeMillis() - 1000);
        LimitDiscountActivity page = Robolectric.buildActivity(LimitDiscountActivity.class).setup().get();
        waitUntil(() -> AppTestSupport.findText(page.findViewById(android.R.id.content), "暂无限时折扣活动") != null);
    }
}
