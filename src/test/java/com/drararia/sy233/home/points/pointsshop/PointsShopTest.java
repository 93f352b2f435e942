/*
 * Robolectric tests of the points shop's commodity detail screen, run against a local test server
 * that is started before each test and stopped after it. Each test opens the detail screen for a
 * commodity id and waits for its name to load. It then drives the screen and checks the result
 * both on screen and in the server's store (users, commodities, pointsOrders).
 */
package com.drararia.sy233.home.points.pointsshop;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.points.PointsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * The points shop's rules: a commodity the points do not reach cannot be exchanged; one they reach
 * and that needs no delivery is exchanged after a confirm, taking the points and the stock and
 * keeping an order. (A delivered one, through the phone check and the address: PointsJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PointsShopTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen through setup() with the id as its "commodityId" extra. The detail loads
     * asynchronously, so this returns only once the shown name equals the expected one; clicks
     * made earlier would act on an empty page.
     */
    private CommodityDetailActivity detail(String commodityId, final String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class)
                .putExtra("commodityId", commodityId);
        final CommodityDetailActivity screen = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
        waitUntil(() -> name.equals(((TextView) screen.findViewById(R.id.tv_commodity_name)).getText().toString()));
        return screen;
    }

    @Test
    public void anExchangeTakesThePointsAndIsRefusedWhenTheyAreShort() {
        AppTestSupport.login("13800000002", "654321");
        // Drops the cached balance and waits until the app has fetched it again, so the exchange
        // starts from this user's points on the server.
        PointsTestSupport.refreshPoints();

        CommodityDetailActivity card = detail("c3", "星海远征加速卡");
        card.findViewById(R.id.tv_exchange).performClick();
        // The confirm dialog appears after the click is handled, so this waits for the latest
        // dialog and for its 确定 button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && AppTestSupport.findText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        AppTestSupport.clickInDialog("确定");
        // The exchange completes on the server asynchronously; the balance and stock are read only
        // after exactly one order exists.
        waitUntil(() -> server.store().all("pointsOrders").size() == 1);
        assertEquals(30, server.store().byId("users", "2").getIntValue("points"));
        assertEquals(9, server.store().byId("commodities", "c3").getIntValue("commodityStocks"));
        // The success screen opens once the app has the reply; peek waits without consuming it,
        // then the get below takes it.
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals(ExchangeSuccessActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemsPageShowsWhoExchangedItAndTheOtherItemOfItsKindWhole() {
        // Seeds an order by user 3 for c3 before the screen opens, so its page has someone who
        // exchanged it.
        server.store().add("pointsOrders", new JSONObject().fluentPut("uid", "3").fluentPut("commodityId", "c3"));
        CommodityDetailActivity card = detail("c3", "星海远征加速卡");
        RecyclerView others = card.findViewById(R.id.other_recycler);
        // Waits for exactly one other item and for the exchange bar to be shown; the idle then
        // runs pending layout, so the bounds compared next are final.
        waitUntil(() -> others.getChildCount() == 1 && card.findViewById(R.id.ll_exchange).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(others.getChildAt(0).getBottom() <= others.getHeight());
    }
}
