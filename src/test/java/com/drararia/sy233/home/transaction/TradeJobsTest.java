package com.drararia.sy233.home.transaction;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.find;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.home.transaction.buyer.BuyerOrderPagerActivity;
import com.drararia.sy233.home.transaction.buyer.CollectAndHistoryActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsLikeListActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsOrderDetailActivity;
import com.drararia.sy233.home.transaction.buyer.SelectGameActivity;
import com.drararia.sy233.home.transaction.buyer.SellerTransPageActivity;
import com.drararia.sy233.home.transaction.buyer.TransDynamicActivity;
import com.drararia.sy233.home.transaction.buyer.TransMyPlayedActivity;
import com.drararia.sy233.home.transaction.buyer.TransSureOrderActivity;
import com.drararia.sy233.home.transaction.drawmoney.EditGetCashActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashAccountListActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashActivity;
import com.drararia.sy233.home.transaction.drawmoney.GetCashSuccessActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.wallet.TransactionDetailActivity;
import com.drararia.sy233.home.usercenter.wallet.TransactionRecordActivity;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;
import com.drararia.sy233.home.transaction.seller.GoodsDetailSellerActivity;
import com.drararia.sy233.home.transaction.seller.GoodsInformationActivity;
import com.drararia.sy233.home.transaction.seller.GoodsManageDetailActivity;
import com.drararia.sy233.home.transaction.seller.SaleSelectGameActivity;
import com.drararia.sy233.home.transaction.seller.SaleSmallAccountListActivity;
import com.drararia.sy233.home.transaction.seller.SalerOrderDetailActivity;
import com.drararia.sy233.home.transaction.seller.SelectBuyerActivity;
import com.drararia.sy233.home.transaction.seller.SellerOrderListFragment;
import com.drararia.sy233.home.transaction.seller.SubmissionAuditorSuccessActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.utils.ShareToTencent;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.account.GoodsApi;
import server.AppServer;
import trade.TradeFragment;
import util.PasswordEncoder;

