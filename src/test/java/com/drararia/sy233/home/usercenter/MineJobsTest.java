package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.findText;
import static com.drararia.sy233.AppTestSupport.find;
import static com.drararia.sy233.AppTestSupport.hasText;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static com.drararia.sy233.home.points.PointsTestSupport.rowOf;
import static com.drararia.sy233.home.points.PointsTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.CommunityListFragment;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.usercenter.mygames.MyGamesFragment;
import com.drararia.sy233.home.usercenter.rebate.ApplyRebateActivity;
import com.drararia.sy233.home.usercenter.rebate.MyRebateActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateDetailActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateRecordDetailActivity;
import com.drararia.sy233.home.usercenter.rebate.RebateRecordFragment;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    /** The user's rebate applications, as applyAgainFor opened them. */
    private MyRebateActivity rebates;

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
        MyCollectFragment articles = collectedArticles();
        waitUntil(() -> articles.getItemCount() == 2);

        // the title bar's button turns the edit mode on, a moment later, as a user reads the list
        // (the screen's delayed first-page selection has run, and the click throttle has passed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(articles.getActivity().getWindow().getDecorView(), "toolbar_commit");
        assertEquals(View.VISIBLE, articles.getView().findViewById(R.id.rl_delete).getVisibility());
        // the row's box shows what is picked: a tap on the box alone picks nothing
        click(articles.getView(), "cb_select");
        assertFalse(((CheckBox) find(articles.getView(), "cb_select")).isChecked());
        click(articles.getView(), "ll_all_select");
        click(articles.getView(), "tv_delete");
        waitUntil(() -> server.store().where("informCollections", Collections.singletonMap("uid", "1")).isEmpty());
        waitUntil(() -> articles.getItemCount() == 0);
    }

    @Test
    public void collectedPostsArePickedAndDeletedWithATapOnTheBar() {
        server.store().add("postCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "2"));
        click(meTab(), "rl_my_collects");
        MyCollectActivity collects = next(MyCollectActivity.class);
        View posts = collects.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityListFragment).findFirst().get().getView();
        waitForText(posts, "新手舰队怎么搭配");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(collects.getWindow().getDecorView(), "toolbar_commit");
        click(posts, "ll_all_select");
        // a finger's tap on 删除 reaches it, not the publish button over the list
        AppTestSupport.tap(find(posts, "tv_delete"));
        waitUntil(() -> server.store().all("postCollections").isEmpty());
    }

    @Test
    public void collectedPostsTurnedWithThePhoneOpenTheirEditMode() {
        server.store().add("postCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "2"));
        click(meTab(), "rl_my_collects");
        ActivityController<MyCollectActivity> turned = Robolectric.buildActivity(MyCollectActivity.class,
                next(MyCollectActivity.class).getIntent()).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View posts = turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityListFragment).findFirst().get().getView();
        waitForText(posts, "新手舰队怎么搭配");
        click(turned.get().getWindow().getDecorView(), "toolbar_commit");
        assertEquals(View.VISIBLE, posts.findViewById(R.id.rl_delete).getVisibility());
    }

    @Test
    public void aRetryAfterAFailedPageOfCollectedArticlesListsEachOnce() {
        for (int i = 0; i < 17; i++) {
            server.store().add("informCollections", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", String.valueOf(1 + i % 3)));
        }
        MyCollectFragment articles = collectedArticles();
        waitUntil(() -> articles.getItemCount() == 15);
        // the second page fails; the list stays, with no error over it, and the next try adds the rest
        server.refuseOnce("/app/game3rd/myCollection");
        articles.onLoadMore(articles.getView().findViewById(R.id.recyclerview));
        AppTestSupport.settle();
        assertFalse(articles.getView().findViewById(R.id.show_error_img).isShown());
        assertEquals(15, articles.getItemCount());
        articles.onLoadMore(articles.getView().findViewById(R.id.recyclerview));
        waitUntil(() -> articles.getItemCount() == 17);
    }

    /**
     * 我的收藏's articles: a swipe to its second page, once the first page's posts have come (their
     * reply sets the title bar's 编辑).
     */
    private MyCollectFragment collectedArticles() {
        click(meTab(), "rl_my_collects");
        MyCollectActivity collects = next(MyCollectActivity.class);
        AppTestSupport.settle();
        ((ViewPager) collects.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return (MyCollectFragment) collects.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyCollectFragment).findFirst().get();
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
        JSONObject held = server.store().add("couponRecords", new JSONObject().fluentPut("couponId", "cp1")
                .fluentPut("uid", "1").fluentPut("isUsed", false));
        click(meTab(), "fl_my_wallet");
        click(next(MyWalletActivity.class).getWindow().getDecorView(), "cl_coupon");
        MyCouponActivity page = next(MyCouponActivity.class);
        View coupons = page.getWindow().getDecorView();
        waitUntil(() -> hasText(coupons, "星海远征5元代金券") != null);
        // used meanwhile: a pull on 未使用 lists it no more
        held.put("isUsed", true);
        View usable = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CouponListFragment).findFirst().get().getView();
        AppTestSupport.pull(usable.findViewById(R.id.swipelayout));
        AppTestSupport.settle();
        assertEquals(null, hasText(usable, "星海远征5元代金券"));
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
        waitUntil(() -> findText(all, "首充返利") == null);
        // the last application gone, the page says so, as when it loads none
        waitForText(all, "这里什么也没有");
    }

    @Test
    public void theRebateApplicationsScrolledToTheirEndAreListedOnce() {
        // more applications than a page: the reply holds them all
        for (int i = 0; i < 16; i++) {
            server.store().add("rebateApplies", new JSONObject().fluentPut("uid", "1").fluentPut("rebateId", "r1")
                    .fluentPut("gameId", "101").fluentPut("gameName", "星海远征").fluentPut("title", "累充返利" + i)
                    .fluentPut("status", 0).fluentPut("createTime", 1700000000000L + i));
        }
        click(meTab(), "rl_my_rebate");
        View all = next(MyRebateActivity.class).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RebateRecordFragment).findFirst().get().getView();
        RecyclerView list = all.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() >= 16);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.settle();
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void theBookedGamesOutAreListedOnceWhenTheComingOnesTakeTwoPages() {
        // sixteen coming games booked, more than a page, and one game that is out
        for (int i = 0; i < 16; i++) {
            server.store().add("games", new JSONObject().fluentPut("gameId", "90" + i).fluentPut("gameName", "新游" + i)
                    .fluentPut("gameStatus", 5));
            server.store().add("reservations", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "90" + i));
        }
        server.store().add("reservations", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "101"));
        click(meTab(), "rl_my_games");
        MyGamesActivity mine = next(MyGamesActivity.class);
        click(mine.getWindow().getDecorView(), "预约");
        View booked = mine.getSupportFragmentManager().getFragments().stream().filter(page -> page instanceof MyGamesFragment
                && page.getArguments().getInt("type") == MyGamesFragment.TYPE_BOOKED).findFirst().get().getView();
        waitForText(booked, "星海远征");
        RecyclerView list = booked.findViewById(R.id.recyclerview);
        int rows = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.settle();
        // the next page brings the one coming game left, and no second row of the game out
        assertEquals(rows + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void appliesForARebateAgainFromAnEarlierApplication() {
        // the one small account, the whole period and the one prize are chosen already
        server.store().all("gameSubAccounts").removeIf(son -> "903".equals(son.getString("sonId")));
        View apply = applyAgainFor(new JSONArray().fluentAdd(new JSONObject().fluentPut("giftId", "rg1")
                .fluentPut("giftDesc", "钻石x100")), 2);
        waitForText(apply, "星海小号A");
        waitForText(apply, "¥648");
        click(apply, "tv_apply");
        waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject applied = server.store().all("rebateApplies").get(1);
        assertEquals("901", applied.getString("sonId"));
        assertEquals("rg1", applied.getString("giftId"));
        assertEquals(0, applied.getIntValue("status"));
    }

    @Test
    public void aDailyRebatesSmallAccountDateAndOneOfTwoPrizesArePicked() {
        View apply = applyAgainFor(new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("giftId", "rg1").fluentPut("giftDesc", "钻石x100"))
                .fluentAdd(new JSONObject().fluentPut("giftId", "rg2").fluentPut("giftDesc", "金币x500")), 1);
        // two small accounts in the game: the one charged enough is picked
        click(apply, "ct_select_role");
        View accounts = window(R.id.recycler);
        click(accounts, "星海小号A(星海1区)");
        click(accounts, "确定");
        waitForText(apply, "星海小号A");
        // the date picker opens within the rebate's days, on its first, and OK keeps it
        click(apply, "ct_charge_time");
        click(window(R.id.bt_ok), "bt_ok");
        waitForText(apply, DateUtils.formatDate(1700000000000L));
        waitForText(apply, "¥648");
        // the next day, without charges, shows ¥0 and cannot be applied for; then the first again
        pickDay(apply, 1700000000000L + 86400000L);
        waitForText(apply, "¥0");
        click(apply, "tv_apply");
        assertEquals("未满足要求，请选择其它角色或日期", ShadowToast.getTextOfLatestToast());
        pickDay(apply, 1700000000000L);
        waitForText(apply, "¥648");
        // no prize chosen yet: the application waits for one
        click(apply, "tv_apply");
        assertEquals("请选择奖品", ShadowToast.getTextOfLatestToast());

        // two prizes, one to choose: the second pick replaces the first
        click(apply, "ct_prize");
        View picker = window(R.id.recycler);
        waitForText(picker, "请选择1个奖品");
        click(picker, "钻石x100");
        click(picker, "金币x500");
        assertFalse(ticked(picker, "钻石x100"));
        assertTrue(ticked(picker, "金币x500"));
        click(picker, "确定");
        waitForText(apply, "金币x500");
        // another pick, left by a tap beside the picker: it opens again on the one chosen
        View reopened = pickAndLeave(apply, "ct_prize", "钻石x100");
        assertFalse(ticked(reopened, "钻石x100"));
        assertTrue(ticked(reopened, "金币x500"));
        click(reopened, "确定");
        // so does the small account's picker
        View roles = pickAndLeave(apply, "ct_select_role", "星海小号C(星海1区)");
        assertTrue(ticked(roles, "星海小号A(星海1区)"));
        assertFalse(ticked(roles, "星海小号C(星海1区)"));
        click(roles, "确定");
        waitForText(apply, "¥648");
        click(apply, "tv_apply");
        waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rg2", server.store().all("rebateApplies").get(1).getString("giftId"));
        assertEquals("901", server.store().all("rebateApplies").get(1).getString("sonId"));

        // back in the applications, the tab of those not issued: the new one's page shows its
        // role, day, amount and prize
        click(rebates.getWindow().getDecorView(), "待发放");
        View waiting = rebates.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RebateRecordFragment && f.getUserVisibleHint()).findFirst().get().getView();
        waitForText(waiting, "累充返利");
        click(waiting, "累充返利");
        View record = next(RebateRecordDetailActivity.class).getWindow().getDecorView();
        waitForText(record, "星海小号A");
        waitForText(record, "星海1区");
        waitForText(record, DateUtils.formatDate(1700000000000L));
        waitForText(record, "648");
        waitForText(record, "金币x500");
    }

    /**
     * The application screen of a 星海远征 rebate of this type and these prizes (one to choose),
     * from the me tab through an earlier cancelled application of the small account charged enough.
     * The user has the small accounts that the store holds for the game.
     */
    private View applyAgainFor(JSONArray prizes, int type) {
        server.store().add("rebates", new JSONObject().fluentPut("rebateId", "r1").fluentPut("gameId", "101")
                .fluentPut("gameName", "星海远征").fluentPut("title", "累充返利").fluentPut("type", type)
                .fluentPut("money", 50000).fluentPut("startTime", 1700000000000L).fluentPut("endTime", 4102444800000L)
                .fluentPut("prizeCount", 1).fluentPut("giftList", prizes));
        server.store().add("rebateApplies", new JSONObject().fluentPut("uid", "1").fluentPut("rebateId", "r1")
                .fluentPut("sonId", "901").fluentPut("gameId", "101").fluentPut("gameName", "星海远征")
                .fluentPut("title", "累充返利").fluentPut("status", 6).fluentPut("createTime", 1700000000000L));

        click(meTab(), "rl_my_rebate");
        rebates = next(MyRebateActivity.class);
        View all = rebates.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RebateRecordFragment).findFirst().get().getView();
        waitForText(all, "累充返利");
        click(all, "累充返利");
        click(next(RebateRecordDetailActivity.class).getWindow().getDecorView(), "ll_game");
        RebateDetailActivity detail = next(RebateDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), "累充返利");
        click(detail.getWindow().getDecorView(), "tv_apply");
        return next(ApplyRebateActivity.class).getWindow().getDecorView();
    }

    /** The picker of this field opened again after a pick of this row left by a tap beside it. */
    private static View pickAndLeave(View apply, String field, String row) {
        click(apply, field);
        View picker = window(R.id.recycler);
        click(picker, row);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        click(apply, field);
        return window(R.id.recycler);
    }

    private static boolean ticked(View picker, String row) {
        return ((CheckBox) rowOf(findText(picker, row), R.id.cb_select).findViewById(R.id.cb_select)).isChecked();
    }

    /** Picks the day of this time in the application screen's date picker. */
    private static void pickDay(View apply, long time) {
        click(apply, "ct_charge_time");
        View dates = window(R.id.bt_ok);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        ((DatePicker) dates.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dates, "bt_ok");
    }

    /** The me tab of the app just started, showing the logged-in user. */
    private static View meTab() {
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        return root;
    }
}
