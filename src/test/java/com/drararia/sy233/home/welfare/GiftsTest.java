package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Gifts' rules: a gift opened by its id alone (as the latest takes open it) is fetched and claimed;
 * none is handed out once the stock is out (the claim and its copy from the welfare tab, and a second
 * claim refused, are in WelfareJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GiftDetailActivity open(GiftModel gift) {
        PublicCache.getInstance().put("GIFT", gift);
        PublicCache.getInstance().put("GIFT_GAMEINFO", new GameInfo());
        return Robolectric.buildActivity(GiftDetailActivity.class).setup().get();
    }

    @Test
    public void aGiftOpenedByItsIdIsFetchedAndRefusedOnceItsCodesAreGone() {
        GiftModel byId = new GiftModel();
        byId.giftId = "g2";
        GiftDetailActivity detail = open(byId);
        final TextView name = (TextView) detail.findViewById(R.id.tv_gift_name);
        waitUntil(() -> "江湖小镇开店礼包".equals(name.getText().toString()));

        detail.findViewById(R.id.tv_reciver).performClick();
        final TextView code = (TextView) detail.findViewById(R.id.tv_gift_code);
        waitUntil(() -> "JH-3A7B-6N2M".equals(code.getText().toString()) && code.getVisibility() == View.VISIBLE);
        assertEquals("1", server.store().find("giftCodes", "code", "JH-3A7B-6N2M").getString("uid"));

        // the jianghu gift's only code is gone: another user is told so
        AppTestSupport.login("13800000002", "654321");
        GiftModel gone = new GiftModel();
        gone.giftId = "g2";
        gone.giftName = "江湖小镇开店礼包";
        gone.giftCount = 10;
        gone.giftRemain = 1;
        open(gone).findViewById(R.id.tv_reciver).performClick();
        waitUntil(() -> "您来晚了一步，此礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
    }
}
