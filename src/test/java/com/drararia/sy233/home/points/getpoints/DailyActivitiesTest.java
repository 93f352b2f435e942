package com.drararia.sy233.home.points.getpoints;

import static com.drararia.sy233.home.points.PointsTestSupport.hasText;
import static com.drararia.sy233.home.points.PointsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.PointsTestSupport;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The daily activities: the day's code and question (right answers earn their points, and the
 * result stays for the day), the lucky wheel's remaining draws and the prizes won.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DailyActivitiesTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = PointsTestSupport.startServer();
        PointsTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The entry of the day, as the server chooses it. */
    private JSONObject ofToday(String collection) {
        List<JSONObject> all = server.store().all(collection);
        return all.get((int) (LocalDate.now().toEpochDay() % all.size()));
    }

    @Test
    public void theRightCodeAndAnswerEarnTheirPoints() {
        final DayCodeActivity codeScreen = Robolectric.buildActivity(DayCodeActivity.class).setup().get();
        final TextView commit = (TextView) codeScreen.findViewById(R.id.tv_commit);
        final TextView today = (TextView) codeScreen.findViewById(R.id.tv_today);
        waitUntil(() -> today.getText().length() > 0);
        String code = ofToday("dailyCodes").getString("code");
        codeScreen.onCodeChanged(code);
        assertEquals(code.substring(0, 1), ((TextView) codeScreen.findViewById(R.id.tv_code_1)).getText().toString());
        commit.performClick();
        final TextView codeAnswer = (TextView) codeScreen.findViewById(R.id.tv_answer);
        waitUntil(() -> "密令正确，获得10积分".equals(codeAnswer.getText().toString()));
        waitUntil(() -> server.store().byId("users", "1").getIntValue("points") == 510);

        final DayQuestionActivity questionScreen = Robolectric.buildActivity(DayQuestionActivity.class).setup().get();
        final TextView title = (TextView) questionScreen.findViewById(R.id.tv_question_title);
        waitUntil(() -> ofToday("dailyQuestions").getString("questionContent").equals(title.getText().toString()));
        char letter = ofToday("dailyQuestions").getString("answer").charAt(0);
        ((RadioButton) questionScreen.findViewById(letter)).setChecked(true);
        questionScreen.findViewById(R.id.tv_commit).performClick();
        final TextView questionAnswer = (TextView) questionScreen.findViewById(R.id.tv_answer);
        waitUntil(() -> "回答正确，获得10积分".equals(questionAnswer.getText().toString()));
        waitUntil(() -> server.store().byId("users", "1").getIntValue("points") == 520);

        // opened again the same day, the question shows the answer given and takes no other
        final DayQuestionActivity again = Robolectric.buildActivity(DayQuestionActivity.class).setup().get();
        final TextView againAnswer = (TextView) again.findViewById(R.id.tv_answer);
        waitUntil(() -> "回答正确，获得10积分".equals(againAnswer.getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.tv_commit).getVisibility());
    }

    @Test
    public void theWheelShowsTheDrawsLeftAndThePrizesWon() {
        DayLotteryActivity wheel = Robolectric.buildActivity(DayLotteryActivity.class).setup().get();
        final TextView tip = (TextView) wheel.findViewById(R.id.tv_lottery_tip);
        waitUntil(() -> "您剩余 1 次抽奖机会".equals(tip.getText().toString()));

        server.store().add("lotteryDraws", new JSONObject(true).fluentPut("uid", "1")
                .fluentPut("day", LocalDate.now().toEpochDay()).fluentPut("prizeName", "50积分")
                .fluentPut("type", 2).fluentPut("value", 50).fluentPut("winningTime", System.currentTimeMillis()));
        MyPrizeRecordActivity prizes = Robolectric.buildActivity(MyPrizeRecordActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) prizes.findViewById(R.id.recyclerview);
        waitUntil(() -> PointsTestSupport.scrollToText(list, "50积分") != null);

        DayLotteryActivity later = Robolectric.buildActivity(DayLotteryActivity.class).setup().get();
        final TextView laterTip = (TextView) later.findViewById(R.id.tv_lottery_tip);
        waitUntil(() -> "您剩余 0 次抽奖机会".equals(laterTip.getText().toString()));
        assertEquals(null, hasText(later.findViewById(android.R.id.content), "您剩余 1 次抽奖机会"));
    }
}
