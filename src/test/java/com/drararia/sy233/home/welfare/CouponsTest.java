/*
 * Tests the coupon centre and coupon detail against a fresh local AppServer. One test logs in as
 * two users in turn. It checks that a coupon with a single unit in stock is received once and then
 * refused. It opens a detail that is given only an id, and checks that a game's own coupon list
 * shows the coupon as received. Pages get their input through PublicCache entries that must be put
 * before the activity is built.
 */
package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.game.SingleGameCouponListActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.model.CouponModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Coupons: the coupon centre receives a coupon once per user while its stock lasts, and a coupon's
 * detail shows its terms.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private AppServer server;

    @Before
    public void setUp() {
        // setUp does not log in, because the test itself switches between users.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The receive button of the coupon named so in the centre's list. */
    private static TextView receiveButton(final RecyclerView list, String couponName) {
        // waitUntil does not return the view it found, so the lookup is repeated once the name
        // appears.
        waitUntil(() -> scrollToText(list, couponName) != null);
        View row = scrollToText(list, couponName);
        // The name's view sits inside the row, so the loop climbs the parents until it reaches a
        // view that holds the receive button.
        while (row.findViewById(R.id.tv_receive) == null) {
            row = (View) row.getParent();
        }
        return (TextView) row.findViewById(R.id.tv_receive);
    }

    @Test
    public void aCouponIsReceivedOncePerUserWhileItsStockLasts() {
        AppTestSupport.login("13800000001", "123456");
        CouponCenterActivity centre = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) centre.findViewById(R.id.recyclerview);
        receiveButton(list, "江湖小镇3元代金券").performClick();
        // The count is checked before the label because the label updates only after the server
        // has stored the record.
        waitUntil(() -> server.store().all("couponRecords").size() == 1);
        waitUntil(() -> "已领取".equals(receiveButton(list, "江湖小镇3元代金券").getText().toString()));

        // its one coupon is gone for the next user
        AppTestSupport.login("13800000002", "654321");
        CouponCenterActivity other = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        RecyclerView otherList = (RecyclerView) other.findViewById(R.id.recyclerview);
        receiveButton(otherList, "江湖小镇3元代金券").performClick();
        // The second user's request is refused, and the record count stays at 1.
        waitUntil(() -> "优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().all("couponRecords").size());

        // opened with the coupon's id alone, the detail fetches the rest
        CouponModel byId = new CouponModel();
        byId.couponId = "cp1";
        // The detail reads its coupon from PublicCache under EXTRA_COUPON_INFO when it is created,
        // so the entry must be there before the activity is built.
        PublicCache.getInstance().put(DiscountCouponDetailActivity.EXTRA_COUPON_INFO, byId);
        DiscountCouponDetailActivity detail = Robolectric.buildActivity(DiscountCouponDetailActivity.class).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.tv_coupon_name);
        waitUntil(() -> "星海远征5元代金券".equals(name.getText().toString()));
        assertNotNull(AppTestSupport.findText(detail.findViewById(android.R.id.content), "星海远征"));

        // a game's own coupons show it received by the user who has it
        AppTestSupport.login("13800000001", "123456");
        GameInfo jianghu = new GameInfo();
        jianghu.gameId = "102";
        // Only gameId is set; the list page loads that game's coupons through the entry it reads
        // from PublicCache.
        PublicCache.getInstance().put(SingleGameCouponListActivity.PAGE_CACHE_KEY, jianghu);
        SingleGameCouponListActivity single = Robolectric.buildActivity(SingleGameCouponListActivity.class).setup().get();
        final RecyclerView singleList = (RecyclerView) single.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(singleList, "江湖小镇3元代金券") != null);
        // Back as user 1, the coupon this user received earlier in the test shows as received on
        // the game's list.
        assertEquals("已领取", receiveButton(singleList, "江湖小镇3元代金券").getText().toString());
    }
}
