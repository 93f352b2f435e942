/*
 * Robolectric tests drive the logged-in app from its me tab through the settings, about, help,
 * feedback and customer service chat screens, and open a pushed like notice. Before each test a
 * fake server is started and the user logs in; after each test the server is stopped. Each test
 * seeds the server's store, clicks views by id name or by visible text, and takes each screen a
 * click starts with next. It then checks both the views and what the store holds afterwards. The
 * server field is the only state the tests share, and it is replaced for every test.
 */
package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.find;
import static com.drararia.sy233.AppTestSupport.login;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.startApp;
import static com.drararia.sy233.AppTestSupport.startServer;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.usercenter.help.HelpServiceCenterActivity;
import com.drararia.sy233.home.usercenter.help.SuggestionActivity;
import com.drararia.sy233.home.usercenter.massage.MessageNoticeDetailActivity;
import com.drararia.sy233.home.usercenter.model.VersionModel;
import com.drararia.sy233.home.usercenter.setting.AboutActivity;
import com.drararia.sy233.home.usercenter.setting.NewVersionActivity;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;
import com.drararia.sy233.jchat.ChatActivity;
import com.drararia.sy233.upush.MyPushIntentService;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.imageload.AppStorage;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.ImStore;
import server.AppServer;

/**
 * Job 3 from the app's start: the me tab and what it opens: the settings (switches kept, the
 * cache cleared, a newer version told of), about, help with customer service and feedback of
 * 10 to 200 characters with a picture, and the customer service chat; and a pushed notice opening
 * the notices of its kind, whose rows open whom and what they concern.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    /**
     * The fake back end for the current test: tests seed its store before clicking and read it
     * afterwards to see what the app sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        // The server must already be running here; this account's feedback is later stored with
        // uid 1, and its me tab shows the name 小鱼.
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next setUp start its own.
        server.stop();
    }

    @Test
    public void settingsKeepTheSwitchesClearTheCacheAndTellOfANewVersion() throws Exception {
        HomeActivity home = startApp();
        // A 2048-byte file under the app storage root gives the cache a nonzero size, and the
        // cache clear below must delete it.
        File cached = new File(AppStorage.getRootDir(RuntimeEnvironment.getApplication()), "cached.apk");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        // The test expects the app to treat versionCode 21 on platform 2 as newer than its own
        // build, so the update dot appears and this model is passed on.
        server.store().add("appVersions", new JSONObject().fluentPut("platform", "2").fluentPut("versionCode", 21)
                .fluentPut("versionNo", "1.12.0").fluentPut("versionDesc", "修复问题")
                .fluentPut("downloadUrl", "http://cdn.example/a.apk"));

        SettingActivity settings = openSettings(home);
        click(settings.getWindow().getDecorView(), "switch_download_game");
        // Settings is opened a second time and read from the new screen, so an unchecked switch
        // shows the choice was saved and not only toggled in the first view.
        assertFalse(((Switch) openSettings(home).findViewById(R.id.switch_download_game)).isChecked());

        click(settings.getWindow().getDecorView(), "rl_clean_cache");
        // The cache clear goes through a confirm dialog, so its confirm button is clicked.
        clickInDialog("tv_dialog_confirm");
        // The size label hides once clearing finishes, and the file is checked only after that.
        waitUntil(() -> settings.findViewById(R.id.tv_cache_size).getVisibility() == View.GONE);
        assertFalse(cached.exists());

        // The update check is asynchronous; the dot becoming visible shows that the stored version
        // was fetched before the row is clicked.
        waitUntil(() -> settings.findViewById(R.id.civ_update_remind).getVisibility() == View.VISIBLE);
        click(settings.getWindow().getDecorView(), "cl_check_update");
        NewVersionActivity update = next(NewVersionActivity.class);
        assertEquals("1.12.0", ((VersionModel) update.getIntent().getSerializableExtra("versionModel")).getVersionNo());
    }

    @Test
    public void aboutOpensTheTermsOfService() {
        SettingActivity settings = openSettings(startApp());
        click(settings.getWindow().getDecorView(), "rl_about");
        click(next(AboutActivity.class).getWindow().getDecorView(), "bt_privacy1");
        // The default of 0 would mean the extra was missing; the terms button passes 273.
        assertEquals(273, next(ShowH5Activity.class).getIntent().getIntExtra("urlPosition", 0));
    }

    @Test
    public void helpListsTheContactsAndTakesFeedbackWithAPicture() throws Exception {
        View root = startApp().getWindow().getDecorView();
        // click takes either a visible label, such as 我的, or an id name, such as rl_help_feedback.
        click(root, "我的");
        click(root, "rl_help_feedback");
        HelpServiceCenterActivity help = next(HelpServiceCenterActivity.class);
        // a page that failed to load is tried again, and the error goes
        WebView page = help.findViewById(R.id.webview);
        // Robolectric does not fail page loads by itself, so the client's error callback is called
        // by hand with code -2 for the last loaded URL.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_INTERNET_DISCONNECTED", shadowOf(page).getLastLoadedUrl());
        click(help.getWindow().getDecorView(), "点击刷新");
        // The retry must reload the page exactly once and hide the error overlay.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(View.GONE, help.findViewById(R.id.rl_root_load).getVisibility());
        click(help.getWindow().getDecorView(), "iv_service");
        // The contacts dialog may appear later than the click, so the test waits before reading
        // it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服QQ：800012345（9:00-22:00）", contacts.getListView().getAdapter().getItem(0));
        contacts.dismiss();

        click(help.getWindow().getDecorView(), "toolbar_commit");
        SuggestionActivity suggestion = next(SuggestionActivity.class);
        EditText text = (EditText) suggestion.findViewById(R.id.ed_question_desc);
        // Three characters is under the minimum of 10, so submit and confirm must end in the
        // length toast.
        text.setText("太短了");
        click(suggestion.getWindow().getDecorView(), "toolbar_commit");
        clickInDialog("tv_dialog_confirm");
        assertEquals("请在输入框描述您的问题或建议，字数为10-200个字哦", ShadowToast.getTextOfLatestToast());
        // more than 200 cannot be typed
        text.setText(new String(new char[250]).replace('\0', '长'));
        // 250 characters are set but the field keeps 200, which shows its input is capped.
        assertEquals(200, text.getText().length());

        // Thirteen characters, inside the 10 to 200 range.
        text.setText("下载游戏时进度条偶尔不动了");
        click(suggestion.getWindow().getDecorView(), "ll_add_image_layout");
        // The add-image row starts a GET_CONTENT picker; that intent is answered with the file URI
        // of a generated picture.
        Intent pick = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(suggestion).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        click(suggestion.getWindow().getDecorView(), "toolbar_commit");
        clickInDialog("tv_dialog_confirm");
        // The screen finishes after a successful submit, which signals that the store can be
        // checked.
        waitUntil(suggestion::isFinishing);
        List<JSONObject> feedbacks = server.store().all("feedbacks");
        assertEquals(1, feedbacks.size());
        assertEquals("下载游戏时进度条偶尔不动了", feedbacks.get(0).getString("msg"));
        assertEquals("1", feedbacks.get(0).getString("uid"));
        // the picture, compressed, goes with it
        assertTrue(feedbacks.get(0).getString("image").startsWith("imagecrop_"));
    }

    @Test
    public void customerServiceChatsWithTheUser() {
        // a verified user may send
        server.store().byId("users", "1").put("idCard", "110101199001011234");
        View root = startApp().getWindow().getDecorView();
        click(root, "我的");
        waitForText(root, "小鱼");
        click(root, "fl_my_c_service");
        ChatActivity chat = next(ChatActivity.class);
        View screen = chat.getWindow().getDecorView();
        // 客服小美 is awaited so the chat has loaded before anything is sent.
        waitForText(screen, "客服小美");
        // no group welfare in a chat with one person
        assertEquals(View.GONE, chat.findViewById(R.id.btn_warfare).getVisibility());
        ((EditText) chat.findViewById(R.id.et_chat)).setText("下载到一半停住了");
        click(screen, "btn_send");
        // The id shows that the message was placed in the sent-text view.
        assertEquals(R.id.tv_sent_text, waitForText(screen, "下载到一半停住了").getId());
        // A message from kefu01 to user 1 arrives as the service's reply and must land in the
        // received-text view.
        ImStore.sendAs("kefu01", "1", new TextContent("请换个网络再试试"));
        assertEquals(R.id.tv_received_text, waitForText(screen, "请换个网络再试试").getId());
    }

    /** The me tab's settings entry. */
    private static SettingActivity openSettings(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        click(root, "我的");
        // Waiting for 小鱼 ensures the profile has loaded before cl_setting is clicked.
        waitForText(root, "小鱼");
        click(root, "cl_setting");
        return next(SettingActivity.class);
    }

    /** A picture in the gallery. */
    private static File picture() throws Exception {
        // The picture is written to a real file in the external cache dir, so the picker result
        // can carry a file URI; the 20x20 bitmap is saved as PNG at quality 100.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void aPushedNoticeOpensTheNoticesOfItsKind() throws Exception {
        startApp();
        // push is set up two seconds after the privacy terms are agreed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Type 0 with a like title is the custom payload; the test expects it to open the like
        // notices.
        String custom = "{\"title\":\"新的点赞\",\"text\":\"阿强 赞了你的评论\",\"type\":0}";
        PushAgent.getInstance(app).deliver(app, new org.json.JSONObject().put("msg_id", "m-2")
                .put("body", new org.json.JSONObject().put("custom", custom)).toString());
        Intent started;
        do {
            // Other services may have been started too; the loop skips them until it reaches
            // MyPushIntentService or runs out.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MyPushIntentService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services, so the found intent goes to a built service,
        // with flags 0 and start id 1.
        Robolectric.buildService(MyPushIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        // Sending the notification's content intent acts as a tap on it.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts the home screen first and the notice list over it, so they are taken in
        // that order.
        next(HomeActivity.class);
        MessageNoticeDetailActivity likes = next(MessageNoticeDetailActivity.class);
        // Showing the list marks notice 1 read on the server, while notice 2 stays unread.
        waitUntil(() -> server.store().byId("notices", "1").getBooleanValue("read"));
        waitForText(likes.getWindow().getDecorView(), "阿强");
        assertFalse(server.store().byId("notices", "2").getBooleanValue("read"));

        // a like opens the page of who gave it, and the comment it was given to
        click(likes.getWindow().getDecorView(), "阿强");
        // The liker 阿强 opens the personal page of uid 2.
        assertEquals("2", next(PersonalCenterActivity.class).getIntent().getStringExtra("uid"));
        // The like's time is read from the list before leaving it, for comparison with the
        // comment's own time.
        String liked = ((android.widget.TextView) likes.findViewById(R.id.tv_msg_time)).getText().toString();
        click(likes.getWindow().getDecorView(), "画面很好，剧情一般。");
        CommentDetailActivity comment = next(CommentDetailActivity.class);
        // The liked comment is opened by its id, 4.
        assertEquals("4", comment.getIntent().getStringExtra("commentId"));
        // the like came after the comment was written
        waitUntil(() -> find(comment.getWindow().getDecorView(), "commnent_time") != null);
        String written = ((android.widget.TextView) find(comment.getWindow().getDecorView(), "commnent_time")).getText().toString();
        // Both times are compared as strings, which gives the right order only if they share one
        // fixed-width format; the like must not be earlier than the comment.
        assertTrue(liked + " before " + written, liked.compareTo(written) >= 0);
    }
}
