package com.drararia.sy233.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.RichEditorInputWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 4: a post is written (section chosen from all sections, title, text and a picture; a GIF
 * over the size cap is refused), published with its picture uploaded, and shown in its section.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishPostActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() {
        server = CommunityTestSupport.startServer();
        CommunityTestSupport.bindDownloadService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostWithAPictureIsPublishedAndShownInItsSection() throws Exception {
        CommunityTestSupport.login("13800000002", "654321");
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class).setup().get();

        // the section, from all sections
        publish.findViewById(R.id.tv_choose_section).performClick();
        Intent choose = shadowOf(publish).getNextStartedActivityForResult().intent;
        AllModuleActivity sections = Robolectric.buildActivity(AllModuleActivity.class, choose).setup().get();
        sections.findViewById(R.id.tv_partition_1).performClick();
        View sectionsPage = sections.getWindow().getDecorView();
        ((View) CommunityTestSupport.waitForText(sectionsPage, "灌水闲聊").getParent()).performClick();
        assertTrue(sections.isFinishing());
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, shadowOf(sections).getResultIntent());
        assertEquals("灌水闲聊", ((TextView) publish.findViewById(R.id.tv_choose_section)).getText().toString());

        // a GIF over 3 MB is refused, a picture is taken
        File gif = folder.newFile("big.gif");
        RandomAccessFile big = new RandomAccessFile(gif, "rw");
        big.setLength(3 * 1024 * 1024 + 1);
        big.close();
        publish.findViewById(R.id.iv_choose_photo).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals("GIF图太大，请重新选择", ShadowToast.getTextOfLatestToast());
        File picture = folder.newFile("picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ((EditText) publish.findViewById(R.id.et_input_title)).setText("第一次发帖请多关照");
        // the editor page reports what was written in it, the picture included
        RichEditorInputWebView editor = publish.findViewById(R.id.input_webview);
        String html = "<p>大家好</p><img src=\"file://" + picture.getAbsolutePath() + "\" alt=\"unknown error\">";
        shadowOf((WebView) editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));

        publish.findViewById(R.id.toolbar_commit).performClick();
        CommunityTestSupport.waitUntil(publish::isFinishing);
        JSONObject post = server.store().find("communityPosts", "title", "第一次发帖请多关照");
        assertEquals("3", post.getString("moduleId"));
        assertEquals("2", post.getString("uid"));
        CommunityTestSupport.waitUntil(() -> server.store().all("postUploads").size() == 1);
        String uploaded = server.store().all("postUploads").get(0).getString("fileName");
        assertTrue(post.getString("content").contains("/" + uploaded + "\""));

        Intent shown = shadowOf(publish).getNextStartedActivity();
        assertEquals(ModuleDetailActivity.class.getName(), shown.getComponent().getClassName());
        ModuleDetailActivity section = Robolectric.buildActivity(ModuleDetailActivity.class, shown).setup().get();
        CommunityTestSupport.waitForText(section.getWindow().getDecorView(), "第一次发帖请多关照");
    }
}
