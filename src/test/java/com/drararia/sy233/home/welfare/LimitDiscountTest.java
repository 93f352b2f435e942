package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.home.points.PointsTestSupport.scrollToText;
import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * Limited discounts: the event with the time left until it ends, and the discounted games; when
 * no event runs, the page says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LimitDiscountTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theEventShowsItsEndTimeAndItsGames() {
        LimitDiscountActivity page = Robolectric.buildActivity(LimitDiscountActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "限时折扣，低至3.8折") != null);
        assertNotNull(scrollToText(list, "星海远征"));
        assertNotNull(scrollToText(list, "方块消消乐"));
        final TextView time = (TextView) list.findViewById(R.id.tv_event_time);
        waitUntil(() -> time.getText().toString().startsWith("距离活动结束："));

        // the event is over: nothing is on sale
        server.store().all("discountEvents").get(0).put("endDate", System.currentTimeMillis() - 1000);
        LimitDiscountActivity later = Robolectric.buildActivity(LimitDiscountActivity.class).setup().get();
        waitUntil(() -> PointsTestSupport.findText(later.findViewById(android.R.id.content), "暂无限时折扣活动") != null);
    }
}
