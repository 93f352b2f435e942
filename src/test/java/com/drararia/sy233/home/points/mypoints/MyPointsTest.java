package com.drararia.sy233.home.points.mypoints;

import static com.drararia.sy233.home.points.PointsTestSupport.scrollToText;
import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.account.PointsApi;
import server.AppServer;

/**
 * My points: the balance, the record of each change and the exchanged commodities with their
 * order, after an exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyPointsTest {
    private AppServer server;
    private boolean exchanged;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
        PointsTestSupport.login("13800000002", "654321");
        CallbackManager.getInstance().register(this);
    }

    @After
    public void tearDown() {
        CallbackManager.getInstance().unregister(this);
        server.stop();
    }

    @CallbackMethad(id = "exchanged")
    private void onExchanged() {
        exchanged = true;
    }

    @Test
    public void theBalanceRecordsAndOrdersFollowAnExchange() {
        PointsApi.getInstance(RuntimeEnvironment.getApplication()).exchangeCommodity(this, "c3", "", "", "exchanged", "exchanged");
        waitUntil(() -> exchanged);
        assertEquals(1, server.store().all("pointsOrders").size());

        MyPointsValueActivity mine = Robolectric.buildActivity(MyPointsValueActivity.class).setup().get();
        final TextView balance = (TextView) mine.findViewById(R.id.tv_my_points);
        waitUntil(() -> "30".equals(balance.getText().toString()));

        Intent records = new Intent(RuntimeEnvironment.getApplication(), PointsPagerActivity.class).putExtra("curPage", 0);
        PointsPagerActivity recordPage = Robolectric.buildActivity(PointsPagerActivity.class, records).setup().get();
        ViewPager recordPager = (ViewPager) recordPage.findViewById(R.id.view_pager);
        final RecyclerView changes = (RecyclerView) ((PointsPagerActivity.PointsPagerAdapter) recordPager.getAdapter())
                .pages.get(0).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(changes, "兑换：星海远征加速卡") != null);

        Intent orders = new Intent(RuntimeEnvironment.getApplication(), PointsPagerActivity.class).putExtra("curPage", 1);
        PointsPagerActivity orderPage = Robolectric.buildActivity(PointsPagerActivity.class, orders).setup().get();
        ViewPager pager = (ViewPager) orderPage.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        final View ordersPage = ((PointsPagerActivity.PointsPagerAdapter) pager.getAdapter()).pages.get(1).getView();
        final RecyclerView list = (RecyclerView) ordersPage.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "星海远征加速卡") != null);
        ((View) scrollToText(list, "星海远征加速卡").getParent()).performClick();
        Intent detail = shadowOf(orderPage).getNextStartedActivity();
        assertEquals(ExchangeOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        ExchangeOrderDetailActivity order = Robolectric.buildActivity(ExchangeOrderDetailActivity.class, detail).setup().get();
        final TextView number = (TextView) order.findViewById(R.id.tv_order_number);
        final String expected = server.store().all("pointsOrders").get(0).getString("orderNumber");
        waitUntil(() -> expected.equals(number.getText().toString()));
        assertEquals("50", ((TextView) order.findViewById(R.id.tv_points_value)).getText().toString());
    }
}
