package com.drararia.sy233.home.usercenter.help;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.setting.AboutActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 3, what the me tab opens: help and customer service (the contacts the server lists, or the
 * login screen for a visitor), feedback of 10 to 200 characters kept by the server, and about.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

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
    public void customerServiceListsTheServersContactsForAUserAndAsksAVisitorToLogIn() throws Exception {
        HelpServiceCenterActivity visitor = Robolectric.buildActivity(HelpServiceCenterActivity.class).setup().get();
        visitor.findViewById(R.id.iv_service).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        HelpServiceCenterActivity help = Robolectric.buildActivity(HelpServiceCenterActivity.class).setup().get();
        help.findViewById(R.id.iv_service).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服QQ：800012345（9:00-22:00）", contacts.getListView().getAdapter().getItem(0));
        assertEquals("客服电话：400-000-2333（9:00-22:00）", contacts.getListView().getAdapter().getItem(1));

        help.findViewById(R.id.toolbar_commit).performClick();
        assertEquals(SuggestionActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOfTenTo200CharactersReachesTheServer() throws Exception {
        login("13800000002", "654321");
        final SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText text = (EditText) suggestion.findViewById(R.id.ed_question_desc);
        text.setText("太短了");
        suggestion.findViewById(R.id.toolbar_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("请在输入框描述您的问题或建议，字数为10-200个字哦", ShadowToast.getTextOfLatestToast());

        // more than 200 cannot be typed
        text.setText(new String(new char[250]).replace('\0', '长'));
        assertEquals(200, text.getText().length());

        text.setText("下载游戏时进度条偶尔不动了");
        suggestion.findViewById(R.id.toolbar_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(suggestion::isFinishing);
        List<JSONObject> feedbacks = server.store().all("feedbacks");
        assertEquals(1, feedbacks.size());
        assertEquals("下载游戏时进度条偶尔不动了", feedbacks.get(0).getString("msg"));
        assertEquals("2", feedbacks.get(0).getString("uid"));
    }

    @Test
    public void aboutOpensTheTermsPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.bt_privacy1).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(ShowH5Activity.class.getName(), terms.getComponent().getClassName());
        assertEquals(273, terms.getIntExtra("urlPosition", 0));
    }

}
