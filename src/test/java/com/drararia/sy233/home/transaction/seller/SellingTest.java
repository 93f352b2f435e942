package com.drararia.sy233.home.transaction.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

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
 * Selling a new goods: the sell page counts the seller's goods; he fills in the goods form that
 * the sale notice's web page opens (game, small account not yet for sale, price with its fee,
 * title, screenshots, a designated buyer) and it goes to review; his goods list shows it.
 * TradeJobsTest runs the other selling jobs from the app's start.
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
        server = AppTestSupport.startServer();
        // the device id the app's start keeps once the privacy terms are agreed
        PublicCache.getInstance().put("HeaderUUID", "device-trade-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSellerPutsAnAccountUpForSaleAndItAwaitsReview() throws IOException {
        AppTestSupport.login("13800000001", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TransactionSaleFragment sale = TransactionSaleFragment.newInstance(1, "", 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
        // goods 4 awaits review, goods 5 is off the shelf
        AppTestSupport.waitUntil(() -> "2".equals(text(sale.getView(), R.id.tv_not_shelf)));
        assertEquals("2", text(sale.getView(), R.id.tv_all_goods));
        assertEquals("0", text(sale.getView(), R.id.tv_shelfing));

        // the form, as the sale notice opens it
        GoodsInformationActivity form = Robolectric.buildActivity(GoodsInformationActivity.class,
                new Intent().putExtra("action", "0").putExtra("goodsId", "")).setup().get();
        ShadowActivity formShadow = shadowOf(form);

        form.findViewById(R.id.ll_select_game).performClick();
        SaleSelectGameActivity games = Robolectric.buildActivity(SaleSelectGameActivity.class,
                formShadow.getNextStartedActivity()).setup().get();
        AppTestSupport.waitForText(games.findViewById(android.R.id.content), "星海远征");
        ((View) AppTestSupport.findText(games.findViewById(android.R.id.content), "星海远征").getParent()).performClick();
        assertEquals("星海远征", text(form.findViewById(android.R.id.content), R.id.game_name));

        form.findViewById(R.id.ll_select_small_account).performClick();
        ShadowActivity.IntentForResult pickAccount = formShadow.getNextStartedActivityForResult();
        SaleSmallAccountListActivity accounts = Robolectric.buildActivity(SaleSmallAccountListActivity.class,
                pickAccount.intent).setup().get();
        View accountList = accounts.findViewById(android.R.id.content);
        // 星海小号C is already for sale (goods 4)
        AppTestSupport.waitForText(accountList, "星海小号A");
        assertEquals(null, AppTestSupport.findText(accountList, "星海小号C"));
        ((View) AppTestSupport.findText(accountList, "星海小号A").getParent()).performClick();
        formShadow.receiveResult(pickAccount.intent, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());

        form.findViewById(R.id.ll_buyer_layout).performClick();
        ShadowActivity.IntentForResult pickBuyer = formShadow.getNextStartedActivityForResult();
        SelectBuyerActivity buyers = Robolectric.buildActivity(SelectBuyerActivity.class, pickBuyer.intent).setup().get();
        EditText buyerId = buyers.findViewById(R.id.et_input);
        buyerId.setText("2");
        buyerId.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitForText(buyers.findViewById(android.R.id.content), "阿强");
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
        AppTestSupport.waitUntil(() -> {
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
        AppTestSupport.waitForText(mine.findViewById(android.R.id.content), "星海新手号 三艘战舰");
    }

    /** Taps the form's add cell and picks a new picture. */
    private static void addScreenshot(GoodsInformationActivity form, int index) throws IOException {
        RecyclerView pictures = form.findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> pictures.findViewHolderForAdapterPosition(index) != null);
        pictures.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ll_add_image_layout).performClick();
        pickPicture(form, index);
        AppTestSupport.waitUntil(() -> pictures.getAdapter().getItemCount() == index + 2);
    }

    /** Answers the picture picker the form opened with a small picture file. */
    private static void pickPicture(GoodsInformationActivity form, int index) throws IOException {
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        File file = new File(form.getCacheDir(), "shot" + index + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppTestSupport.waitUntil(() -> !form.isFinishing());
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
