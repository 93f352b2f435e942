package com.drararia.sy233.home.transaction.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.TradeTestSupport;
import com.drararia.sy233.home.transaction.model.GoodsInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 2: buying. From a goods detail the buyer agrees to the trade notice and gets an order to
 * pay; paying from his balance answers unpaid; once the payment is marked paid his orders and the
 * order detail show the trade done. The market's news and a seller's pages list sold goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1800dp")
public class BuyingTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = TradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOrderIsPaidOnlyWhenThePaymentIsMarkedPaid() {
        TradeTestSupport.login("13800000001", "123456");
        GoodsInfo wanted = new GoodsInfo();
        wanted.goodsId = "3";
        PublicCache.getInstance().put(GoodsDetailActivity.goodsInfoKey, wanted);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        TradeTestSupport.waitForText(detail.findViewById(android.R.id.content), "官方体验号 指定转让");
        detail.findViewById(R.id.tv_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getFragmentManager().findFragmentByTag("TransactionBuyPopup"));

        // the notice page's agreement places the order
        CallbackManager.getInstance().invoke("startPlaceOrder", true);
        TradeTestSupport.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent sureIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransSureOrderActivity.class.getName(), sureIntent.getComponent().getClassName());
        String orderId = ((GoodsInfo) PublicCache.getInstance().get(TransSureOrderActivity.SURE_ORDER_KEY)).orderId;

        TransSureOrderActivity sure = Robolectric.buildActivity(TransSureOrderActivity.class, sureIntent).setup().get();
        View page = sure.findViewById(android.R.id.content);
        TradeTestSupport.waitForText(page, "等待付款");
        sure.findViewById(R.id.ll_wallet_pay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sure.findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TradeTestSupport.waitUntil(() -> "支付未完成，订单待支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpaid", server.store().byId("orders", orderId).getString("status"));

        server.markPaid(orderId);
        Intent paid = new Intent().putExtra("page", 2);
        BuyerOrderPagerActivity orders = Robolectric.buildActivity(BuyerOrderPagerActivity.class, paid).setup().get();
        View list = orders.findViewById(android.R.id.content);
        TradeTestSupport.waitForText(list, "官方体验号 指定转让");
        TradeTestSupport.waitForText(list, "交易成功");

        GoodsInfo order = new GoodsInfo();
        order.orderId = orderId;
        PublicCache.getInstance().put(GoodsOrderDetailActivity.ORDER_INFO_KEY, order);
        GoodsOrderDetailActivity orderDetail = Robolectric.buildActivity(GoodsOrderDetailActivity.class).setup().get();
        TradeTestSupport.waitForText(orderDetail.findViewById(android.R.id.content), "交易成功");
        TradeTestSupport.waitForText(orderDetail.findViewById(android.R.id.content), orderId);
    }

    @Test
    public void theMarketNewsAndASellersPagesListSoldGoods() {
        TransDynamicActivity news = Robolectric.buildActivity(TransDynamicActivity.class).setup().get();
        TradeTestSupport.waitForText(news.findViewById(android.R.id.content), "星海远征 早期老号");

        Intent sold = new Intent().putExtra("page", 1).putExtra("sellerId", "2");
        SellerTransPageActivity seller = Robolectric.buildActivity(SellerTransPageActivity.class, sold).setup().get();
        TradeTestSupport.waitForText(seller.findViewById(android.R.id.content), "星海远征 早期老号");
    }
}
