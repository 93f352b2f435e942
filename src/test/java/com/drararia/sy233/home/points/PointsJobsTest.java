/*
 * Drives the points features end to end under Robolectric, against a server started for each test.
 * Each test logs in, opens the app and reaches a welfare page through pointsPage. It then taps
 * views by id name or text, waits for the asynchronous loads, and checks both the screen and the
 * server's store: balances, orders, answer records and coupon records. Private helpers share the
 * server field: points reads a balance, ofToday picks the day's code or question, spinTheWheelTo
 * rigs and spins the wheel, and type, openDayCode and answerDayQuestion drive the number pad and
 * the daily screens. Results of started activities are handed back by hand with receiveResult.
 */
package com.drararia.sy233.home.points;

import static com.drararia.sy233.AppTestSupport.assertInOneRow;
import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.scrollToText;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static com.drararia.sy233.home.points.PointsTestSupport.pause;
import static com.drararia.sy233.home.points.PointsTestSupport.pointsPage;
import static com.drararia.sy233.home.points.PointsTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.points.getpoints.DayCodeActivity;
import com.drararia.sy233.home.points.getpoints.DayLotteryActivity;
import com.drararia.sy233.home.points.getpoints.DayQuestionActivity;
import com.drararia.sy233.home.points.getpoints.MyPrizeRecordActivity;
import com.drararia.sy233.home.points.mypoints.ExchangeOrderDetailActivity;
import com.drararia.sy233.home.points.mypoints.MyPointsValueActivity;
import com.drararia.sy233.home.points.mypoints.PointsPagerActivity;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.points.pointsshop.CommodityKindPagerActivity;
import com.drararia.sy233.home.points.pointsshop.CommoditySureOrderActivity;
import com.drararia.sy233.home.points.pointsshop.EditDeliveryAddressActivity;
import com.drararia.sy233.home.points.pointsshop.ExchangeSuccessActivity;
import com.drararia.sy233.home.points.pointsshop.ExchangeUserListActivity;
import com.drararia.sy233.home.points.pointsshop.VerifyPhoneActivity;
import com.drararia.sy233.home.usercenter.MyCouponActivity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GiftCenterActivity;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;
import com.drararia.sy233.utils.WebJsInterface;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import app.points.ui.PointsPagerFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.account.PointsApi;
import server.AppServer;