/**
 * The account trading jobs from the app's start, as a user reaches them through the trade tab:
 * finding goods (sort, game filter, detail with like and collect), buying (an order that stays
 * unpaid until the test marks it paid), selling (a new goods put up through the sale notice; a goods off the
 * shelf repriced for a chosen buyer and sent to review; an order on the seller's goods) and withdrawing the balance to the account picked.
 * Also the game filter's search, goods seen cleared, an unpaid order paid by the wallet with the pay password and by Alipay (unpaid) and deleted, the
 * buttons of the seller's goods rows, and the withdrawal account's form, which needs a bound phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class TradeJobsTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBuyerFindsGoodsByPriceAndGameThenLikesAndCollectsOne() {
        // a goods seen before, and not collected
        server.store().add("goodsViews", new JSONObject(true).fluentPut("uid", "1").fluentPut("targetId", "1"));
        login("13800000001", "123456");
        View root = openTradeTab(startApp());
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // the newest goods on sale first, under the header
        waitUntil(() -> "十家店铺 经营满级号".equals(titleAt(list, 1)));

        click(root, "ll_sort_type");
        click(AppTestSupport.popupWithText("价格最低"), "价格最低");
        waitUntil(() -> "官方体验号 指定转让".equals(titleAt(list, 1)));
        assertEquals("满级舰队 全套稀有舰船", titleAt(list, 2));

        click(root, "ll_select_game");
        SelectGameActivity select = next(SelectGameActivity.class);
        waitForText(select.findViewById(R.id.game_recyclerview), "江湖小镇");
        // found by its name, a game shows its goods on sale as the list of all games does
        EditText box = select.findViewById(R.id.et_search);
        box.setText("江湖");
        // the words suggested as he types come first; then the keyboard's action key searches
        waitForText(select.findViewById(R.id.word_recyclerview), "江湖小镇");
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        View results = select.findViewById(R.id.recyclerview);
        waitForText(results, "1个账号在售");
        click(results, "江湖小镇");
        waitUntil(() -> titleAt(list, 2) == null && "十家店铺 经营满级号".equals(titleAt(list, 1)));
        assertEquals("江湖小镇", ((TextView) root.findViewById(R.id.tv_select_name)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        waitForText(page, "点赞0");
        // its three pictures, one below the other, each within the page's width
        ViewGroup pictures = detail.findViewById(R.id.ll_goods_pics);
        waitUntil(() -> pictures.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 3; i++) {
            assertTrue(pictures.getChildAt(i).getRight() <= pictures.getWidth());
        }
        click(page, "ll_goods_like");
        waitForText(page, "点赞1");
        click(page, "rl_goods_likes");
        waitForText(next(GoodsLikeListActivity.class).getWindow().getDecorView(), "小鱼");
        click(page, "ll_goods_collect");
        waitUntil(() -> server.store().where("goodsCollections",
                Collections.singletonMap("targetId", "2")).size() == 1);
        // the seller's goods sold before
        click(page, "ll_selled");
        View sold = rowOf(waitForText(next(SellerTransPageActivity.class).getWindow().getDecorView(), "星海远征 早期老号"));
        // when the trade was done, not when it went on sale
        assertEquals("交易完成时间：", ((TextView) sold.findViewById(R.id.tv_time_desc)).getText().toString());
        assertTrue(sold.findViewById(R.id.tv_time_desc).isShown());

        click(root, "fl_collect");
        View collected = next(CollectAndHistoryActivity.class).getWindow().getDecorView();
        waitForText(collected, "十家店铺 经营满级号");
        assertNull(AppTestSupport.findText(collected, "满级舰队 全套稀有舰船"));
    }

    @Test
    public void aRelatedGoodsOpenedFromAGoodsIsTheOnlyOneOrdered() {
        login("13800000001", "123456");
        RecyclerView list = openTradeTab(startApp()).findViewById(R.id.recyclerview);
        waitUntil(() -> titleAt(list, 1) != null);
        rowOf(scrollToText(list, "满级舰队 全套稀有舰船")).performClick();
        GoodsDetailActivity goods = next(GoodsDetailActivity.class);
        View related = goods.getWindow().getDecorView();
        waitForText(related, "官方体验号 指定转让");
        click(related, "toolbar_search");
        click(AppTestSupport.popupWith(R.id.QQ), "QQ");
        assertEquals("http://app.example/static/goods/1.html", next(ShareToTencent.class).getIntent().getStringExtra("webUrl"));
        // the page (singleTop) takes the related goods as its new intent, and shares that one then
        click(related, "官方体验号 指定转让");
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(goods, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, again));
        waitForText(related, "立即购买");
        click(related, "toolbar_search");
        click(AppTestSupport.popupWith(R.id.QQ), "QQ");
        assertEquals("http://app.example/static/goods/3.html", next(ShareToTencent.class).getIntent().getStringExtra("webUrl"));
        // its own related goods: one with no reserved buyer is not marked as reserved
        assertTrue(!PointsTestSupport.rowOf(waitForText(related, "满级舰队 全套稀有舰船"), R.id.tv_given_buyer_2)
                .findViewById(R.id.tv_given_buyer_2).isShown());
        click(related, "tv_buy");
        clickInDialog("tv_popup_agree");
        waitForText(next(TransSureOrderActivity.class).getWindow().getDecorView(), "官方体验号 指定转让");
        AppTestSupport.settle();
        List<JSONObject> orders = server.store().where("orders", Collections.singletonMap("status", "unpaid"));
        assertEquals(1, orders.size());
        assertEquals("3", orders.get(0).getString("goodsId"));
    }

    @Test
    public void theBuyPageCountsAnUnpaidOrderUntilItCloses() throws Exception {
        server.store().all("tradeSettings").get(0).put("orderDuration", 6000);
        login("13800000001", "123456");
        View trade = openTradeTab(startApp());
        // ordered once the page is open (its start may take the order's six seconds on a busy machine); a pull reads it
        GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "1", "none", "none");
        waitUntil(() -> server.store().byId("tradeGoods", "1").getIntValue("status") == 5);
        AppTestSupport.pull(trade.findViewById(R.id.swipelayout));
        TextView paying = trade.findViewById(R.id.tv_paying_count);
        waitUntil(() -> "1".equals(paying.getText().toString()));
        // the order closes on the server after its six seconds; the page reads itself again then
        JSONObject order = server.store().find("orders", "goodsId", "1");
        Thread.sleep(Math.max(0, order.getLongValue("closeTime") - System.currentTimeMillis() + 300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> "0".equals(paying.getText().toString()));
    }

    @Test
    @Config(qualifiers = "w360dp-h568dp")
    public void theBuyersOrderStaysUnpaidUntilThePaymentIsMarkedPaid() {
        login("13800000001", "123456");
        View root = openTradeTab(startApp());
        RecyclerView list = root.findViewById(R.id.recyclerview);
        waitUntil(() -> titleAt(list, 1) != null);
        TextView wanted = scrollToText(list, "官方体验号 指定转让");
        assertNotNull(wanted);
        // kept for this buyer: its row says so
        assertNotNull(find(rowOf(wanted), "指定买家"));
        rowOf(wanted).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), "官方体验号 指定转让");
        click(detail.getWindow().getDecorView(), "tv_buy");
        assertNotNull(detail.getFragmentManager().findFragmentByTag("TransactionBuyPopup"));
        clickInDialog("tv_popup_agree");

        TransSureOrderActivity sure = next(TransSureOrderActivity.class);
        String orderId = ((GoodsInfo) PublicCache.getInstance().get(TransSureOrderActivity.SURE_ORDER_KEY)).orderId;
        View page = sure.getWindow().getDecorView();
        waitForText(page, "等待付款");
        // on a phone's screen the order scrolls above the pay bar
        assertTrue(page.findViewById(R.id.tv_pay).getGlobalVisibleRect(new Rect()));
        click(page, "ll_wallet_pay");
        // the pay button lets through no click within a second of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(page, "tv_pay");
        clickInDialog("tv_dialog_confirm");
        waitUntil(() -> "支付未完成，订单待支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpaid", server.store().byId("orders", orderId).getString("status"));
        assertEquals(1200, server.store().byId("users", "1").getIntValue("vMoney"));

        server.markPaid(orderId);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(root, "fl_payed");
        View orders = next(BuyerOrderPagerActivity.class).getWindow().getDecorView();
        waitForText(orders, "交易成功");
        // stamped as bought
        ImageView stamp = rowOf(waitForText(orders, "官方体验号 指定转让")).findViewById(R.id.iv_role_state);
        assertEquals(R.mipmap.role_in, shadowOf(stamp.getDrawable()).getCreatedFromResId());
        click(waitForText(orders, "官方体验号 指定转让"), "官方体验号 指定转让");
        View order = next(GoodsOrderDetailActivity.class).getWindow().getDecorView();
        waitForText(order, "交易成功");
        waitForText(order, orderId);

        // the games the buyer played, and the market's news
        click(root, "tv_more");
        waitForText(next(TransMyPlayedActivity.class).getWindow().getDecorView(), "星海远征");
        click(root, "tv_trans_dynamic");
        TransDynamicActivity market = next(TransDynamicActivity.class);
        View news = market.getWindow().getDecorView();
        // a row that showed his purchase, reused for someone else's sale, drops the 买入 stamp
        View row = rowOf(waitForText(news, "官方体验号 指定转让"));
        RecyclerView sold = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = sold.getChildViewHolder(row);
        sold.getAdapter().bindViewHolder(holder, holder.getAdapterPosition() + 1);
        assertEquals("星海远征 早期老号", text(row, R.id.tv_goods_title));
        assertNull(((ImageView) row.findViewById(R.id.iv_role_state)).getDrawable());
        // a next page that fails leaves the news shown, with no error over them
        server.refuseOnce("/app/gameFour/getAllTransaction");
        market.onLoadMore(market.findViewById(R.id.recyclerview));
        AppTestSupport.settle();
        assertFalse(market.findViewById(R.id.show_error_img).isShown());
    }

    @Test
    public void theSellerRepricesAGoodsOffTheShelfForAChosenBuyerAndItGoesToReviewAgain() throws IOException {
        login("13800000001", "123456");
        View root = openSalePage(startApp());
        // goods 4 awaits review, goods 5 is off the shelf
        waitUntil(() -> "2".equals(text(root, R.id.tv_not_shelf)));
        click(root, "rl_not_shelf");
        View goods = next(GoodsManageDetailActivity.class).getWindow().getDecorView();
        waitForText(goods, "已下架");
        rowOf(waitForText(goods, "江湖小镇 五家店铺")).performClick();
        GoodsDetailSellerActivity detail = next(GoodsDetailSellerActivity.class);
        waitForText(detail.getWindow().getDecorView(), "江湖小镇 五家店铺");
        click(detail.getWindow().getDecorView(), "tv_edit");
        GoodsInformationActivity form = next(GoodsInformationActivity.class);
        EditText price = form.findViewById(R.id.et_input_selling_price);
        waitUntil(() -> "66".equals(price.getText().toString()));
        price.setText("70");
        // the seller replaces each of its pictures (tapping the picture, or its failed cell)
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        for (int i = 0; i < 3; i++) {
            final int position = i;
            waitUntil(() -> pictures.findViewHolderForAdapterPosition(position) != null);
            View cell = pictures.findViewHolderForAdapterPosition(i).itemView;
            View failed = cell.findViewById(R.id.load_fail);
            (failed.isShown() ? failed : cell.findViewById(R.id.up_image)).performClick();
            pickPicture(form, i);
        }
        // a long press on a picture (to drag it) opens no picker as the finger lifts
        View first = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.up_image);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float x = at[0] + first.getWidth() / 2f, y = at[1] + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = form.getWindow().getDecorView();
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).peekNextStartedActivityForResult());
        // kept for 阿强, found by his id
        click(form.getWindow().getDecorView(), "ll_buyer_layout");
        // also when the seller's own data is not at hand (dropped with a lapsed login)
        Object seller = PublicCache.getInstance().get("UserInfo");
        PublicCache.getInstance().remove("UserInfo");
        SelectBuyerActivity buyer = next(SelectBuyerActivity.class);
        PublicCache.getInstance().put("UserInfo", seller);
        EditText buyerId = buyer.findViewById(R.id.et_input);
        buyerId.setText("2");
        buyerId.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(buyer.getWindow().getDecorView(), "阿强");
        click(buyer.getWindow().getDecorView(), "rl_user_layout");
        shadowOf(form).receiveResult(buyer.getIntent(), shadowOf(buyer).getResultCode(), shadowOf(buyer).getResultIntent());
        waitForText(form.getWindow().getDecorView(), "阿强 (ID：2)");
        click(form.getWindow().getDecorView(), "tv_submission");
        View submitted = next(SubmissionAuditorSuccessActivity.class).getWindow().getDecorView();
        waitForText(submitted, "¥70");
        waitForText(submitted, "阿强 (ID：2)");
        assertEquals(7000, server.store().byId("tradeGoods", "5").getIntValue("goodsPrice"));
        assertEquals(0, server.store().byId("tradeGoods", "5").getIntValue("status"));
        assertEquals("2", server.store().byId("tradeGoods", "5").getString("buyerId"));
    }

    @Test
    public void theSellerAgreesToTheSaleNoticeAndPutsAnAccountUpForSale() throws IOException {
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = openSalePage(home);
        waitUntil(() -> "2".equals(text(root, R.id.tv_all_goods)));
        click(root, "tv_publish_goods");
        // the phone check first: the code sent to the seller's phone
        PointsTestSupport.passPhoneCheck(server, "13800000001", home);
        clickInDialog("tv_popup_agree");

        GoodsInformationActivity form = next(GoodsInformationActivity.class);
        View page = form.getWindow().getDecorView();
        // the form's rules, checked in order at each submit
        submitRefused(page, "请选择游戏");
        click(page, "ll_select_game");
        View games = next(SaleSelectGameActivity.class).getWindow().getDecorView();
        click(waitForText(games, "星海远征"), "星海远征");
        waitForText(page.findViewById(R.id.game_name), "星海远征");
        submitRefused(page, "请选择小号");
        click(page, "ll_select_small_account");
        SaleSmallAccountListActivity accounts = next(SaleSmallAccountListActivity.class);
        // 星海小号C is already for sale (goods 4)
        click(waitForText(accounts.getWindow().getDecorView(), "星海小号A"), "星海小号A");
        assertNull(AppTestSupport.findText(accounts.getWindow().getDecorView(), "星海小号C"));
        shadowOf(form).receiveResult(accounts.getIntent(), Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
        submitRefused(page, "请填写区服信息，没有则填\"无\"");
        ((EditText) form.findViewById(R.id.et_input_qufu)).setText("星海1区");
        submitRefused(page, "请填写售价");
        EditText price = form.findViewById(R.id.et_input_selling_price);
        price.setText("5");
        assertEquals("出售金额范围：6.00~99999 元", text(page, R.id.get_cash_my));
        submitRefused(page, "请填写标题");
        EditText title = form.findViewById(R.id.et_input_title);
        title.setText("星海新手号");
        submitRefused(page, "标题字数为6-20个");
        title.setText("星海新手号 三艘战舰");
        EditText description = form.findViewById(R.id.et_input_goods_desc);
        description.setText("三艘战舰");
        submitRefused(page, "商品描述字数为10-200个");
        description.setText("");
        submitRefused(page, "游戏截图为3~9张");
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        for (int i = 0; i < 3; i++) {
            final int position = i;
            waitUntil(() -> pictures.findViewHolderForAdapterPosition(position) != null);
            pictures.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_add_image_layout).performClick();
            pickPicture(form, i);
            waitUntil(() -> pictures.getAdapter().getItemCount() == position + 2);
        }
        // the first picture, long pressed and dragged toward the third, moves on; onto the add square it
        // does not go, and the add square stays last
        View first = pictures.findViewHolderForAdapterPosition(0).itemView;
        drag(first, pictures.findViewHolderForAdapterPosition(2).itemView);
        assertNotSame(first, pictures.findViewHolderForAdapterPosition(0).itemView);
        drag(pictures.findViewHolderForAdapterPosition(0).itemView, pictures.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(pictures.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_add_image_layout).isShown());
        submitRefused(page, "售价格式不正确");
        // 50 yuan less the fee: 5% is 2.50, below the least fee of 3.00
        price.setText("50");
        assertEquals("47.00元", text(page, R.id.get_cash_my));
        click(page, "tv_submission");
        View submitted = next(SubmissionAuditorSuccessActivity.class).getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(submitted, "星海小号A"));
        assertNotNull(AppTestSupport.findText(submitted, "¥47"));
        JSONObject published = server.store().find("tradeGoods", "sonId", "901");
        assertEquals(0, published.getIntValue("status"));
        assertEquals(5000, published.getIntValue("goodsPrice"));
        assertEquals(3, published.getJSONArray("picPaths").size());
    }

    /** Submitting the sale form is refused with this message. */
    private static void submitRefused(View page, String message) {
        click(page, "tv_submission");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamesToSellFromComePageByPageEachOnce() {
        // 小鱼 has played sixteen more games
        for (int i = 0; i < 16; i++) {
            String gameId = String.valueOf(201 + i);
            server.store().add("games", JSONObject.parseObject(server.store().byId("games", "101").toJSONString())
                    .fluentPut("gameId", gameId).fluentPut("gameName", "试玩游戏" + i));
            server.store().add("playRecords", new JSONObject(true).fluentPut("uid", "1").fluentPut("gameId", gameId)
                    .fluentPut("time", 1700000000000L + i));
        }
        login("13800000001", "123456");
        SaleSelectGameActivity games = Robolectric.buildActivity(SaleSelectGameActivity.class).setup().get();
        List<GameInfo> listed = ReflectionHelpers.getField(games, "gameList");
        waitUntil(() -> !listed.isEmpty());
        games.onLoadMore(games.findViewById(R.id.recyclerview));
        AppTestSupport.settle();
        List<String> names = new ArrayList<>();
        listed.stream().filter(game -> !game.gameName.isEmpty()).forEach(game -> names.add(game.gameName));
        assertEquals(new HashSet<>(names).size(), names.size());
        for (int i = 0; i < 16; i++) {
            assertTrue(names.contains("试玩游戏" + i));
        }
    }

    @Test
    public void theSellerSeesTheOrderOnHisGoodsAndTakesAnotherOffSale() {
        // a buyer has ordered 阿强's goods 1
        login("13800000001", "123456");
        app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "1", "none", "none");
        waitUntil(() -> server.store().byId("tradeGoods", "1").getIntValue("status") == 5);
        // and goods 2, in an order that ran out of time
        app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "2", "none", "none");
        waitUntil(() -> server.store().byId("tradeGoods", "2").getIntValue("status") == 5);
        server.store().where("orders", Collections.singletonMap("goodsId", "2")).get(0).put("closeTime", 0L);

        login("13800000002", "654321");
        View root = openSalePage(startApp());
        // the account he sold before counts as a trade done
        waitUntil(() -> "1".equals(text(root, R.id.tv_Solded)));
        assertEquals("1", text(root, R.id.tv_transaction_number));
        click(root, "rl_wait_pay");
        SalerOrderDetailActivity orderPage = next(SalerOrderDetailActivity.class);
        View orders = orderPage.getWindow().getDecorView();
        waitForText(orders, "满级舰队 全套稀有舰船");
        waitForText(orders, "待买家支付");
        // a next page that fails leaves the order shown, with no error over it
        SellerOrderListFragment waiting = (SellerOrderListFragment) orderPage.getSupportFragmentManager().getFragments()
                .stream().filter(Fragment::getUserVisibleHint).findFirst().get();
        server.refuseOnce("/app/gameFour/getOrderList");
        waiting.onLoadMore(waiting.getView().findViewById(R.id.recyclerview));
        AppTestSupport.settle();
        assertFalse(waiting.getView().findViewById(R.id.show_error_img).isShown());

        click(root, "rl_shelfing");
        View onSale = next(GoodsManageDetailActivity.class).getWindow().getDecorView();
        rowOf(waitForText(onSale, "十家店铺 经营满级号")).performClick();
        View detail = next(GoodsDetailSellerActivity.class).getWindow().getDecorView();
        waitForText(detail, "十家店铺 经营满级号");
        click(detail, "tv_delete");
        clickInDialog("tv_dialog_confirm");
        waitUntil(() -> server.store().byId("tradeGoods", "2") == null);
        waitUntil(() -> AppTestSupport.findText(onSale, "十家店铺 经营满级号") == null);
        // the closed order on it still shows the goods
        click(root, "rl_all_order");
        waitForText(next(SalerOrderDetailActivity.class).getWindow().getDecorView(), "十家店铺 经营满级号");
    }

    @Test
    public void afterLoggingOutTheSalePageShowsOnlyItsLoginPrompt() {
        // 小鱼 has ordered 阿强's goods and has a minute left to pay
        login("13800000001", "123456");
        GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "1", "none", "none");
        waitUntil(() -> server.store().byId("tradeGoods", "1").getIntValue("status") == 5);
        server.store().find("orders", "goodsId", "1").put("closeTime", System.currentTimeMillis() + 60000);
        login("13800000002", "654321");
        HomeActivity home = startApp();
        View sale = openSalePage(home);
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        AppTestSupport.logOut(root);
        click(root, "交易");
        // the prompt covers the page that still holds 阿强's goods and balance
        assertCoversItsPage(waitForText(sale, "登录后才可查看订单和发布商品"));
        // the order's time runs out while the app stays open: the prompt stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertCoversItsPage(waitForText(sale, "登录后才可查看订单和发布商品"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhonesScreenASellersGoodsPageScrollsPastItsPicturesToItsButtons() {
        login("13800000001", "123456");
        View root = openSalePage(startApp());
        waitUntil(() -> "2".equals(text(root, R.id.tv_not_shelf)));
        click(root, "rl_not_shelf");
        View goods = next(GoodsManageDetailActivity.class).getWindow().getDecorView();
        rowOf(waitForText(goods, "江湖小镇 五家店铺")).performClick();
        GoodsDetailSellerActivity detail = next(GoodsDetailSellerActivity.class);
        ViewGroup pictures = detail.findViewById(R.id.ll_goods_pics);
        waitUntil(() -> pictures.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // three pictures are taller than the screen; edit stays on it below the page
        assertTrue(detail.findViewById(R.id.tv_edit).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void theSellerWithdrawsWithinHisBalance() {
        server.store().byId("users", "1").put("payPassword", PasswordEncoder.encode("147258"));
        login("13800000001", "123456");
        HomeActivity home = startApp();
        View root = openSalePage(home);
        click(root, "tv_apply_cash");
        GetCashActivity cash = next(GetCashActivity.class);
        View page = cash.getWindow().getDecorView();
        waitForText(page, "可提现余额 12.00元");
        waitForText(page, " | xiaoyu@example.com");
        // the account list: the bound account, checked, is picked
        click(page, "rl_account");
        GetCashAccountListActivity accounts = next(GetCashAccountListActivity.class);
        waitForText(accounts.getWindow().getDecorView(), "王小鱼");
        assertTrue(((CheckBox) accounts.findViewById(R.id.cb_select)).isChecked());
        // a tap on the row's box picks it too
        click(accounts.getWindow().getDecorView(), "cb_select");
        assertTrue(accounts.isFinishing());
        shadowOf(cash).receiveResult(accounts.getIntent(), shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        EditText amount = cash.findViewById(R.id.et_input_cash);
        // two decimals at most, and not below the least amount
        amount.setText("9.999");
        assertEquals("9.99", amount.getText().toString());
        assertEquals("提现金额不能小于10元", text(page, R.id.tv_cash_count));
        amount.setText("20");
        assertEquals("余额不足", text(page, R.id.tv_cash_count));
        amount.setText("10");
        assertEquals("扣除￥2.00元手续费", text(page, R.id.tv_cash_count));
        // the keys type an amount: a letter is not taken
        amount.requestFocus();
        amount.setSelection(2);
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("10", amount.getText().toString());
        click(page, "tv_true_cash");
        // a wrong pay password: the screen offers to enter it again (or to reset it)
        enterPayPassword("147259");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付密码不正确!") != null);
        clickInDialog("重新输入");
        enterPayPassword("147258");
        View result = next(GetCashSuccessActivity.class).getWindow().getDecorView();
        waitForText(result, "¥10");
        waitForText(result, "¥8");
        assertEquals(200, server.store().byId("users", "1").getIntValue("vMoney"));
        // the wallet's record names the account the money went to, though the account is gone since
        server.store().all("withdrawAccounts").clear();
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "fl_my_wallet");
        click(next(MyWalletActivity.class).getWindow().getDecorView(), "toolbar_commit");
        View records = next(TransactionRecordActivity.class).getWindow().getDecorView();
        click(waitForText(records, "余额提现"), "余额提现");
        View detail = next(TransactionDetailActivity.class).getWindow().getDecorView();
        waitForText(detail, "xiaoyu@example.com");
        // each caption stands right above its value
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.tv_transaction_time).getParent();
        assertEquals(rows.indexOfChild(detail.findViewById(R.id.tv_transaction_time_desc)) + 1,
                rows.indexOfChild(detail.findViewById(R.id.tv_transaction_time)));
        assertEquals(rows.indexOfChild(detail.findViewById(R.id.tv_order_price_desc)) + 1,
                rows.indexOfChild(detail.findViewById(R.id.tv_order_money)));
    }

    @Test
    public void aWithdrawalOfYuanAndFenTakesExactlyThatManyFen() {
        server.store().byId("users", "1").put("payPassword", PasswordEncoder.encode("147258"));
        login("13800000001", "123456");
        click(openSalePage(startApp()), "tv_apply_cash");
        GetCashActivity cash = next(GetCashActivity.class);
        View page = cash.getWindow().getDecorView();
        waitForText(page, "可提现余额 12.00元");
        ((EditText) cash.findViewById(R.id.et_input_cash)).setText("10.11");
        click(page, "tv_true_cash");
        enterPayPassword("147258");
        next(GetCashSuccessActivity.class);
        // 10.11 yuan is 1011 fen taken from the 1200, not a fen less
        assertEquals(1200 - 1011, server.store().byId("users", "1").getIntValue("vMoney"));
    }

    @Test
    public void theBuyerSearchesTheGameFilterAndOpensAGoodsPicture() {
        login("13800000001", "123456");
        View root = openTradeTab(startApp());
        RecyclerView list = root.findViewById(R.id.recyclerview);
        waitUntil(() -> titleAt(list, 1) != null);
        click(root, "ll_select_game");
        SelectGameActivity select = next(SelectGameActivity.class);
        // what is not a letter, digit or Chinese is left out of the words sent
        ((EditText) select.findViewById(R.id.et_search)).setText("江湖*");
        View words = select.findViewById(R.id.word_recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(waitForText(words, "江湖小镇"), "江湖小镇");
        View results = select.findViewById(R.id.recyclerview);
        click(waitForText(results, "江湖小镇"), "江湖小镇");
        assertTrue(select.isFinishing());
        waitUntil(() -> titleAt(list, 2) == null && "十家店铺 经营满级号".equals(titleAt(list, 1)));
        assertEquals("江湖小镇", text(root, R.id.tv_select_name));

        // the goods' pictures, each opening full size
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        ViewGroup pictures = detail.findViewById(R.id.ll_goods_pics);
        waitUntil(() -> pictures.getChildCount() == 3 && pictures.getChildAt(1).hasOnClickListeners());
        pictures.getChildAt(1).performClick();
        next(ScreenShotsActivity.class);
        assertEquals(1, PublicCache.getInstance().get(ScreenShotsActivity.SCREEN_SHOT_POSITION_KEY));

        // the filter's search history searches again
        click(root, "ll_select_game");
        SelectGameActivity again = next(SelectGameActivity.class);
        RecyclerView games = again.findViewById(R.id.game_recyclerview);
        View history = rowOf(waitForText(games, "搜索历史"));
        // the games stand two a row, each letter's count made even, as the index bar counts rows:
        // 三国小兵, the third letter's (after 方块消消乐 and 江湖小镇), is on the third row after the history
        assertEquals(3, games.getChildAdapterPosition(rowOf(waitForText(games, "三国小兵"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(history, "江湖小镇");
        waitForText(again.findViewById(R.id.recyclerview), "江湖小镇");
        assertEquals("江湖小镇", ((EditText) again.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void theBuyerClearsGoodsFromWhatHeSaw() {
        for (String goodsId : new String[]{"1", "2", "6"}) {
            server.store().add("goodsViews", new JSONObject(true).fluentPut("uid", "1").fluentPut("targetId", goodsId));
        }
        login("13800000001", "123456");
        View root = openTradeTab(startApp());
        click(root, "fl_history");
        CollectAndHistoryActivity seen = next(CollectAndHistoryActivity.class);
        View page = seen.getWindow().getDecorView();
        waitForText(page, "星海远征 早期老号");
        // a next page that fails leaves them shown, with no error over them
        server.refuseOnce("/app/gameFour/getBuyerLikedGoodsList");
        seen.onLoadMore(seen.findViewById(R.id.recyclerview));
        AppTestSupport.settle();
        assertFalse(seen.findViewById(R.id.show_error_img).isShown());
        // one picked and removed
        click(page, "toolbar_commit");
        rowOf(waitForText(page, "满级舰队 全套稀有舰船")).performClick();
        click(seen.findViewById(R.id.rl_delete), "tv_delete");
        waitUntil(() -> AppTestSupport.findText(page, "满级舰队 全套稀有舰船") == null);
        assertNotNull(AppTestSupport.findText(page, "十家店铺 经营满级号"));
        assertEquals(2, server.store().where("goodsViews", Collections.singletonMap("uid", "1")).size());
        // then all of them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(page, "toolbar_commit");
        click(page, "ll_all_select");
        click(seen.findViewById(R.id.rl_delete), "tv_delete");
        waitUntil(() -> server.store().where("goodsViews", Collections.singletonMap("uid", "1")).isEmpty());
        // nothing left: no more select button
        waitUntil(() -> !seen.findViewById(R.id.toolbar_commit).isShown());
        // and the empty state covers the rows deleted
        assertCoversItsPage(seen.findViewById(R.id.show_error_img));
    }

    @Test
    public void theBuyerTriesHisPayPasswordAndAlipayOnHisUnpaidOrderThenDeletesIt() {
        server.store().byId("users", "1").fluentPut("payPassword", PasswordEncoder.encode("147258")).put("vMoney", 9000);
        login("13800000001", "123456");
        for (String goodsId : new String[]{"2", "1"}) {
            app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, goodsId, "none", "none");
            waitUntil(() -> server.store().byId("tradeGoods", goodsId).getIntValue("status") == 5);
        }
        String orderId = server.store().find("orders", "goodsId", "1").getString("tradeNo");
        View root = openTradeTab(startApp());
        click(root, "fl_paying");
        View orders = next(BuyerOrderPagerActivity.class).getWindow().getDecorView();
        View row = rowOf(waitForText(orders, "满级舰队 全套稀有舰船"));
        assertNotNull(AppTestSupport.findText(row, "待支付"));
        // its pay and delete buttons on the state's line
        AppTestSupport.assertInOneRow(row.findViewById(R.id.tv_pay), row.findViewById(R.id.tv_delete));
        // the row's pay button opens the order to pay; Alipay answers unpaid
        click(row, "支付");
        View sure = next(TransSureOrderActivity.class).getWindow().getDecorView();
        waitForText(sure, "等待付款");
        // the wallet asks for the pay password on its pad: a wrong one is refused
        click(sure, "ll_wallet_pay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(sure, "tv_pay");
        enterPayPassword("147259");
        waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(sure, "tv_pay");
        enterPayPassword("147258");
        waitUntil(() -> "支付未完成，订单待支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("balance", server.store().byId("orders", orderId).getString("payType"));
        click(sure, "ll_ali_pay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(sure, "tv_pay");
        waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alipay", server.store().byId("orders", orderId).getString("payType"));
        assertEquals("unpaid", server.store().byId("orders", orderId).getString("status"));

        // the order's page: its number copied, its goods
        row.performClick();
        View order = next(GoodsOrderDetailActivity.class).getWindow().getDecorView();
        waitForText(order, "待买家支付");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(order, "tv_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(order, "rl_game_layout");
        waitForText(next(GoodsDetailActivity.class).getWindow().getDecorView(), "满级舰队 全套稀有舰船");

        // deleted from the list: the order closes and the goods are on sale again
        click(row, "删除");
        clickInDialog("tv_dialog_confirm");
        waitUntil(() -> AppTestSupport.findText(orders, "满级舰队 全套稀有舰船") == null);
        assertNotNull(AppTestSupport.findText(orders, "十家店铺 经营满级号"));
        assertEquals("closed", server.store().byId("orders", orderId).getString("status"));
        assertEquals(3, server.store().byId("tradeGoods", "1").getIntValue("status"));
    }

    @Test
    public void theUnpaidOrdersReadThemselvesAgainWhenTheSoonestCloses() throws Exception {
        login("13800000001", "123456");
        for (String goodsId : new String[]{"2", "1"}) {
            app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, goodsId, "none", "none");
            waitUntil(() -> server.store().byId("tradeGoods", goodsId).getIntValue("status") == 5);
        }
        View root = openTradeTab(startApp());
        // the older order closes in eight seconds (the list, opened on a busy machine, reads it still
        // open), the newer one (listed first) in a quarter of an hour
        JSONObject older = server.store().find("orders", "goodsId", "2");
        older.put("closeTime", System.currentTimeMillis() + 8000);
        click(root, "fl_paying");
        View orders = next(BuyerOrderPagerActivity.class).getWindow().getDecorView();
        waitForText(orders, "十家店铺 经营满级号");
        Thread.sleep(Math.max(0, older.getLongValue("closeTime") - System.currentTimeMillis() + 300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> AppTestSupport.findText(orders, "十家店铺 经营满级号") == null);
        assertNotNull(AppTestSupport.findText(orders, "满级舰队 全套稀有舰船"));
    }

    @Test
    public void aClosedOrderIsDeletedBesideANewerOrderOfTheSameGoods() {
        login("13800000001", "123456");
        // an order that ran out of time, then a new one for the same goods
        app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "1", "none", "none");
        waitUntil(() -> server.store().byId("tradeGoods", "1").getIntValue("status") == 5);
        server.store().find("orders", "goodsId", "1").put("closeTime", 0L);
        app.account.GoodsApi.getInstance(RuntimeEnvironment.getApplication()).placeInternalOrder(this, "1", "none", "none");
        waitUntil(() -> server.store().where("orders", Collections.singletonMap("goodsId", "1")).size() == 2);
        View root = openTradeTab(startApp());
        click(root, "fl_all_order");
        View orders = next(BuyerOrderPagerActivity.class).getWindow().getDecorView();
        waitForText(orders, "交易关闭");
        click(rowOf(waitForText(orders, "交易关闭")), "删除");
        clickInDialog("tv_dialog_confirm");
        // the unpaid order stays listed
        waitUntil(() -> AppTestSupport.findText(orders, "交易关闭") == null);
        assertNotNull(AppTestSupport.findText(orders, "待支付"));
        // with the last one deleted, the empty state covers it
        click(rowOf(AppTestSupport.findText(orders, "待支付")), "删除");
        clickInDialog("tv_dialog_confirm");
        assertCoversItsPage(waitForText(orders, " 您还没有相关订单"));
    }

    @Test
    public void theSellerEditsAndCancelsGoodsFromTheRowsOfHisList() {
        login("13800000001", "123456");
        View root = openSalePage(startApp());
        waitUntil(() -> "2".equals(text(root, R.id.tv_not_shelf)));
        click(root, "rl_not_shelf");
        View goods = next(GoodsManageDetailActivity.class).getWindow().getDecorView();
        // goods 5, off the shelf: its row's 修改 opens the form filled
        click(rowOf(waitForText(goods, "江湖小镇 五家店铺")), "修改");
        GoodsInformationActivity form = next(GoodsInformationActivity.class);
        EditText price = form.findViewById(R.id.et_input_selling_price);
        waitUntil(() -> "66".equals(price.getText().toString()));

        // goods 4, awaiting review: its pictures, then its row's 取消出售
        rowOf(waitForText(goods, "新手小号 送三艘舰船")).performClick();
        GoodsDetailSellerActivity detail = next(GoodsDetailSellerActivity.class);
        ViewGroup pictures = detail.findViewById(R.id.ll_goods_pics);
        waitUntil(() -> pictures.getChildCount() == 3 && pictures.getChildAt(2).hasOnClickListeners());
        pictures.getChildAt(2).performClick();
        next(ScreenShotsActivity.class);
        assertEquals(2, PublicCache.getInstance().get(ScreenShotsActivity.SCREEN_SHOT_POSITION_KEY));

        click(rowOf(waitForText(goods, "新手小号 送三艘舰船")), "取消出售");
        clickInDialog("tv_dialog_confirm");
        waitUntil(() -> AppTestSupport.findText(goods, "新手小号 送三艘舰船") == null);
        assertNull(server.store().byId("tradeGoods", "4"));
        assertNotNull(AppTestSupport.findText(goods, "江湖小镇 五家店铺"));
    }

    @Test
    public void withoutABoundPhoneTheSellerIsSentToBindOne() {
        login("gm_official", "admin888");
        View root = openSalePage(startApp());
        // to put goods up
        click(root, "tv_publish_goods");
        clickInDialog("立即绑定");
        next(BindPhoneActivity.class);
        // to add a withdrawal account
        click(root, "tv_apply_cash");
        View cash = next(GetCashActivity.class).getWindow().getDecorView();
        click(cash, "rl_add_ali_account");
        View empty = next(GetCashAccountListActivity.class).getWindow().getDecorView();
        click(waitForText(empty, "立即添加"), "立即添加");
        clickInDialog("tv_dialog_confirm");
        next(BindPhoneActivity.class);
    }

    @Test
    public void aWithdrawAccountIsEditedWithACodeToTheBoundPhone() {
        server.store().byId("users", "1").put("payPassword", PasswordEncoder.encode("147258"));
        login("13800000001", "123456");
        View root = openSalePage(startApp());
        click(root, "tv_apply_cash");
        View cash = next(GetCashActivity.class).getWindow().getDecorView();
        waitForText(cash, " | xiaoyu@example.com");
        click(cash, "rl_account");
        View accounts = next(GetCashAccountListActivity.class).getWindow().getDecorView();
        waitForText(accounts, "王小鱼");
        click(accounts, "iv_edit");
        EditGetCashActivity edit = next(EditGetCashActivity.class);
        EditText account = edit.findViewById(R.id.et_input_cash_account);
        assertEquals("xiaoyu@example.com", account.getText().toString());
        assertEquals("王小鱼", ((EditText) edit.findViewById(R.id.et_input_cash_name)).getText().toString());
        assertEquals("13800000001", text(edit.getWindow().getDecorView(), R.id.et_input_phone));
        // a changed account asks for a code sent to his phone (the commit then stops at the name
        // rule, whose pattern is blanked)
        account.setText("xiaoyu@example.net");
        click(edit.getWindow().getDecorView(), "tv_sms_code");
        waitUntil(() -> server.issuedCode("13800000001") != null);
        waitUntil(() -> edit.findViewById(R.id.tv_time).isShown());
    }

    /** The trade tab's buy page, as the home screen's tab shows it. */
    private static View openTradeTab(HomeActivity home) {
        click(home.getWindow().getDecorView(), "交易");
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeFragment) {
                View view = fragment.getView();
                waitUntil(() -> view.findViewById(R.id.recyclerview) != null);
                return view;
            }
        }
        throw new AssertionError("no trade tab");
    }

    /** The trade tab's sell page. */
    private static View openSalePage(HomeActivity home) {
        View root = openTradeTab(home);
        click(root, "我要卖");
        waitUntil(() -> root.findViewById(R.id.tv_not_shelf) != null && root.findViewById(R.id.tv_not_shelf).isShown());
        return root;
    }

    /** The load state around the view fills its page, over the content that the page still holds. */
    private static void assertCoversItsPage(View view) {
        View load = AppTestSupport.opaqueBehind(view);
        assertEquals(R.id.rl_root_load, load.getId());
        assertEquals(((View) load.getParent()).getHeight(), load.getHeight());
    }

    /** The goods title in the list row at an adapter position, or null when there is none. */
    private static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null || list.getAdapter().getItemViewType(position) != 0) {
            return null;
        }
        TextView title = holder.itemView.findViewById(R.id.tv_goods_title);
        return title == null ? null : title.getText().toString();
    }

    /** Taps the digits on the pay password pad, an opaque sheet at the bottom of its window. */
    private static void enterPayPassword(String digits) {
        View pad = AppTestSupport.popupWith(R.id.tv_keyboard_0);
        View sheet = AppTestSupport.opaqueBehind(pad.findViewById(R.id.tv_keyboard_0));
        int[] sheetAt = new int[2], padAt = new int[2];
        sheet.getLocationOnScreen(sheetAt);
        pad.getLocationOnScreen(padAt);
        assertEquals(padAt[1] + pad.getHeight(), sheetAt[1] + sheet.getHeight());
        TextView box = pad.findViewById(R.id.tv_pwd1);
        // a tap on the sheet's blank key keeps the pad open
        AppTestSupport.tap(((ViewGroup) pad.findViewById(R.id.tv_keyboard_0).getParent()).getChildAt(0));
        assertTrue(pad.isAttachedToWindow());
        for (char digit : digits.toCharArray()) {
            click(pad, "tv_keyboard_" + digit);
            // the boxes hide the digits typed
            assertNotEquals(String.valueOf(digits.charAt(0)), box.getLayout().getText().toString());
        }
    }

    /** A finger's long press on one view of the window, then its move onto another and its lift. */
    private static void drag(View from, View onto) {
        int[] start = new int[2], end = new int[2];
        from.getLocationInWindow(start);
        onto.getLocationInWindow(end);
        long down = SystemClock.uptimeMillis();
        View window = from.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start[0] + 10, start[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    start[0] + 10 + (end[0] - start[0]) * step / 10f, start[1] + 10 + (end[1] - start[1]) * step / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0] + 10, end[1] + 10, 0));
        AppTestSupport.settle();
    }

    /** Answers the picture picker the form opened with a small picture file. */
    private static void pickPicture(GoodsInformationActivity form, int index) throws IOException {
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // answered here: no screen of the app to follow
        shadowOf(form).getNextStartedActivity();
        File file = new File(form.getCacheDir(), "shot" + index + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> !form.isFinishing());
    }

    /** The list row (the direct child of the list) that holds a view. */
    private static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
