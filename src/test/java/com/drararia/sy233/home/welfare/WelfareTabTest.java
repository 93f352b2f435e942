package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.home.points.PointsTestSupport.scrollToText;
import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The welfare tab: the latest gift takes, the games with gifts and the coupons, one of which is
 * received from the tab and then shows as received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelfareTabTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
        // 阿强 took a code of the star sea gift a moment ago
        JSONObject code = server.store().find("giftCodes", "code", "XH-9C5V-1W8Z");
        code.put("uid", "2");
        code.put("takeTime", System.currentTimeMillis());
        PointsTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTabShowsGiftsRecordsAndCouponsAndReceivesACoupon() {
        WelfareFragment fragment = WelfareFragment.newInstance(0, "");
        PointsTestSupport.hostInApp(fragment);
        fragment.setUserVisibleHint(true);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "热门礼包") != null);
        assertNotNull(scrollToText(list, "星海远征"));
        assertNotNull(scrollToText(list, "阿强"));

        TextView coupon = scrollToText(list, "星海远征5元代金券");
        assertNotNull(coupon);
        final TextView receive = (TextView) ((android.view.View) coupon.getParent().getParent().getParent())
                .findViewById(R.id.tv_receive);
        assertEquals("领取", receive.getText().toString());
        receive.performClick();
        waitUntil(() -> server.store().all("couponRecords").size() == 1);
        assertEquals("cp1", server.store().all("couponRecords").get(0).getString("couponId"));
        waitUntil(() -> scrollToText(list, "已领取") != null);
    }
}