/**
 * The points jobs from the app's start: earning points on the welfare tab's second page (with the
 * tasks' buttons), the daily code, question (right or wrong) and wheel, the points shop with a
 * kind's list, and my points.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    /**
     * Started in setUp and stopped in tearDown. Tests change its store directly (prize weights,
     * cleared questions, added orders, addresses and follows) before or during a flow.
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

    /**
     * Reads the balance straight from the server's users record, so assertions check what was
     * stored rather than what a screen shows.
     */
    private int points(String uid) {
        return server.store().byId("users", uid).getIntValue("points");
    }

    /** The entry of the day, as the server chooses it. */
    private JSONObject ofToday(String collection) {
        List<JSONObject> all = server.store().all(collection);
        // The index is the epoch day modulo the count. For example, day 19000 with 3 entries gives
        // 19000 % 3 = 1, the second entry. An empty collection would divide by zero, and the test
        // that clears dailyQuestions never calls this.
        return all.get((int) (LocalDate.now().toEpochDay() % all.size()));
    }

    /**
     * Opens the wheel from the points page with only this prize to win and spins it once (one
     * draw left, then none); the result pops up once the dish has turned.
     */
    private DayLotteryActivity spinTheWheelTo(View page, String prizeName) {
        // Gives the wanted prize weight 1 and every other prize weight 0, so it is the only prize
        // with any weight. The stored objects are changed in place, before the wheel is opened.
        for (JSONObject prize : server.store().all("lotteryPrizes")) {
            prize.put("weight", prizeName.equals(prize.getString("prizeName")) ? 1 : 0);
        }
        click(page, "ll_lottery");
        DayLotteryActivity wheel = next(DayLotteryActivity.class);
        View wheelScreen = wheel.getWindow().getDecorView();
        waitForText(wheelScreen, "您剩余 1 次抽奖机会");
        final ImageView dish = (ImageView) wheel.findViewById(R.id.iv_dish);
        // The go button is tapped only once the dish drawable is set, so the spin acts on a loaded
        // wheel.
        waitUntil(() -> dish.getDrawable() != null);
        click(wheelScreen, "iv_go");
        // The remaining count dropping from 1 to 0 shows the server took the draw.
        waitForText(wheelScreen, "您剩余 0 次抽奖机会");
        // Advances the main looper by ten seconds of virtual time, so the dish's turn ends and the
        // result window is up before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return wheel;
    }

    /** Types the digits on the app's number pad. */
    private static void type(String digits) {
        // The pad is found as the window holding the first key, and each digit is tapped by its
        // text. A code such as 0000 becomes four taps on the 0 key.
        View pad = window(R.id.tv_keyboard_1);
        for (char digit : digits.toCharArray()) {
            click(pad, String.valueOf(digit));
        }
    }

    @Test
    public void signingInAndClaimingATaskAddPointsToTheBalance() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View page = pointsPage(home, 1);
        final TextView myPoints = (TextView) page.findViewById(R.id.tv_my_points);
        final TextView sign = (TextView) page.findViewById(R.id.tv_sign);
        // Starting state: balance 500 and the sign-in not yet done. fl_fix must stay gone.
        waitUntil(() -> "500".equals(myPoints.getText().toString()) && "立即签到".equals(sign.getText().toString()));
        assertEquals(View.GONE, page.findViewById(R.id.fl_fix).getVisibility());

        click(page, "tv_sign");
        // Signing in adds 5 points, so 500 becomes 505, shown both on the page and in the popup
        // holding tv_points_value.
        waitUntil(() -> "已签到".equals(sign.getText().toString()) && "505".equals(myPoints.getText().toString()));
        assertNotNull(AppTestSupport.findText(window(R.id.tv_points_value), "恭喜你获得5积分"));
        assertEquals("第1天签到成功", ((TextView) page.findViewById(R.id.tv_sign_day)).getText().toString());
        assertEquals("今天", ((TextView) page.findViewById(R.id.tv_day_1)).getText().toString());
        // The seven day cells must be laid out in one row, and so must the two task sections
        // checked next.
        assertInOneRow(page.findViewById(R.id.tv_day_1), page.findViewById(R.id.tv_day_7));
        assertInOneRow(page.findViewById(R.id.ll_day_task), page.findViewById(R.id.ll_recharge_plan));

        // back on the page, the sign-in task is done: its points are claimed once
        page = pointsPage(home, 0);
        page = pointsPage(home, 1);
        // Switching to page 0 and back reloads page 1; settle lets that reload finish before the
        // marks are checked.
        AppTestSupport.settle();
        // the welfare tab and the earn-points tab are marked while a task's points wait to be claimed
        assertFalse(welfareBadge(home).isHidden());
        assertEquals(View.VISIBLE, earnTabMark(home).getVisibility());
        // The claim button is found by scrolling, since its row may be off screen. It is scrolled
        // to again after the pause, so the row is attached when clicked.
        click(page, "ll_day_task");
        final RecyclerView tasks = (RecyclerView) page.findViewById(R.id.task_recycler);
        waitUntil(() -> scrollToText(tasks, "领取奖励") != null);
        pause();
        scrollToText(tasks, "领取奖励");
        click(tasks, "领取奖励");
        // Claiming adds another 5, so 505 becomes 510, checked in the store and on the page. With
        // nothing left to claim, both marks go away.
        waitUntil(() -> points("1") == 510 && "510".equals(myPoints.getText().toString()));
        assertNotNull(scrollToText(tasks, "已完成"));
        waitUntil(() -> welfareBadge(home).isHidden());
        assertEquals(View.GONE, earnTabMark(home).getVisibility());
    }

    @Test
    public void aSignInAfterTheRecordFailedToLoadShowsTheDaySigned() {
        AppTestSupport.login("13800000001", "123456");
        // Only the first request for the sign-in record fails, so the page starts without the past
        // days. The sign-in must still report day 1.
        server.refuseOnce("/app/points/getUserSignRecord");
        View page = pointsPage(AppTestSupport.startApp(), 1);
        final TextView sign = (TextView) page.findViewById(R.id.tv_sign);
        waitUntil(() -> "立即签到".equals(sign.getText().toString()));
        click(page, "tv_sign");
        waitUntil(() -> "已签到".equals(sign.getText().toString()));
        assertEquals("第1天签到成功", ((TextView) page.findViewById(R.id.tv_sign_day)).getText().toString());
    }

    /** The mark on the welfare page's earn-points tab. */
    private static View earnTabMark(HomeActivity home) {
        // Picks the points pager fragment from home's fragments; get() throws if none is added
        // yet, so the welfare tab must be open. Tab 1 is the earn-points tab and civ_remind is its
        // mark.
        Fragment pager = home.getSupportFragmentManager().getFragments().stream()
                .filter(each -> each instanceof PointsPagerFragment).findFirst().get();
        return ((TabLayout) pager.getView().findViewById(R.id.tabs)).getTabAt(1).getCustomView().findViewById(R.id.civ_remind);
    }

    private static ShapeBadgeItem welfareBadge(HomeActivity home) {
        // Reads home's private welfareBadge field by reflection, so renaming that field breaks
        // these tests at run time rather than at compile time.
        return ReflectionHelpers.getField(home, "welfareBadge");
    }

    @Test
    public void theWheelsCouponGoesToTheUsersCoupons() {
        AppTestSupport.login("13800000001", "123456");
        // she took the same coupon from the coupon centre before: the lists show each of hers
        server.store().add("couponRecords", new JSONObject(true).fluentPut("uid", "1").fluentPut("couponId", "cp1"));
        View page = pointsPage(AppTestSupport.startApp(), 1);
        spinTheWheelTo(page, "5元优惠券");
        View result = window(R.id.tv_prize_name);
        assertNotNull(AppTestSupport.findText(result, "5元优惠券"));
        click(result, "tv_go");
        View coupons = next(MyCouponActivity.class).getWindow().getDecorView();
        waitUntil(() -> AppTestSupport.hasText(coupons, "星海远征5元代金券") != null);
        // valid 3 days, as the wheel's rules say
        JSONObject won = server.store().all("couponRecords").stream().filter(r -> r.containsKey("limitTime")).findFirst().get();
        // Three days is 3 × 24 × 3600 × 1000 = 259,200,000 ms between receiveTime and limitTime,
        // with 1000 ms allowed either way.
        assertEquals(3L * 24 * 3600 * 1000, won.getLongValue("limitTime") - won.getLongValue("receiveTime"), 1000);
        assertNotNull(AppTestSupport.hasText(coupons, "有效期至 " + DateUtils.formatDateMinute(won.getLongValue("limitTime"))));
        // its page keeps the won coupon's end once the detail comes
        View row = AppTestSupport.hasText(coupons, "有效期至 " + DateUtils.formatDateMinute(won.getLongValue("limitTime")));
        // Climbs from the matching text view to the direct child of the RecyclerView, the row that
        // takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        View detail = next(CouponDetailActivity.class).getWindow().getDecorView();
        // The detail loads asynchronously; settle lets it arrive before the date is checked.
        AppTestSupport.settle();
        assertNotNull(AppTestSupport.hasText(detail, "有效期至 " + DateUtils.formatDateMinute(won.getLongValue("limitTime"))));
    }

    @Test
    public void theDaysCodeQuestionAndWheelEarnTheirPrizes() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View page = pointsPage(home, 1);
        // (0/1) means today's code has not been tried yet. Waiting for it also shows that the task
        // data has loaded.
        waitForText(page, "每日密令 (0/1)");

        DayCodeActivity code = openDayCode(page);
        assertInOneRow(code.findViewById(R.id.tv_code_1), code.findViewById(R.id.tv_code_4));
        // The right code is today's entry read from the store and typed on the pad. It earns 10
        // points, so 500 becomes 510.
        type(ofToday("dailyCodes").getString("code"));
        click(code.getWindow().getDecorView(), "tv_commit");
        waitForText(code.getWindow().getDecorView(), "密令正确，获得10积分");
        waitUntil(() -> points("1") == 510);

        JSONObject asked = ofToday("dailyQuestions");
        // Turns the answer letter into an option index, for example 'B' - 'A' = 1. The right
        // answer earns 10 more, so 510 becomes 520.
        int right = asked.getString("answer").charAt(0) - 'A';
        View screen = answerDayQuestion(page, asked, right).getWindow().getDecorView();
        waitForText(screen, "回答正确，获得10积分");
        waitUntil(() -> points("1") == 520);
        // opened again the same day, the question shows the answer given and takes no other
        pause();
        click(page, "rl_day_question");
        View again = next(DayQuestionActivity.class).getWindow().getDecorView();
        waitForText(again, "回答正确，获得10积分");
        // With tv_commit gone, no second answer can be sent.
        assertEquals(View.GONE, again.findViewById(R.id.tv_commit).getVisibility());

        // the wheel: only the 50 points can be won today
        DayLotteryActivity wheel = spinTheWheelTo(page, "50积分");
        View result = window(R.id.tv_prize_name);
        assertNotNull(AppTestSupport.findText(result, "恭喜您抽中"));
        assertNotNull(AppTestSupport.findText(result, "50积分"));
        // After 10 + 10 + 50 the balance is 570. It is read with no wait, so the server must have
        // credited the prize by the time the result shows.
        assertEquals(570, points("1"));
        click(result, "tv_go");
        // The result window's go button closes the wheel.
        assertTrue(wheel.isFinishing());

        // the wheel again: no draw left, and the prize in my prizes
        pause();
        click(page, "ll_lottery");
        View againScreen = next(DayLotteryActivity.class).getWindow().getDecorView();
        // Reopened the same day, the wheel keeps the count at 0.
        waitForText(againScreen, "您剩余 0 次抽奖机会");
        click(againScreen, "iv_my_lottery_record");
        MyPrizeRecordActivity prizes = next(MyPrizeRecordActivity.class);
        final RecyclerView list = (RecyclerView) prizes.findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "50积分") != null);
    }

    /** The state button of the task row with this name, shown in the task list. */
    private static View taskButton(RecyclerView tasks, String name) {
        // Waits for the row, then scrolls to it again so it is attached. rowOf climbs to the row
        // holding ll_task_state, and the state button is taken from that row.
        waitUntil(() -> scrollToText(tasks, name) != null);
        return PointsTestSupport.rowOf(scrollToText(tasks, name), R.id.ll_task_state).findViewById(R.id.ll_task_state);
    }

    @Test
    public void aTasksButtonLeadsToWhereTheTaskIsDone() throws IOException {
        AppTestSupport.login("13800000001", "123456");
        View page = pointsPage(AppTestSupport.startApp(), 1);
        RecyclerView tasks = (RecyclerView) page.findViewById(R.id.task_recycler);
        // the day's sign-in: its 立即签到 is on this page, which stays
        click(page, "ll_day_task");
        click(taskButton(tasks, "每日签到 (0/1)"), "去完成");
        pause();
        // The pager is still on item 1, so the sign-in task's button opened no other screen.
        assertEquals(1, ((android.support.v4.view.ViewPager) page.getParent()).getCurrentItem());
        // the day's game comment: the comments page
        click(taskButton(tasks, "评论一款游戏 (0/1)"), "去完成");
        SpecialDetailActivity comments = next(SpecialDetailActivity.class);
        // The comments task opens a web screen whose url extra is compared exactly.
        assertEquals("http://app.games-portal.example/static/homePop/comments.html", comments.getIntent().getStringExtra("url"));
        // it lists the featured comments; a game's link there opens the game's comments
        String list = new String(new URL(comments.getIntent().getStringExtra("url")).openStream().readAllBytes(), UTF_8);
        assertTrue(list.contains(">画面很棒，星舰可以自由改装。</a>"));
        assertTrue(list.contains("javascript:window.jsInterface.gameDetailActivityComment('101')"));
        WebView web = comments.findViewById(R.id.web_view);
        ((WebJsInterface) shadowOf(web).getJavascriptInterface("jsInterface")).gameDetailActivityComment("101");
        assertEquals(1, next(GameDetailActivityNew.class).getIntent().getIntExtra("defaultPager", 0));
        // the new user's gift: the gift centre
        pause();
        click(page, "ll_new_task");
        click(taskButton(tasks, "领取一个礼包 (0/1)"), "去完成");
        next(GiftCenterActivity.class);
        // the recharge plan's tasks: the user's games
        pause();
        click(page, "ll_recharge_plan");
        // 小鱼's small accounts charged 648 + 128 + 30 yuan in their games
        assertEquals("806元", ((TextView) page.findViewById(R.id.tv_total_recharge)).getText().toString());
        // In the recharge plan, the exchange task also leads to the user's games.
        click(taskButton(tasks, "兑换一件礼品"), "去完成");
        next(MyGamesActivity.class);
    }

    @Test
    public void aWrongCodeAndAWrongAnswerEndTheDaysTriesWithoutPoints() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View page = pointsPage(home, 1);
        waitForText(page, "每日密令 (0/1)");

        DayCodeActivity code = openDayCode(page);
        type("0000");
        click(code.getWindow().getDecorView(), "tv_commit");
        // Waits until the server has stored the wrong answer before looking for the error popup.
        waitUntil(() -> server.store().all("dailyCodeAnswers").size() == 1);
        AppTestSupport.settle();
        assertNotNull(AppTestSupport.findText(window(R.id.tv_answer_error), "很遗憾，密令错误"));
        click(window(R.id.tv_answer_error), "tv_tomorrow");
        // Robolectric does not deliver an activity result by itself. The code screen's result code
        // is therefore handed to home, and the page then shows (1/1).
        shadowOf(home).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), null);
        waitForText(page, "每日密令 (1/1)");

        pause();
        JSONObject asked = ofToday("dailyQuestions");
        // Shifts the right index by one modulo 3. For example, right answer C (2) gives (2 + 1) %
        // 3 = 0, which is A. With three options this always differs from the right one.
        int wrong = (asked.getString("answer").charAt(0) - 'A' + 1) % 3;
        DayQuestionActivity question = answerDayQuestion(page, asked, wrong);
        waitUntil(() -> server.store().all("dailyQuestionAnswers").size() == 1);
        AppTestSupport.settle();
        assertNotNull(AppTestSupport.findText(window(R.id.tv_answer_error), "很遗憾，回答错误"));
        click(window(R.id.tv_answer_error), "tv_tomorrow");
        shadowOf(home).receiveResult(question.getIntent(), shadowOf(question).getResultCode(), null);
        waitForText(page, "每日问答 (1/1)");
        // Both tries were wrong, so the balance stays at 500.
        assertEquals(500, points("1"));
    }

    @Test
    public void theDayCodesKeypadClosesOnItsCancelButton() {
        AppTestSupport.login("13800000001", "123456");
        View page = pointsPage(AppTestSupport.startApp(), 1);
        waitForText(page, "每日密令 (0/1)");
        openDayCode(page);
        View pad = window(R.id.tv_keyboard_1);
        click(pad, "取消");
        // The cancel key removes the pad's window.
        assertFalse(pad.isAttachedToWindow());
    }

    @Test
    public void withoutTodaysQuestionTheQuestionPageDoesNotSayItIsDone() {
        // Emptying the questions before the app starts leaves none for today. The page must show
        // its retry layout and keep the answer description hidden.
        server.store().all("dailyQuestions").clear();
        AppTestSupport.login("13800000001", "123456");
        click(pointsPage(AppTestSupport.startApp(), 1), "rl_day_question");
        View screen = next(DayQuestionActivity.class).getWindow().getDecorView();
        waitUntil(() -> screen.findViewById(R.id.retry_layout).isShown());
        assertFalse(screen.findViewById(R.id.tv_answer_desc).isShown());
    }

    /** The 更多 button of the shop's section of this kind, scrolled to. */
    private static View moreOfKind(RecyclerView shop, String kind) {
        // Walks every adapter position, scrolling to it and idling the main looper so the
        // RecyclerView binds it, then searches only the attached children. A section matches by
        // title and must hold a more button; if no section matches, the test fails.
        for (int i = 0; i < shop.getAdapter().getItemCount(); i++) {
            shop.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int child = 0; child < shop.getChildCount(); child++) {
                View row = shop.getChildAt(child);
                TextView title = (TextView) row.findViewById(R.id.tv_title);
                if (title != null && kind.equals(title.getText().toString()) && row.findViewById(R.id.bt_more) != null) {
                    return row.findViewById(R.id.bt_more);
                }
            }
        }
        throw new AssertionError("no section " + kind);
    }

    /** The earn-points page's daily code, its input open. */
    private static DayCodeActivity openDayCode(View page) {
        click(page, "rl_day_code");
        DayCodeActivity code = next(DayCodeActivity.class);
        final TextView today = (TextView) code.findViewById(R.id.tv_today);
        // Waits for today's text to be filled, a sign the screen has loaded, before the code input
        // is tapped open.
        waitUntil(() -> today.getText().length() > 0);
        click(code.getWindow().getDecorView(), "ll_code_layout");
        return code;
    }

    /** The earn-points page's daily question, answered with the option at this place (A is 0). */
    private static DayQuestionActivity answerDayQuestion(View page, JSONObject asked, int option) {
        click(page, "rl_day_question");
        DayQuestionActivity question = next(DayQuestionActivity.class);
        View screen = question.getWindow().getDecorView();
        waitForText(screen, asked.getString("questionContent"));
        // Options are matched by their full label: the letter, a space and the option text, for
        // example "B " followed by the second option.
        click(screen, (char) ('A' + option) + " " + asked.getJSONArray("questionOptions").getString(option));
        click(screen, "tv_commit");
        return question;
    }

    @Test
    public void aGameCardIsExchangedFromItsKindsList() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        // the balance, as the earn-points page shows it (the shop's lists check against it)
        TextView myPoints = (TextView) pointsPage(home, 1).findViewById(R.id.tv_my_points);
        waitUntil(() -> "500".equals(myPoints.getText().toString()));
        View shop = pointsPage(home, 2);
        RecyclerView list = (RecyclerView) AppTestSupport.find(shop, "recyclerview");
        // The shop list must have items, then be settled, before sections are searched.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        AppTestSupport.settle();
        click(moreOfKind(list, "游戏福利"), "bt_more");
        View kind = next(CommodityKindPagerActivity.class).getWindow().getDecorView();
        waitUntil(() -> AppTestSupport.hasText(kind, "星海远征加速卡") != null);
        // the month card is sold out
        View soldOut = PointsTestSupport.rowOf(AppTestSupport.hasText(kind, "江湖小镇月卡"), R.id.tv_exchange);
        // The sold-out item's exchange button is disabled.
        assertFalse(soldOut.findViewById(R.id.tv_exchange).isEnabled());

        click(PointsTestSupport.rowOf(AppTestSupport.hasText(kind, "星海远征加速卡"), R.id.tv_exchange), "tv_exchange");
        // the confirmation comes with the answer of the points and stock check
        AppTestSupport.settle();
        clickInDialog("tv_dialog_confirm");
        // The success screen hides its back button.
        assertFalse(next(ExchangeSuccessActivity.class).findViewById(R.id.toolbar_back).isShown());
        assertEquals("c3", server.store().all("pointsOrders").get(0).getString("commodityId"));
        // The card costs 50, so 500 becomes 450, and the order stores commodity c3.
        assertEquals(450, points("1"));
    }

    @Test
    public void aDeliveredCommodityExchangedFromItsKindsListLeavesItTheStockLeft() {
        // A saved address for user 1 lets the order form be confirmed without editing.
        server.store().add("deliveryAddresses", new JSONObject().fluentPut("uid", "1").fluentPut("name", "张三")
                .fluentPut("phone", "13800000001").fluentPut("province", "p").fluentPut("city", "c")
                .fluentPut("county", "q").fluentPut("addressDetail", "科技路1号"));
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        TextView myPoints = (TextView) pointsPage(home, 1).findViewById(R.id.tv_my_points);
        waitUntil(() -> "500".equals(myPoints.getText().toString()));
        View shop = pointsPage(home, 2);
        waitForText(shop, "实物礼品");
        AppTestSupport.settle();
        click(shop, "实物礼品");
        CommodityKindPagerActivity kind = next(CommodityKindPagerActivity.class);
        View kindScreen = kind.getWindow().getDecorView();
        waitUntil(() -> AppTestSupport.hasText(kindScreen, "蓝牙游戏手柄") != null);
        AppTestSupport.settle();
        click(PointsTestSupport.rowOf(AppTestSupport.hasText(kindScreen, "蓝牙游戏手柄"), R.id.tv_exchange), "tv_exchange");
        // the order form, with the saved address
        AppTestSupport.settle();
        CommoditySureOrderActivity order = next(CommoditySureOrderActivity.class);
        pause();
        click(order.getWindow().getDecorView(), "tv_sure");
        next(ExchangeSuccessActivity.class);
        // Hands the order screen's result code and data back to the kind list, which then shows
        // the stock left as 4.
        shadowOf(kind).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        AppTestSupport.settle();
        View row = PointsTestSupport.rowOf(AppTestSupport.hasText(kindScreen, "蓝牙游戏手柄"), R.id.tv_commodity_stocks);
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_commodity_stocks)).getText().toString());
    }

    @Test
    public void aCommodityRetriedAfterAFailedLoadShowsItself() {
        HomeActivity home = AppTestSupport.startApp();
        View shop = pointsPage(home, 2);
        waitForText(shop, "蓝牙游戏手柄");
        pause();
        // Only the first detail request fails. Tapping the retry text sends a second request,
        // which loads the item.
        server.refuseOnce("/app/points/commodityDetail");
        click(shop, "蓝牙游戏手柄");
        View detailScreen = next(CommodityDetailActivity.class).getWindow().getDecorView();
        click(waitForText(detailScreen, "点击刷新"), "点击刷新");
        waitForText(detailScreen, "蓝牙游戏手柄");
    }

    @Test
    public void aDeliveredCommodityIsExchangedThroughThePhoneCheckAndTheAddress() {
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View shop = pointsPage(home, 2);
        waitForText(shop, "实物礼品");

        pause();
        click(shop, "蓝牙游戏手柄");
        CommodityDetailActivity detail = next(CommodityDetailActivity.class);
        View detailScreen = detail.getWindow().getDecorView();
        waitForText(detailScreen, "蓝牙游戏手柄");
        click(detailScreen, "tv_exchange");

        // the phone check: a code sent to the user's phone and typed in
        VerifyPhoneActivity verify = next(VerifyPhoneActivity.class);
        pause();
        click(verify.getWindow().getDecorView(), "tv_go_retry");
        // The code is read back from the server once it has been issued for this phone.
        waitUntil(() -> server.issuedCode("13800000001") != null);
        // the pad shows when the app has the reply, not when the server has sent the code
        AppTestSupport.settle();
        pause();
        type(server.issuedCode("13800000001"));
        // A right code finishes the check screen. Its result goes to the detail as RESULT_OK, and
        // the detail moves on to the order form.
        waitUntil(verify::isFinishing);
        shadowOf(detail).receiveResult(verify.getIntent(), Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        // the order form, and the delivery address it asks for
        CommoditySureOrderActivity order = next(CommoditySureOrderActivity.class);
        View orderScreen = order.getWindow().getDecorView();
        click(orderScreen, "ll_address");
        EditDeliveryAddressActivity address = next(EditDeliveryAddressActivity.class);
        ((EditText) address.findViewById(R.id.et_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) address.findViewById(R.id.et_address_detail)).setText("科技路1号");
        // The area click is repeated inside the condition until a showing dialog holds tv_finish,
        // so the test does not depend on when a single click takes effect.
        waitUntil(() -> {
            address.findViewById(R.id.rl_area).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish) != null;
        });
        clickInDialog("tv_finish");
        click(address.getWindow().getDecorView(), "tv_save");
        waitUntil(address::isFinishing);
        // The saved address returns to the order form through the address screen's result.
        shadowOf(order).receiveResult(address.getIntent(), Activity.RESULT_OK, shadowOf(address).getResultIntent());

        pause();
        click(orderScreen, "tv_sure");
        next(ExchangeSuccessActivity.class);
        JSONObject placed = server.store().all("pointsOrders").get(0);
        assertEquals("c1", placed.getString("commodityId"));
        assertEquals("科技路1号", placed.getString("addressDetail"));
        // The controller costs 300, so 500 becomes 200, which leaves too few points for a second
        // one.
        assertEquals(200, points("1"));

        // who exchanged it, and a second one is more than the points left
        detail.finish();
        pause();
        click(shop, "蓝牙游戏手柄");
        CommodityDetailActivity second = next(CommodityDetailActivity.class);
        View secondScreen = second.getWindow().getDecorView();
        TextView refused = waitForText(secondScreen, "啊！积分不够，换不了");
        assertFalse(refused.isEnabled());
        // 阿强, who follows 小鱼 and whom 小鱼 follows, exchanged it too
        server.store().add("pointsOrders", new JSONObject().fluentPut("uid", "2").fluentPut("commodityId", "c1"));
        server.store().add("follows", new JSONObject().fluentPut("uid", "1").fluentPut("targetId", "2"));
        click(secondScreen, "tv_exchange_more");
        ExchangeUserListActivity users = next(ExchangeUserListActivity.class);
        waitForText(users.getWindow().getDecorView(), "小鱼");
        waitForText(users.getWindow().getDecorView(), "互相关注");
    }

    @Test
    public void myPointsShowTheBalanceTheRecordAndTheOrders() {
        AppTestSupport.login("13800000002", "654321");
        // an exchange made before: the card of 50 points
        PointsApi.getInstance(RuntimeEnvironment.getApplication()).exchangeCommodity(this, "c3", "", "", "none", "none");
        waitUntil(() -> server.store().all("pointsOrders").size() == 1);

        HomeActivity home = AppTestSupport.startApp();
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "fl_my_wallet");
        MyWalletActivity wallet = next(MyWalletActivity.class);
        click(wallet.getWindow().getDecorView(), "cl_points");
        MyPointsValueActivity mine = next(MyPointsValueActivity.class);
        View mineScreen = mine.getWindow().getDecorView();
        // Waits until the balance text 30 is on the my-points screen.
        waitForText(mineScreen, "30");

        click(mineScreen, "ll_points_record");
        PointsPagerActivity records = next(PointsPagerActivity.class);
        // Reaches the first pager page through the adapter's pages list, to get its list of point
        // changes.
        final RecyclerView changes = (RecyclerView) ((PointsPagerActivity.PointsPagerAdapter) ((android.support.v4.view.ViewPager)
                records.findViewById(R.id.view_pager)).getAdapter()).pages.get(0).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(changes, "兑换：星海远征加速卡") != null);

        pause();
        click(mineScreen, "ll_exchange_record");
        PointsPagerActivity orders = next(PointsPagerActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) orders.findViewById(R.id.view_pager);
        // The exchange record opens the same pager on item 1, the orders.
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView list = (RecyclerView) ((PointsPagerActivity.PointsPagerAdapter) pager.getAdapter())
                .pages.get(1).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> scrollToText(list, "星海远征加速卡") != null);
        pause();
        synchronized (server.store()) { // a copy tapped while the order is still being read copies nothing
            ((View) scrollToText(list, "星海远征加速卡").getParent()).performClick();
            next(ExchangeOrderDetailActivity.class).findViewById(R.id.tv_order_number_copy).performClick();
        }
        // Once the lock is released, the order is opened again and now loads its number.
        pause();
        ((View) scrollToText(list, "星海远征加速卡").getParent()).performClick();
        ExchangeOrderDetailActivity order = next(ExchangeOrderDetailActivity.class);
        String number = server.store().all("pointsOrders").get(0).getString("orderNumber");
        waitForText(order.getWindow().getDecorView(), number);
        // The value of 50 matches the card exchanged earlier.
        assertEquals("50", ((TextView) order.findViewById(R.id.tv_points_value)).getText().toString());
        // no empty lines for the account, name and phone of other kinds of delivery
        for (int id : new int[]{R.id.tv_recharge_account, R.id.tv_name, R.id.tv_phone}) {
            assertTrue(!order.findViewById(id).isShown());
        }
        click(order.getWindow().getDecorView(), "tv_order_number_copy");
        ClipboardManager clipboard = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the order number on the system clipboard as the first clip item.
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the shop and the earning of points, from my points: the welfare tab's pages 2 and 1
        android.support.v4.view.ViewPager welfare =
                (android.support.v4.view.ViewPager) PointsTestSupport.pointsPage(home, 0).getParent();
        pause();
        click(mineScreen, "ll_points_shop");
        // Lets the posted page switch run. The shop link goes to welfare item 2 and earning goes
        // to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, welfare.getCurrentItem());
        pause();
        click(mineScreen, "ll_get_points");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, welfare.getCurrentItem());
    }
}
