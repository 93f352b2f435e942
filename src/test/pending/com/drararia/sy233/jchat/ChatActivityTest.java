package com.drararia.sy233.jchat;

import static com.drararia.sy233.jchat.ChatTestSupport.findText;
import static com.drararia.sy233.jchat.ChatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;

import com.drararia.sy233.R;
import com.drararia.sy233.jchat.view.keyboard.XhsEmoticonsKeyBoard;
import com.sj.emoji.DefEmoticons;
import com.yuyh.library.imgsel.ui.ISListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import adapter.ChatAdapter;
import im.ImManager;
import server.AppServer;

/**
 * The group chat screen: sending text and emoticons, receiving, retracting, pictures and the
 * picture pager, and who may send or retract what.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatActivityTest {
    private static final long GROUP = 10001L;
    private AppServer server;

    @Before
    public void setUp() {
        ImStore.reset();
        server = ChatTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ChatActivity openChat(String name, String password, boolean verified) {
        server.store().byId("users", "1").put("idCard", verified ? "110101199001011234" : "");
        server.store().byId("users", "3").put("idCard", verified ? "110101199001011234" : "");
        ChatTestSupport.login(name, password);
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.KEY_GROUP_ID, GROUP).putExtra(ChatActivity.KEY_TITLE, "群聊");
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitUntil(() -> "3".equals(((TextView) activity.findViewById(R.id.tv_group_count)).getText().toString()));
        return activity;
    }

    private static ChatAdapter adapter(Activity activity) {
        return (ChatAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
    }

    private static View messageView(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void send(ChatActivity activity, String text) {
        XhsEmoticonsKeyBoard keyboard = (XhsEmoticonsKeyBoard) activity.findViewById(R.id.ek_bar);
        keyboard.getEtChat().setText(text);
        keyboard.getBtnSend().performClick();
    }

    @Test
    public void sendsTextAndEmoticonsReceivesAndRetracts() {
        ChatActivity activity = openChat("13800000001", "123456", true);
        int before = adapter(activity).getItemCount();
        XhsEmoticonsKeyBoard keyboard = (XhsEmoticonsKeyBoard) activity.findViewById(R.id.ek_bar);

        // an emoticon from the keyboard's pages goes into the text, and the text is sent
        keyboard.getEtChat().setText("大家好");
        keyboard.getEtChat().setSelection(3);
        activity.findViewById(R.id.btn_face).performClick();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        GridView page = (GridView) activity.findViewById(R.id.gv_emotion);
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertEquals("大家好" + DefEmoticons.sEmojiArray[0].emoji, keyboard.getEtChat().getText().toString());
        keyboard.getBtnSend().performClick();
        Message sent = adapter(activity).getMessages().get(0);
        assertEquals("大家好" + DefEmoticons.sEmojiArray[0].emoji, ((TextContent) sent.getContent()).getText());
        assertEquals(MessageStatus.send_success, sent.getStatus());
        assertEquals("", keyboard.getEtChat().getText().toString());

        // another member's message arrives at the bottom
        ImStore.sendAs("3", GROUP, new TextContent("欢迎新人"));
        waitUntil(() -> adapter(activity).getItemCount() == before + 2);
        assertEquals("欢迎新人", ((TextContent) adapter(activity).getMessages().get(0).getContent()).getText());
        assertNotNull(findText(messageView(activity, 0), "欢迎新人"));

        // the own message is taken back through its menu
        messageView(activity, 1).findViewById(R.id.tv_sent_text).performLongClick();
        findText(activity.findViewById(android.R.id.content), "撤回").performClick();
        waitUntil(() -> adapter(activity).getItemCount() == before + 1);
        assertEquals("欢迎新人", ((TextContent) adapter(activity).getMessages().get(0).getContent()).getText());
    }

    @Test
    public void sendsAPictureAndOpensItInThePager() throws Exception {
        ChatActivity activity = openChat("13800000001", "123456", true);
        File picture = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btn_multimedia).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ISListActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ISListActivity.EXTRA_RESULT, picked));

        Message image = adapter(activity).getMessages().get(0);
        assertEquals(ContentType.image, image.getContentType());
        assertEquals(MessageStatus.send_success, image.getStatus());

        messageView(activity, 0).findViewById(R.id.iv_sent_image).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesPagerActivity.class.getName(), pager.getComponent().getClassName());
        ImagesPagerActivity images = Robolectric.buildActivity(ImagesPagerActivity.class, pager).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) images.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(images.isFinishing());
    }

    @Test
    public void onlyVerifiedUsersSendAndOnlyManagersRetractOthers() {
        // without a verified real name nothing is sent
        ChatActivity member = openChat("13800000001", "123456", false);
        int before = adapter(member).getItemCount();
        send(member, "未实名");
        member.getFragmentManager().executePendingTransactions();
        assertEquals(before, adapter(member).getItemCount());
        assertNotNull(member.getFragmentManager().findFragmentByTag("RealNameAlertPopu"));

        // a plain member may not take back someone else's message
        ImStore.sendAs("2", GROUP, new TextContent("他人消息"));
        waitUntil(() -> adapter(member).getItemCount() == before + 1);
        messageView(member, 0).findViewById(R.id.tv_received_text).performLongClick();
        View content = member.findViewById(android.R.id.content);
        assertNotNull(findText(content, "复制"));
        assertNull(findText(content, "撤回"));
        findText(content, "复制").performClick();

        // a "DELETE" from a manager takes the named message away
        Message other = adapter(member).getMessages().get(0);
        CustomContent delete = new CustomContent();
        delete.setStringValue("type", "DELETE");
        delete.setStringValue("createTime", "" + other.getCreateTime());
        delete.setStringValue("fromUserName", "2");
        ImStore.sendAs("3", GROUP, delete);
        waitUntil(() -> adapter(member).getItemCount() == before);

        // the owner may take back a member's message: it goes, and a DELETE naming it is sent
        ChatActivity owner = openChat("gm_official", "admin888", true);
        ImStore.sendAs("1", GROUP, new TextContent("广告"));
        waitUntil(() -> adapter(owner).getItemCount() > 0
                && "广告".equals(summary(adapter(owner).getMessages().get(0))));
        Message ad = adapter(owner).getMessages().get(0);
        messageView(owner, 0).findViewById(R.id.tv_received_text).performLongClick();
        findText(owner.findViewById(android.R.id.content), "撤回").performClick();
        waitUntil(() -> !adapter(owner).getMessages().contains(ad));
        List<Message> stored = cn.jpush.im.android.api.JMessageClient.getGroupConversation(GROUP).getAllMessage();
        Message command = stored.get(stored.size() - 1);
        assertEquals(ContentType.custom, command.getContentType());
        assertEquals("DELETE", ((CustomContent) command.getContent()).getStringValue("type"));
        assertEquals("" + ad.getCreateTime(), ((CustomContent) command.getContent()).getStringValue("createTime"));
        assertEquals("1", ((CustomContent) command.getContent()).getStringValue("fromUserName"));
    }

    private static String summary(Message message) {
        return message.getContentType() == ContentType.text ? ((TextContent) message.getContent()).getText() : "";
    }
}
