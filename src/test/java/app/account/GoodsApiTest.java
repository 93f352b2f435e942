package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.GoodsListParse;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The rules the trade screens rest on, through the app's calls against the server stand-in:
 * order states (payments answer unpaid, only a marked payment sells the goods), and withdrawals
 * checked against the balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoodsApiTest {

    private AppServer server;
    private GoodsApi api;
    private AppTestSupport.Receiver receiver;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        api = GoodsApi.getInstance(RuntimeEnvironment.getApplication());
        receiver = new AppTestSupport.Receiver();
    }

    @After
    public void tearDown() {
        receiver.release();
        server.stop();
    }

    private GoodsInfo order(String orderId) {
        api.getOrderDetail(receiver, orderId, "ok", "fail");
        return receiver.value();
    }

    private GoodsInfo goods(String goodsId) {
        api.getGoodsDetail(receiver, goodsId, "ok", "fail");
        return receiver.value();
    }

    private long balance() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).getBalance(receiver, "ok", "fail");
        receiver.values();
        return ((UserInfo) PublicCache.getInstance().get("UserInfo")).getBalance();
    }

    @Test
    public void anOrderAwaitsPaymentUntilItIsPaidThenTheGoodsAreSold() {
        AppTestSupport.login("13800000001", "123456");
        // goods 3: 8 yuan, kept for player01 by its seller
        api.placeInternalOrder(receiver, "3", "ok", "fail");
        String orderId = receiver.value();
        GoodsInfo placed = order(orderId);
        assertEquals(0, placed.orderStatus);
        assertTrue(placed.orderDuration > 0 && placed.orderDuration <= 15 * 60 * 1000);
        assertEquals(5, goods("3").status);

        // the balance covers it, but the payment answers unpaid
        api.payOrderByBalance(receiver, orderId, "", "ok", "fail");
        assertEquals("支付未完成，订单待支付", receiver.error()[1]);
        assertEquals(0, order(orderId).orderStatus);
        assertEquals(1200, balance());

        assertTrue(server.markPaid(orderId));
        assertEquals(1, order(orderId).orderStatus);
        assertEquals(6, goods("3").status);
        // paid from the balance: 8 yuan leave it; a paid order cannot be removed
        assertEquals(400, balance());
        api.deleteOrder(receiver, orderId, "ok", "fail");
        assertEquals("该订单不能删除", receiver.error()[1]);
    }

    @Test
    public void anUnpaidOrderTheBuyerRemovesClosesAndItsGoodsGoBackOnSale() {
        AppTestSupport.login("13800000002", "654321");
        api.placeInternalOrder(receiver, "1", "ok", "fail");
        assertEquals("不能购买自己的商品", receiver.error()[1]);
        api.placeInternalOrder(receiver, "3", "ok", "fail");
        assertEquals("该商品已设置指定买家，您暂无权限购买哦！", receiver.error()[1]);

        AppTestSupport.login("13800000001", "123456");
        api.placeInternalOrder(receiver, "1", "ok", "fail");
        String orderId = receiver.value();
        // 50 yuan against a balance of 12: refused with 507, the code that reloads the balance
        api.payOrderByBalance(receiver, orderId, "", "ok", "fail");
        assertEquals(507, receiver.error()[0]);

        api.getBuyerOrderList(receiver, 1, 10, 0, "ok", "fail");
        GoodsListParse unpaid = receiver.value();
        assertEquals(1, unpaid.itemList.size());
        assertEquals(orderId, unpaid.itemList.get(0).orderId);

        api.deleteOrder(receiver, orderId, "ok", "fail");
        receiver.values();
        api.getBuyerOrderList(receiver, 1, 10, 2, "ok", "fail");
        assertEquals(0, ((GoodsListParse) receiver.value()).itemList.size());
        assertEquals(3, goods("1").status);
        assertEquals(3, ((GoodsInfo) order(orderId)).orderStatus);
    }

    @Test
    public void aWithdrawalMayNotExceedTheBalance() {
        AppTestSupport.login("13800000001", "123456");
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        accounts.sendSmsCode(receiver, "13800000001", "app_user_withdrawCash", "ok", "fail");
        receiver.values();
        accounts.withdraw(receiver, server.issuedCode("13800000001"), "xiaoyu@example.com", "王小鱼", 1, 1, "ok", "fail");
        GetCashAccountModel account = receiver.value();
        assertEquals("xiaoyu@example.com", account.account);

        // balance 12 yuan, least withdrawal 10 yuan
        accounts.cancelWithdraw(receiver, account.withdrawId, 2000, 1, "ok", "fail");
        assertEquals("余额不足", receiver.error()[1]);
        accounts.cancelWithdraw(receiver, account.withdrawId, 500, 1, "ok", "fail");
        assertEquals("提现金额不能小于10元", receiver.error()[1]);
        accounts.cancelWithdraw(receiver, account.withdrawId, 1000, 1, "ok", "fail");
        GetCashAccountModel done = receiver.value();
        assertEquals(1000, done.withdrawTotalAmount);
        assertEquals(200, done.serviceCharge);
        assertEquals(800, done.withdrawActualAmount);
        assertEquals(200, balance());
    }
}
