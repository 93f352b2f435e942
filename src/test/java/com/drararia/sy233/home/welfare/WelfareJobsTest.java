package com.drararia.sy233.home.welfare;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static com.drararia.sy233.home.points.PointsTestSupport.pause;
import static com.drararia.sy233.home.points.PointsTestSupport.pointsPage;
import static com.drararia.sy233.home.points.PointsTestSupport.rowOf;
import static com.drararia.sy233.home.points.PointsTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameDetailJobsTest;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.usercenter.MyGiftsActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * The welfare jobs from the app's start: the welfare tab (the first page of the home screen's
 * welfare tab) with its banners, games and coupons, the gift centre with a game's gifts (its gift page and its detail's gift tab) and
 * a gift's code (taken once; an installed game's from the list), the coupon centre with a
 * coupon's detail, and the limited discounts that the home feed leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareJobsTest {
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

    /** The list of the welfare tab, once its sections are in. */
    private static RecyclerView welfareList(HomeActivity home) {
        final RecyclerView list = (RecyclerView) pointsPage(home, 0).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "热门礼包") != null);
        AppTestSupport.settle();
        return list;
    }

    @Test
    public void theWelfareTabShowsGiftsTheLatestTakesAndCouponsAndReceivesACoupon() {
        // 阿强 took a code of the star sea gift a moment ago
        JSONObject code = server.store().find("giftCodes", "code", "XH-9C5V-1W8Z");
        code.put("uid", "2");
        code.put("takeTime", System.currentTimeMillis());
        RecyclerView list = welfareList(AppTestSupport.startApp());
        assertNotNull(scrollToText(list, "星海远征"));
        assertNotNull(scrollToText(list, "阿强"));

        View coupon = rowOf(scrollToText(list, "星海远征5元代金券"), R.id.tv_receive);
        TextView receive = (TextView) coupon.findViewById(R.id.tv_receive);
        assertEquals("领取", receive.getText().toString());
        // amounts come in fen
        assertNotNull(AppTestSupport.findText(coupon, "满50元可用"));
        click(coupon, "tv_receive");
        waitUntil(() -> server.store().all("couponRecords").size() == 1);
        assertEquals("cp1", server.store().all("couponRecords").get(0).getString("couponId"));
        waitUntil(() -> "已领取".equals(receive.getText().toString()));

        // the latest take leads to its gift
        pause();
        click(scrollToText(list, "阿强"), "阿强");
        waitForText(next(GiftDetailActivity.class).getWindow().getDecorView(), "星海新手礼包");
    }

    /** The banner page (a picture) of the welfare tab that shows the server's banner at this place. */
    private static View banner(RecyclerView list, int index) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = ((RollPagerView) AppTestSupport.find(list, "roll_pager")).getViewPager();
        // the pages turn on their own: the page is picked by the banner it shows, not by the one shown
        int banners = ((LoopPagerAdapter) pager.getAdapter()).getRealCount();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            int position = ReflectionHelpers.getField(page.getLayoutParams(), "position");
            if (position % banners == index) {
                return ((ViewGroup) page).getChildAt(0);
            }
        }
        throw new AssertionError("no banner " + index);
    }

    @Test
    public void theWelfareTabsBannersGamesAndCouponsOpenTheirPages() {
        RecyclerView list = welfareList(AppTestSupport.startApp());
        // the banners: a gift, then a coupon
        banner(list, 0).performClick();
        waitForText(next(GiftDetailActivity.class).getWindow().getDecorView(), "星海新手礼包");
        pause();
        banner(list, 1).performClick();
        View coupon = next(CouponDetailActivity.class).getWindow().getDecorView();
        waitForText(coupon, "星海远征5元代金券");
        // received from its detail
        click(coupon, "tv_receive");
        waitForText(coupon, "已领取");
        assertEquals("cp1", server.store().find("couponRecords", "uid", "1").getString("couponId"));

        // a coupon, and the points shop's coupon that leads to its commodity
        pause();
        click(scrollToText(list, "江湖小镇3元代金券"), "江湖小镇3元代金券");
        waitForText(next(CouponDetailActivity.class).getWindow().getDecorView(), "江湖小镇3元代金券");
        click(scrollToText(list, "手柄兑换券"), "手柄兑换券");
        waitForText(next(CommodityDetailActivity.class).getWindow().getDecorView(), "蓝牙游戏手柄");

        // a game of the gift section, with its gifts (the list is laid out no more while its
        // screen hands the game's icon over to the next)
        click(scrollToText(list, "江湖小镇"), "江湖小镇");
        View gifts = next(GameGiftListActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText((RecyclerView) gifts, "江湖小镇开店礼包") != null);
    }

    @Test
    public void aGiftIsClaimedOnceAndItsCodeCopied() {
        RecyclerView list = welfareList(AppTestSupport.startApp());
        click(rowOf(scrollToText(list, "热门礼包"), R.id.bt_more), "bt_more");
        GiftCenterActivity centre = next(GiftCenterActivity.class);
        final RecyclerView gifts = (RecyclerView) centre.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "江湖小镇开店礼包") != null);

        // the game's own gift page, from its heading
        pause();
        click(gifts, "江湖小镇");
        GameGiftListActivity gamePage = next(GameGiftListActivity.class);
        assertFalse(gamePage.findViewById(R.id.toolbar_back).isShown());
        final RecyclerView gameGifts = (RecyclerView) gamePage.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gameGifts, "江湖小镇开店礼包") != null);
        // the gift claimed on the game's gift page: its code shown and copied
        pause();
        click(gameGifts, "江湖小镇开店礼包");
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitForText(screen, "江湖小镇开店礼包");
        click(screen, "tv_reciver");
        waitForText(screen, "JH-3A7B-6N2M");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JH-3A7B-6N2M", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", server.store().find("giftCodes", "code", "JH-3A7B-6N2M").getString("uid"));
        detail.finish();
        assertEquals("1份", ((TextView) gamePage.findViewById(R.id.tv_gift_receive_count)).getText().toString());
        // and the game's page, with its gift tab (it shares the gift page's copy of the game until its own reply comes)
        pause();
        click(gamePage.getWindow().getDecorView(), "tv_game_name");
        GameDetailActivityNew game = next(GameDetailActivityNew.class);
        click(game.getWindow().getDecorView(), "福利");
        waitForText(game.getWindow().getDecorView(), "江湖小镇开店礼包");
        game.finish();
        click(gamePage.getWindow().getDecorView(), "back");
        assertTrue(gamePage.isFinishing());

        // a game not installed: its gift is taken in the game
        pause();
        click(rowOf(scrollToText(gifts, "星海新手礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        assertNotNull(AppTestSupport.findText(window(R.id.ll_game_info), "安装游戏，领取礼包"));
        // the gift centre, loaded before, knows the gift taken: its page shows the code
        pause();
        click(gifts, "江湖小镇开店礼包");
        GiftDetailActivity taken = next(GiftDetailActivity.class);
        waitForText(taken.getWindow().getDecorView(), "JH-3A7B-6N2M");
        taken.finish();
        // a gift that the user took before on another device: the second claim is refused
        server.store().find("giftCodes", "code", "XH-7F3K-2Q9D").fluentPut("uid", "1").put("takeTime", 1L);
        click(gifts, "星海新手礼包");
        View again = next(GiftDetailActivity.class).getWindow().getDecorView();
        waitForText(again, "星海新手礼包");
        click(again, "tv_reciver");
        waitUntil(() -> "您已经领取过该礼包了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store().where("giftCodes", Collections.singletonMap("uid", "1")).size());
        // the user's gifts, from the gift centre's title bar
        click(centre.getWindow().getDecorView(), "toolbar_commit");
        RecyclerView mine = (RecyclerView) next(MyGiftsActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(mine, "江湖小镇开店礼包") != null);

        // last (its finished download asks to install): on the game's gift page, the dialog starts its download and shows its state
        pause();
        click(gifts, "星海远征");
        GameGiftListActivity starSea = next(GameGiftListActivity.class);
        RecyclerView starSeaGifts = (RecyclerView) starSea.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(starSeaGifts, "星海新手礼包") != null);
        // the game's bar, full behind the download button's white word
        ProgressBar bar = (ProgressBar) starSea.findViewById(R.id.pb_progress);
        assertTrue(bar.isShown());
        assertEquals(100, bar.getProgress());
        click(rowOf(scrollToText(starSeaGifts, "星海新手礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        View dialog = window(R.id.ll_game_info);
        TextView download = (TextView) dialog.findViewById(R.id.bt_download);
        click(dialog, "bt_download");
        waitUntil(() -> !download.getText().toString().startsWith("下载游戏"));
    }

    @Test
    public void aGiftsInstallDialogShowsItsOwnGameWhileAnotherDownloads() {
        HomeActivity home = AppTestSupport.startApp();
        // 星海远征 downloads on its page, left open beneath
        GameDetailActivityNew starSea = GameDetailJobsTest.openGame(home, "星海远征");
        server.holdFiles();
        click(starSea.getWindow().getDecorView(), "bt_download");
        RecyclerView list = welfareList(home);
        click(rowOf(scrollToText(list, "热门礼包"), R.id.bt_more), "bt_more");
        RecyclerView gifts = (RecyclerView) next(GiftCenterActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "江湖小镇开店礼包") != null);
        click(rowOf(scrollToText(gifts, "江湖小镇开店礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        TextView download = (TextView) window(R.id.ll_game_info).findViewById(R.id.bt_download);
        String label = download.getText().toString();
        server.releaseFiles();
        waitUntil(() -> DataManager.getInstance(home).getDownloadInfo("101").mCurrentBytes > 0);
        AppTestSupport.settle();
        assertEquals(label, download.getText().toString());
    }

    @Test
    public void theGiftCentreShowsTheGiftHeTookOnceHeLogsInFromIt() {
        server.store().find("giftCodes", "code", "JH-3A7B-6N2M").fluentPut("uid", "1").put("takeTime", 1L);
        GiftCenterActivity centre = giftCentreLoggedOut();
        final RecyclerView gifts = (RecyclerView) centre.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "江湖小镇开店礼包") != null);
        click(rowOf(scrollToText(gifts, "江湖小镇开店礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        AppTestSupport.clickInDialog("立即登录");
        // the login screen over the gift centre, and back to it
        Instrumentation instrumentation = ReflectionHelpers.getField(centre, "mInstrumentation");
        instrumentation.callActivityOnPause(centre);
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");
        instrumentation.callActivityOnResume(centre);
        waitUntil(() -> "使用".equals(((TextView) rowOf(scrollToText(gifts, "江湖小镇开店礼包"), R.id.bt_gift_receive)
                .findViewById(R.id.bt_gift_receive)).getText().toString()));
    }

    @Test
    public void aGiftsPageShowsTheGiftHeTookOnceHeLogsInFromIt() {
        server.store().find("giftCodes", "code", "XH-7F3K-2Q9D").fluentPut("uid", "1").put("takeTime", 1L);
        final RecyclerView gifts = (RecyclerView) giftCentreLoggedOut().findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "星海新手礼包") != null);
        pause();
        click(gifts, "星海新手礼包");
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        waitForText(page, "星海新手礼包");
        pause();
        click(page, "tv_reciver");
        AppTestSupport.clickInDialog("立即登录");
        Instrumentation instrumentation = ReflectionHelpers.getField(detail, "mInstrumentation");
        instrumentation.callActivityOnPause(detail);
        AppTestSupport.logInOnTheLoginScreen("13800000001", "123456");
        instrumentation.callActivityOnResume(detail);
        waitUntil(() -> "使用".equals(((TextView) page.findViewById(R.id.tv_reciver)).getText().toString()));
    }

    /** The gift centre, from the welfare tab, after the user logs out. */
    private static GiftCenterActivity giftCentreLoggedOut() {
        HomeActivity home = AppTestSupport.startApp();
        click(home.getWindow().getDecorView(), "我的");
        AppTestSupport.logOut(home.getWindow().getDecorView());
        RecyclerView list = welfareList(home);
        click(rowOf(scrollToText(list, "热门礼包"), R.id.bt_more), "bt_more");
        return next(GiftCenterActivity.class);
    }

    @Test
    public void aGiftOfAnInstalledGameIsClaimedFromTheListWithItsCodeInTheDialog() {
        HomeActivity home = AppTestSupport.startApp();
        // the user installs 江湖小镇 meanwhile
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.jianghu";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
        RecyclerView list = welfareList(home);
        click(rowOf(scrollToText(list, "热门礼包"), R.id.bt_more), "bt_more");
        final RecyclerView gifts = (RecyclerView) next(GiftCenterActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "江湖小镇开店礼包") != null);

        pause();
        click(rowOf(scrollToText(gifts, "江湖小镇开店礼包"), R.id.bt_gift_receive), "bt_gift_receive");
        waitUntil(() -> "1".equals(server.store().find("giftCodes", "code", "JH-3A7B-6N2M").getString("uid")));
        AppTestSupport.settle();
        View dialog = window(R.id.ll_game_info);
        AppTestSupport.opaqueBehind(AppTestSupport.findText(dialog, "领取成功，请尽快使用"));
        assertNotNull(AppTestSupport.findText(dialog, "JH-3A7B-6N2M"));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JH-3A7B-6N2M", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCouponOfTheCouponCentreIsReceivedAndItsDetailShown() {
        RecyclerView list = welfareList(AppTestSupport.startApp());
        click(rowOf(scrollToText(list, "游戏优惠券"), R.id.bt_more), "bt_more");
        CouponCenterActivity centre = next(CouponCenterActivity.class);
        final RecyclerView coupons = (RecyclerView) centre.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(coupons, "江湖小镇3元代金券") != null);
        AppTestSupport.settle();
        View row = rowOf(scrollToText(coupons, "江湖小镇3元代金券"), R.id.tv_receive);
        final TextView receive = (TextView) row.findViewById(R.id.tv_receive);
        click(row, "tv_receive");
        waitUntil(() -> "已领取".equals(receive.getText().toString()));
        assertEquals("cp2", server.store().find("couponRecords", "uid", "1").getString("couponId"));

        pause();
        click(coupons, "江湖小镇3元代金券");
        CouponDetailActivity detail = next(CouponDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), "江湖小镇3元代金券");
        waitForText(detail.getWindow().getDecorView(), "已领取");
        detail.finish();

        // a coupon received on its own page shows received in the centre too
        pause();
        click(coupons, "星海远征5元代金券");
        View other = next(CouponDetailActivity.class).getWindow().getDecorView();
        waitForText(other, "星海远征5元代金券");
        AppTestSupport.settle();
        click(other, "tv_receive");
        waitForText(other, "已领取");
        TextView otherRow = (TextView) rowOf(scrollToText(coupons, "星海远征5元代金券"), R.id.tv_receive)
                .findViewById(R.id.tv_receive);
        waitUntil(() -> "已领取".equals(otherRow.getText().toString()));
    }

    @Test
    public void aGiftsShareLeftIsShownAsItsWholePercentOnItsDetailAndTheGamesWelfareTab() {
        // the star sea gift has 100 codes, 47 of them taken by others: 53 left, 53%
        for (int i = 3; i < 100; i++) {
            server.store().add("giftCodes", new JSONObject(true).fluentPut("giftId", "g1")
                    .fluentPut("code", "XH-" + i).fluentPut("uid", i < 50 ? "2" : ""));
        }
        HomeActivity home = AppTestSupport.startApp();
        GameDetailActivityNew game = GameDetailJobsTest.openGame(home, "星海远征");
        click(game.getWindow().getDecorView(), "福利");
        View row = rowOf(waitForText(game.getWindow().getDecorView(), "星海新手礼包"), R.id.tv_progress);
        assertEquals("剩余53%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
        game.finish();
        RecyclerView list = welfareList(home);
        click(rowOf(scrollToText(list, "热门礼包"), R.id.bt_more), "bt_more");
        RecyclerView gifts = (RecyclerView) next(GiftCenterActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(gifts, "星海新手礼包") != null);
        pause();
        click(gifts, "星海新手礼包");
        View detail = next(GiftDetailActivity.class).getWindow().getDecorView();
        waitForText(detail, "星海新手礼包");
        assertEquals("剩余：53%", ((TextView) detail.findViewById(R.id.tv_progress)).getText().toString());
    }

    /** Scrolls the feed to its limited discount row; that row's place among the laid-out rows, or -1. */
    private static int discountRow(RecyclerView feed) {
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int child = 0; child < feed.getChildCount(); child++) {
                if (feed.getChildAt(child).findViewById(R.id.tv_timetip) != null) {
                    return child;
                }
            }
        }
        return -1;
    }

    @Test
    public void theHomeFeedLeadsToTheLimitedDiscounts() {
        HomeActivity home = AppTestSupport.startApp();
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerview);
        // the discount row (its heading has no title) and the heading laid out above it
        waitUntil(() -> discountRow(feed) > 0);
        click(feed.getChildAt(discountRow(feed) - 1), "bt_more");
        LimitDiscountActivity page = next(LimitDiscountActivity.class);
        // the list brings its own title bar: the screen's own stays hidden
        assertFalse(page.findViewById(R.id.toolbar_back).isShown());
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "限时折扣，低至3.8折") != null);
        assertNotNull(scrollToText(list, "方块消消乐"));
        // a game's row shows the event's discount beside its own, the original
        View game = rowOf(scrollToText(list, "星海远征"), R.id.tv_original_discount);
        assertEquals("3.8折", ((TextView) game.findViewById(R.id.tv_discount)).getText().toString());
        assertEquals("6折", ((TextView) game.findViewById(R.id.tv_original_discount)).getText().toString());
        TextView time = (TextView) rowOf(scrollToText(list, "限时折扣，低至3.8折"), R.id.tv_event_time)
                .findViewById(R.id.tv_event_time);
        waitUntil(() -> time.getText().toString().startsWith("距离活动结束："));
    }
}
