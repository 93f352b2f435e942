/*
 * Checks group chat permissions against a local test server by opening chat, details and member
 * screens as given users and injecting messages as other users through ImStore. openChat and
 * openDetails log into the app first and the chat service second, so each opened screen acts as
 * the user logged in last. Both tests share the group id and the server, which setUp starts fresh
 * and tearDown stops.
 */
package com.drararia.sy233.jchat;

import static com.drararia.sy233.AppTestSupport.findText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.ChatAdapter;
import im.ImManager;
import server.AppServer;

/**
 * What each role may do in a group: only users with a verified real name send, only the owner and
 * keepers take back others' messages, a keeper manages only plain members and a member nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRolesTest {
    /**
     * Group id used by every chat, details and ImStore call here, so all messages and roles land
     * in one group.
     */
    private static final long GROUP = 10001L;
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // nobody is logged into the app: the chat session of an earlier test ends
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the same idCard state to server users 1 and 3 before logging in: filled when
     * verified, empty otherwise. It then opens the group chat and waits until the member count
     * view reads 3, so the chat has loaded before the caller acts. The chat-service login must
     * follow the app login; setUp shows that logging in without an app user ends the session
     * instead.
     */
    private ChatActivity openChat(String name, String password, boolean verified) {
        server.store().byId("users", "1").put("idCard", verified ? "110101199001011234" : "");
        server.store().byId("users", "3").put("idCard", verified ? "110101199001011234" : "");
        AppTestSupport.login(name, password);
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

    /**
     * Gives the list an exact 1080 by 1920 size and a layout pass so view holders get bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * rows on that first screen can be reached.
     */
    private static View messageView(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Text of a text message, and an empty string for any other type, so custom command messages
     * can be compared without a failed cast.
     */
    private static String summary(Message message) {
        return message.getContentType() == ContentType.text ? ((TextContent) message.getContent()).getText() : "";
    }

    @Test
    public void onlyVerifiedUsersSendAndOnlyManagersRetractOthers() {
        // without a verified real name nothing is sent
        ChatActivity member = openChat("13800000001", "123456", false);
        int before = adapter(member).getItemCount();
        ((TextView) member.findViewById(R.id.et_chat)).setText("未实名");
        member.findViewById(R.id.btn_send).performClick();
        // Runs the pending fragment commit so the real-name alert can be found by its tag on the
        // next line.
        member.getFragmentManager().executePendingTransactions();
        assertEquals(before, adapter(member).getItemCount());
        assertNotNull(member.getFragmentManager().findFragmentByTag("RealNameAlertPopu"));

        // a plain member may not take back someone else's message
        ImStore.sendAs("2", GROUP, new TextContent("他人消息"));
        // Waits until the injected message reaches the open chat, one item more than before.
        waitUntil(() -> adapter(member).getItemCount() == before + 1);
        // Position 0 holds the newest message, as the get(0) calls below also rely on; the long
        // press opens the message menu inside the activity's content view.
        messageView(member, 0).findViewById(R.id.tv_received_text).performLongClick();
        View content = member.findViewById(android.R.id.content);
        assertNotNull(findText(content, "复制"));
        // The menu offers copy but no retract item for another user's message.
        assertNull(findText(content, "撤回"));
        findText(content, "复制").performClick();

        // a "DELETE" from a manager takes the named message away
        Message other = adapter(member).getMessages().get(0);
        CustomContent delete = new CustomContent();
        delete.setStringValue("type", "DELETE");
        // A DELETE names its target by creation time and sender id, both as strings; here the
        // target is the message injected from user 2.
        delete.setStringValue("createTime", "" + other.getCreateTime());
        delete.setStringValue("fromUserName", "2");
        ImStore.sendAs("3", GROUP, delete);
        waitUntil(() -> adapter(member).getItemCount() == before);

        // the owner may take back a member's message: it goes, and a DELETE naming it is sent
        ChatActivity owner = openChat("gm_official", "admin888", true);
        ImStore.sendAs("1", GROUP, new TextContent("广告"));
        // Waits until the newest item is the injected text, since the group's earlier messages are
        // loaded too.
        waitUntil(() -> adapter(owner).getItemCount() > 0
                && "广告".equals(summary(adapter(owner).getMessages().get(0))));
        Message ad = adapter(owner).getMessages().get(0);
        messageView(owner, 0).findViewById(R.id.tv_received_text).performLongClick();
        // Picking retract in the owner's menu must remove the message from both the list and the
        // stored conversation.
        findText(owner.findViewById(android.R.id.content), "撤回").performClick();
        waitUntil(() -> !adapter(owner).getMessages().contains(ad));
        List<Message> stored = JMessageClient.getGroupConversation(GROUP).getAllMessage();
        assertFalse(stored.contains(ad));
        // The stored list keeps the newest message last, the reverse of the adapter's order, so
        // its last entry is the DELETE the retract sent.
        Message command = stored.get(stored.size() - 1);
        assertEquals(ContentType.custom, command.getContentType());
        assertEquals("DELETE", ((CustomContent) command.getContent()).getStringValue("type"));
        assertEquals("" + ad.getCreateTime(), ((CustomContent) command.getContent()).getStringValue("createTime"));
        // The command names user 1, who sent the retracted message, not the owner who retracted
        // it.
        assertEquals("1", ((CustomContent) command.getContent()).getStringValue("fromUserName"));

        // nor does a member whose chat was not open when the DELETE came find it when he opens it
        ChatActivity later = openChat("13800000002", "654321", true);
        for (Message message : adapter(later).getMessages()) {
            assertNotEquals("广告", summary(message));
        }
    }

    /** Logs into the app and the chat service and opens the group's details, as the chat's "more" does. */
    private ChatDetailActivity openDetails(String name, String password) {
        AppTestSupport.login(name, password);
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
        Conversation conversation = Conversation.createGroupConversation(GROUP);
        // The details screen takes its group from PublicCache under its TAG rather than from an
        // intent, which is why the activity is built without one.
        PublicCache.getInstance().put(ChatDetailActivity.TAG, conversation.getTargetInfo());
        ChatDetailActivity details = Robolectric.buildActivity(ChatDetailActivity.class).setup().get();
        // Waits until the group name is shown, which means the group info has loaded.
        waitUntil(() -> "星海远征官方群".equals(((TextView) details.findViewById(R.id.tv_group_name)).getText().toString()));
        return details;
    }

    /**
     * Clicks the members row, checks that the started intent names MemberActivity, and builds that
     * activity from the very intent the details screen sent.
     */
    private MemberActivity openMembers(ChatDetailActivity details) {
        details.findViewById(R.id.rl_group_members).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    /** The row of the member shown under this name. */
    private static View row(MemberActivity members, String name) {
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only laid-out children are searched, so a member whose row is off the first screen ends
        // in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_member_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aKeeperManagesOnlyPlainMembersAndAMemberNobody() {
        // the owner names 小鱼 keeper
        openDetails("gm_official", "admin888");
        GroupInfo owned = (GroupInfo) JMessageClient.getGroupConversation(GROUP).getTargetInfo();
        // Makes group member 1 a keeper; the callback requires code 0, the success result.
        owned.addGroupKeeper(Collections.singletonList(owned.getGroupMember("1", null).getUserInfo()), new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                assertEquals(0, code);
            }
        });

        // As the new keeper, the owner's row and the keeper's own row show no silence control. A
        // plain member's row shows one but no manager control, and the toolbar action reads edit.
        MemberActivity asKeeper = openMembers(openDetails("13800000001", "123456"));
        assertEquals(View.GONE, row(asKeeper, "官方小编").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asKeeper, "小鱼").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.VISIBLE, row(asKeeper, "阿强").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asKeeper, "阿强").findViewById(R.id.tv_member_manager).getVisibility());
        assertEquals("编辑", ((TextView) asKeeper.findViewById(R.id.toolbar_commit)).getText().toString());

        // As a plain member, no row shows silence or manager controls and the toolbar action is
        // empty.
        MemberActivity asMember = openMembers(openDetails("13800000002", "654321"));
        assertEquals(View.GONE, row(asMember, "小鱼").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asMember, "官方小编").findViewById(R.id.tv_member_manager).getVisibility());
        assertEquals("", ((TextView) asMember.findViewById(R.id.toolbar_commit)).getText().toString());
    }
}
