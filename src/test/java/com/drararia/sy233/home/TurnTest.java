/*
 * Robolectric tests that rebuild a screen with recreate(), as a turn of the phone does, and then
 * check three things: the rebuilt screen still shows its content, it holds a single copy of its
 * fragments, and its tabs still act. Before each test a fresh test server is started through
 * AppTestSupport, and the screens load what it serves. Pages built without an intent get their
 * model from PublicCache, so it is put there before setup. Checks wait through AppTestSupport's
 * settle and waitForText so that background loads have finished first.
 */
package com.drararia.sy233.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.community.PostVideoFragment;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameDetailJobsTest;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.h5game.H5GameActivity;
import com.drararia.sy233.home.welfare.DiscountCouponDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.home.welfare.GiftCenterActivity;
import com.drararia.sy233.home.welfare.GiftTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/** A turn of the phone remakes the screen shown: it shows what it showed, once, and its controls still act. */
@RunWith(RobolectricTestRunner.class)
public class TurnTest {

    /**
     * The test server for the current test, started in setUp and stopped in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A page handed its model by the screen before it (the game, coupon and H5 game pages) keeps it through a turn. */
    @Test
    public void aGamePageTurnedShowsItsGame() {
        // openGame walks from the started home screen to this game's page; its intent is reused to
        // build a second page, which is then turned.
        GameDetailActivityNew page = GameDetailJobsTest.openGame(AppTestSupport.startApp(), "星海远征");
        ActivityController<GameDetailActivityNew> turned = Robolectric.buildActivity(GameDetailActivityNew.class,
                page.getIntent()).setup();
        turned.recreate();
        AppTestSupport.waitForText(turned.get().getWindow().getDecorView(), "游戏信息");

        CouponModel coupon = new CouponModel();
        coupon.couponId = "cp1";
        // The coupon page is built with no intent, so its model can only come from PublicCache
        // under this key; it must be stored before setup, and the title check after recreate shows
        // the page still finds it.
        PublicCache.getInstance().put(DiscountCouponDetailActivity.EXTRA_COUPON_INFO, coupon);
        ActivityController<DiscountCouponDetailActivity> couponPage =
                Robolectric.buildActivity(DiscountCouponDetailActivity.class).setup();
        couponPage.recreate();
        AppTestSupport.waitForText(couponPage.get().getWindow().getDecorView(), "星海远征5元代金券");

        GameInfo h5 = new GameInfo();
        h5.downloadUrl = "http://h5.example/games/105/index.html";
        // The same holds for the H5 game page; here the check is only that the page does not
        // finish itself after the turn.
        PublicCache.getInstance().put(H5GameActivity.DETAIL_GAME_INFO_KEY, h5);
        ActivityController<H5GameActivity> game = Robolectric.buildActivity(H5GameActivity.class).setup();
        game.recreate();
        assertFalse(game.get().isFinishing());
    }

    /** A video post read after the user left its screen (its state saved) shows when he comes back. */
    @Test
    public void aVideoPostReadAfterItsScreenWasLeftShowsOnReturn() {
        Intent post = new Intent(RuntimeEnvironment.getApplication(), PostVideoDetailActivity.class)
                .putExtra("postId", "4").putExtra("moduleId", "1");
        ActivityController<PostVideoDetailActivity> left;
        // The lock is held through setup, pause, state saving and stop, so the post's answer can
        // only come after the state is saved. settle then lets it arrive while the screen is
        // stopped, and start and resume must still show it.
        synchronized (server.store()) { // the server answers once the screen is left
            left = Robolectric.buildActivity(PostVideoDetailActivity.class, post).setup()
                    .pause().saveInstanceState(new Bundle()).stop();
        }
        AppTestSupport.settle();
        left.start().resume();
        AppTestSupport.waitForText(left.get().getWindow().getDecorView(), "跃迁一瞬间的录像");
    }

    @Test
    public void aVideoPostTurnedShowsItsPostOnce() {
        Intent post = new Intent(RuntimeEnvironment.getApplication(), PostVideoDetailActivity.class)
                .putExtra("postId", "4").putExtra("moduleId", "1");
        ActivityController<PostVideoDetailActivity> turned = Robolectric.buildActivity(PostVideoDetailActivity.class,
                post).setup();
        // settle lets the first load finish before the turn, so a PostVideoFragment added again by
        // the new onCreate, next to the one the fragment manager restores, would make the count
        // below 2.
        AppTestSupport.settle();
        turned.recreate();
        AppTestSupport.waitForText(turned.get().getWindow().getDecorView(), "跃迁一瞬间的录像");
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostVideoFragment).count());
    }

    @Test
    public void theGiftCentreTurnedListsItsGiftsOnce() {
        ActivityController<GiftCenterActivity> turned = Robolectric.buildActivity(GiftCenterActivity.class).setup();
        AppTestSupport.settle();
        turned.recreate();
        AppTestSupport.settle();
        // After the turn the fragment manager restores the earlier GiftTabFragment, so a second
        // one added on rebuild would make this count 2.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GiftTabFragment).count());
    }

    @Test
    public void theHomeScreenTurnedOnTheMeTabGoesToTheGamesTabOnATap() {
        // The app is started once, and a second home screen is built from its intent; that second
        // screen is the one turned.
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class,
                AppTestSupport.startApp().getIntent()).setup();
        // The last tab is chosen before the turn; after the turn, a tap on 游戏 must still move the
        // pager back to page 0.
        AppTestSupport.click(turned.get().getWindow().getDecorView(), "我的");
        turned.recreate();
        AppTestSupport.settle();
        View screen = turned.get().getWindow().getDecorView();
        AppTestSupport.click(screen, "游戏");
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void theHomeScreenOfAChannelWithoutTheWelfarePageTurnedKeepsItsPages() {
        HomeActivity home = AppTestSupport.startApp();
        // The channel is switched after the first start but before the screen that is turned.
        // Without the welfare page the tabs are one fewer, so 我的 sits at page 3 instead of 4.
        PublicCache.getInstance().put("channelId", "200000");
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        turned.recreate();
        View screen = turned.get().getWindow().getDecorView();
        AppTestSupport.click(screen, "我的");
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());
    }
}
