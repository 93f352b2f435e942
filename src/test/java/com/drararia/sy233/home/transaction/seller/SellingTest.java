package com.drararia.sy233.home.transaction.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.transaction.TradeTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.AppServer;

/**
 * Job 3: selling. The sell page counts the seller's goods; he fills in the goods form (game,
 * small account, price with its fee, title, screenshots, a designated buyer) and it goes to
 * review; his goods list shows it; a goods off the shelf gets a new price and goes to review
 * again; a buyer's order shows in his orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1800dp")
public class SellingTest {

    /** Stands in for the home screen that holds the sell page. */
    public static class Host extends BaseActivity {
        @Override
        public String getPageTitle() {
            return "host";
        }
    }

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
    public void theSellerPutsAnAccountUpForSaleAndItAwaitsReview() throws IOException {
        TradeTestSupport.login("13800000001", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TransactionSaleFragment sale = TransactionSaleFragment.newInstance(1, "", 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
        // goods 4 awaits review, goods 5 is off the shelf
        TradeTestSupport.waitUntil(() -> "2".equals(text(sale.getView(), R.id.tv_not_shelf)));
        assertEquals("2", text(sale.getView(), R.id.tv_all_goods));
        assertEquals("0", text(sale.getView(), R.id.tv_shelfing));

        // the form, as the sale notice opens it
        GoodsInformationActivity form = Robolectric.buildActivity(GoodsInformationActivity.class,
                new Intent().putExtra("action", "0").putExtra("goodsId", "")).setup().get();
        ShadowActivity formShadow = shadowOf(form);

        form.findViewById(R.id.ll_select_game).performClick();
        SaleSelectGameActivity games = Robolectric.buildActivity(SaleSelectGameActivity.class,
                formShadow.getNextStartedActivity()).setup().get();
        TradeTestSupport.waitForText(games.findViewById(android.R.id.content), "星海远征");
        ((View) TradeTestSupport.findText(games.findViewById(android.R.id.content), "星海远征").getParent()).performClick();
        assertEquals("星海远征", text(form.findViewById(android.R.id.content), R.id.game_name));

        form.findViewById(R.id.ll_select_small_account).performClick();
        ShadowActivity.IntentForResult pickAccount = formShadow.getNextStartedActivityForResult();
        SaleSmallAccountListActivity accounts = Robolectric.buildActivity(SaleSmallAccountListActivity.class,
                pickAccount.intent).setup().get();
        View accountList = accounts.findViewById(android.R.id.content);
        // 星海小号C is already for sale (goods 4)
        TradeTestSupport.waitForText(accountList, "星海小号A");
        assertEquals(null, TradeTestSupport.findText(accountList, "星海小号C"));
        ((View) TradeTestSupport.findText(accountList, "星海小号A").getParent()).performClick();
        formShadow.receiveResult(pickAccount.intent, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());

        form.findViewById(R.id.ll_buyer_layout).performClick();
        ShadowActivity.IntentForResult pickBuyer = formShadow.getNextStartedActivityForResult();
        SelectBuyerActivity buyers = Robolectric.buildActivity(SelectBuyerActivity.class, pickBuyer.intent).setup().get();
        EditText buyerId = buyers.findViewById(R.id.et_input);
        buyerId.setText("2");
        buyerId.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TradeTestSupport.waitForText(buyers.findViewById(android.R.id.content), "阿强");
        buyers.findViewById(R.id.rl_user_layout).performClick();
        formShadow.receiveResult(pickBuyer.intent, Activity.RESULT_OK, shadowOf(buyers).getResultIntent());

        ((EditText) form.findViewById(R.id.et_input_qufu)).setText("星海1区");
        EditText price = form.findViewById(R.id.et_input_selling_price);
        price.setText("5");
        assertEquals("出售金额范围：6.00~99999 元", text(form.findViewById(android.R.id.content), R.id.get_cash_my));
        // 50 yuan less the fee: 5% is 2.50, below the least fee of 3.00
        price.setText("50");
        assertEquals("47.00元", text(form.findViewById(android.R.id.content), R.id.get_cash_my));
        ((EditText) form.findViewById(R.id.et_input_title)).setText("星海新手号 三艘战舰");
        for (int i = 0; i < 3; i++) {
            addScreenshot(form, i);
        }
        form.findViewById(R.id.tv_submission).performClick();
        // the pictures' pickers were started before; the success page comes last
        final boolean[] reviewed = new boolean[1];
        TradeTestSupport.waitUntil(() -> {
            for (Intent next = formShadow.getNextStartedActivity(); next != null; next = formShadow.getNextStartedActivity()) {
                reviewed[0] |= next.getComponent() != null
                        && SubmissionAuditorSuccessActivity.class.getName().equals(next.getComponent().getClassName());
            }
            return reviewed[0];
        });

        List<JSONObject> published = server.store().where("tradeGoods", Collections.singletonMap("sonId", "901"));
        assertEquals(1, published.size());
        assertEquals(0, published.get(0).getIntValue("status"));
        assertEquals(5000, published.get(0).getIntValue("goodsPrice"));
        assertEquals("2", published.get(0).getString("buyerId"));
        assertEquals(3, published.get(0).getJSONArray("picPaths").size());

        GoodsManageDetailActivity mine = Robolectric.buildActivity(GoodsManageDetailActivity.class,
                new Intent().putExtra("titleStyle", "0")).setup().get();
        TradeTestSupport.waitForText(mine.findViewById(android.R.id.content), "星海新手号 三艘战舰");
    }

    @Test
    public void aGoodsOffTheShelfGetsANewPriceAndABuyersOrderShowsToTheSeller() throws IOException {
        TradeTestSupport.login("13800000001", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TransactionSaleFragment sale = TransactionSaleFragment.newInstance(1, "", 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
        TradeTestSupport.waitUntil(() -> "2".equals(text(sale.getView(), R.id.tv_not_shelf)));
        sale.getView().findViewById(R.id.rl_not_shelf).performClick();
        GoodsManageDetailActivity notOnSale = Robolectric.buildActivity(GoodsManageDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View goodsList = notOnSale.findViewById(android.R.id.content);
        TradeTestSupport.waitForText(goodsList, "江湖小镇 五家店铺");
        TradeTestSupport.waitForText(goodsList, "已下架");
        rowOf(TradeTestSupport.findText(goodsList, "江湖小镇 五家店铺")).performClick();
        GoodsDetailSellerActivity detail = Robolectric.buildActivity(GoodsDetailSellerActivity.class,
                shadowOf(notOnSale).getNextStartedActivity()).setup().get();
        TradeTestSupport.waitForText(detail.findViewById(android.R.id.content), "江湖小镇 五家店铺");
        detail.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        GoodsInformationActivity form = Robolectric.buildActivity(GoodsInformationActivity.class, edit).setup().get();
        EditText price = form.findViewById(R.id.et_input_selling_price);
        TradeTestSupport.waitUntil(() -> "66".equals(price.getText().toString()));
        price.setText("70");
        // its pictures cannot be fetched here; the seller replaces each
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        for (int i = 0; i < 3; i++) {
            final int position = i;
            TradeTestSupport.waitUntil(() -> pictures.findViewHolderForAdapterPosition(position) != null
                    && pictures.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.load_fail).isShown());
            pictures.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.load_fail).performClick();
            pickPicture(form, i);
        }
        form.findViewById(R.id.tv_submission).performClick();
        TradeTestSupport.waitUntil(() -> server.store().byId("tradeGoods", "5").getIntValue("goodsPrice") == 7000);
        assertEquals(0, server.store().byId("tradeGoods", "5").getIntValue("status"));

        // a buyer orders 阿强's goods; 阿强 sees it awaiting payment
        TradeTestSupport.login("13800000001", "123456");
        app.account.GoodsApi.getInstance(form).placeInternalOrder(this, "1", "none", "none");
        TradeTestSupport.waitUntil(() -> server.store().byId("tradeGoods", "1").getIntValue("status") == 5);
        TradeTestSupport.login("13800000002", "654321");
        SalerOrderDetailActivity orders = Robolectric.buildActivity(SalerOrderDetailActivity.class,
                new Intent().putExtra("titleStyle", "0")).setup().get();
        TradeTestSupport.waitForText(orders.findViewById(android.R.id.content), "满级舰队 全套稀有舰船");
        TradeTestSupport.waitForText(orders.findViewById(android.R.id.content), "待买家支付");
    }

    /** Taps the form's add cell and picks a new picture. */
    private static void addScreenshot(GoodsInformationActivity form, int index) throws IOException {
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        TradeTestSupport.waitUntil(() -> pictures.findViewHolderForAdapterPosition(index) != null);
        pictures.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ll_add_image_layout).performClick();
        pickPicture(form, index);
        TradeTestSupport.waitUntil(() -> pictures.getAdapter().getItemCount() == index + 2);
    }

    /** Answers the picture picker the form opened with a small picture file. */
    private static void pickPicture(GoodsInformationActivity form, int index) throws IOException {
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        File file = new File(form.getCacheDir(), "shot" + index + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TradeTestSupport.waitUntil(() -> !form.isFinishing());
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
