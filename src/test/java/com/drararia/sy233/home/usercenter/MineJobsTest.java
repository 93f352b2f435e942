package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.rebate.ApplyRebateActivity;
import com.drararia.sy233.home.usercenter.rebate.MyRebateActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateDetailActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateRecordDetailActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateRecordFragment;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 6 from the app's start: what the me tab lists as the user's own: collected articles (all
 * picked in the edit mode and deleted), the gifts he took, the coupons he holds and his rebate
 * applications (one waiting is cancelled, and then deleted; a rebate applied for again from an
 * earlier application's page).
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectedArticlesArePickedAndDeleted() {
        server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "1"));
        server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "2"));
        click(meTab(), "rl_my_collects");
        MyCollectActivity collects = next(MyCollectActivity.class);
        // the articles' page: a swipe to the second page
        ((ViewPager) collects.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        MyCollectFragment articles = (MyCollectFragment) collects.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyCollectFragment).findFirst().get();
        waitUntil(() -> articles.getItemCount() == 2);

        // the title bar's button turns the edit mode on, a moment later, as a user reads the list
        // (the screen's delayed first-page selection has run, and the click throttle has passed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(collects.getWindow().getDecorView(), "toolbar_commit");
        assertEquals(View.VISIBLE, articles.getView().findViewById(R.id.rl_delete).getVisibility());
        click(articles.getView(), "ll_all_select");
        click(articles.getView(), "tv_delete");
        waitUntil(() -> server.store().where("informCollections", Collections.singletonMap("uid", "1")).isEmpty());
        waitUntil(() -> articles.getItemCount() == 0);
    }

    @Test
    public void theGiftsTakenAreListed() {
        server.store().all("giftCodes").get(0).put("uid", "1");
        click(meTab(), "fl_my_gifts");
        View gifts = next(MyGiftsActivity.class).getWindow().getDecorView();
        waitUntil(() -> hasText(gifts, "星海新手礼包") != null);
    }

    @Test
    public void theCouponsHeldAreListed() {
        server.store().add("couponRecords", new JSONObject().fluentPut("couponId", "cp1").fluentPut("uid", "1")
                .fluentPut("isUsed", false));
        click(meTab(), "fl_my_wallet");
        click(next(MyWalletActivity.class).getWindow().getDecorView(), "cl_coupon");
        View coupons = next(MyCouponActivity.class).getWindow().getDecorView();
        waitUntil(() -> hasText(coupons, "星海远征5元代金券") != null);
    }

    @Test
    public void aWaitingRebateApplicationIsCancelledAndThenDeleted() {
        JSONObject apply = server.store().add("rebateApplies", new JSONObject().fluentPut("uid", "1")
                .fluentPut("rebateId", "r1").fluentPut("gameId", "101").fluentPut("gameName", "星海远征")
                .fluentPut("title", "首充返利").fluentPut("status", 0).fluentPut("createTime", 1700000000000L));
        click(meTab(), "rl_my_rebate");
        MyRebateActivity rebates = next(MyRebateActivity.class);
        // the page shown first: all applications
        View all = rebates.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RebateRecordFragment).findFirst().get().getView();
        waitForText(all, "首充返利");
        click(all, "bt_action");
        waitUntil(() -> apply.getIntValue("status") == 6);
        // the list reloads after the cancel: the next click goes to the reloaded row
        AppTestSupport.settle();
        click(all, "bt_action");
        waitUntil(() -> server.store().all("rebateApplies").isEmpty());
    }

    @Test
    public void appliesForARebateAgainFromAnEarlierApplication() {
        server.store().add("rebates", new JSONObject().fluentPut("rebateId", "r1").fluentPut("gameId", "101")
                .fluentPut("gameName", "星海远征").fluentPut("title", "累充返利").fluentPut("type", 2)
                .fluentPut("money", 50000).fluentPut("startTime", 1700000000000L).fluentPut("endTime", 4102444800000L)
                .fluentPut("prizeCount", 1).fluentPut("giftList", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("giftId", "rg1").fluentPut("giftDesc", "钻石x100"))));
        // a cancelled application of the small account charged enough
        server.store().add("rebateApplies", new JSONObject().fluentPut("uid", "1").fluentPut("rebateId", "r1")
                .fluentPut("sonId", "901").fluentPut("gameId", "101").fluentPut("gameName", "星海远征")
                .fluentPut("title", "累充返利").fluentPut("status", 6).fluentPut("createTime", 1700000000000L));
        server.store().all("gameSubAccounts").removeIf(son -> "903".equals(son.getString("sonId")));

        click(meTab(), "rl_my_rebate");
        View all = next(MyRebateActivity.class).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RebateRecordFragment).findFirst().get().getView();
        waitForText(all, "累充返利");
        click(all, "累充返利");
        click(next(RebateRecordDetailActivity.class).getWindow().getDecorView(), "ll_game");
        RebateDetailActivity detail = next(RebateDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), "累充返利");
        click(detail.getWindow().getDecorView(), "tv_apply");

        // the one small account, the whole period and the one prize are chosen already
        ApplyRebateActivity apply = next(ApplyRebateActivity.class);
        waitForText(apply.getWindow().getDecorView(), "星海小号A");
        waitForText(apply.getWindow().getDecorView(), "¥648");
        click(apply.getWindow().getDecorView(), "tv_apply");
        waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject applied = server.store().all("rebateApplies").get(1);
        assertEquals("901", applied.getString("sonId"));
        assertEquals("rg1", applied.getString("giftId"));
        assertEquals(0, applied.getIntValue("status"));
    }

    /** The me tab of the app just started, showing the logged-in user. */
    private static View meTab() {
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        return root;
    }
}
