package com.drararia.sy233.home.points.getpoints;

import static com.drararia.sy233.home.points.PointsTestSupport.scrollToText;
import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.points.ui.PointsPagerFragment;
import server.AppServer;

/**
 * Earning points on the points tab: the balance, the daily sign-in (the calendar moves on, the
 * balance follows) and a done task whose points are claimed once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EarnPointsTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
        PublicCache.getInstance().put("channelId", "1001");
        PointsTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingInAndClaimingATaskAddPointsToTheBalance() {
        PointsPagerFragment pager = PointsPagerFragment.newInstance(2, "");
        PointsTestSupport.hostInApp(pager);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(cn.sy233.pay.R.id.viewpager);
        viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.fragments.get(1).getView();
        final TextView myPoints = (TextView) page.findViewById(R.id.tv_my_points);
        final TextView signButton = (TextView) page.findViewById(R.id.tv_sign);
        waitUntil(() -> "500".equals(myPoints.getText().toString()) && "立即签到".equals(signButton.getText().toString()));

        signButton.performClick();
        waitUntil(() -> "已签到".equals(signButton.getText().toString()) && "505".equals(myPoints.getText().toString()));
        assertEquals("第1天签到成功", ((TextView) page.findViewById(R.id.tv_sign_day)).getText().toString());
        assertEquals("今天", ((TextView) page.findViewById(R.id.tv_day_1)).getText().toString());

        // the sign-in task is done now (pull to refresh): its points are claimed once
        ((GetPointsFragment) pager.fragments.get(1)).onRefresh();
        page.findViewById(R.id.ll_day_task).performClick();
        final RecyclerView tasks = (RecyclerView) page.findViewById(R.id.task_recycler);
        waitUntil(() -> scrollToText(tasks, "领取奖励") != null);
        TextView claim = scrollToText(tasks, "领取奖励");
        ((View) claim.getParent()).performClick();
        waitUntil(() -> server.store().byId("users", "1").getIntValue("points") == 510);
        waitUntil(() -> "510".equals(myPoints.getText().toString()));
        assertNotNull(scrollToText(tasks, "已完成"));
    }
}
