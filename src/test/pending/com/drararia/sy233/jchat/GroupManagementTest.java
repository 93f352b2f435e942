package com.drararia.sy233.jchat;

import static com.drararia.sy233.jchat.ChatTestSupport.findText;
import static com.drararia.sy233.jchat.ChatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.jchat.model.ConversationExtra;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.ImManager;
import server.AppServer;

/**
 * Managing a group: the details screen (do-not-disturb), the member screen (promoting, silencing
 * and removing by role) and publishing an announcement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupManagementTest {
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

    /** Logs into the app and the chat service and opens the group's details, as the chat's "more" does. */
    private ChatDetailActivity openDetails(String name, String password) {
        ChatTestSupport.login(name, password);
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
        Conversation conversation = Conversation.createGroupConversation(GROUP);
        PublicCache.getInstance().put(ChatDetailActivity.TAG, conversation.getTargetInfo());
        ChatDetailActivity details = Robolectric.buildActivity(ChatDetailActivity.class).setup().get();
        waitUntil(() -> "星海远征官方群".equals(((TextView) details.findViewById(R.id.tv_group_name)).getText().toString()));
        return details;
    }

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
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_member_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private static GroupMemberInfo.Type roleOf(String userName) {
        final GroupInfo[] group = new GroupInfo[1];
        JMessageClient.getGroupInfo(GROUP, new cn.jpush.im.android.api.callback.GetGroupInfoCallback() {
            @Override
            public void gotResult(int code, String message, GroupInfo info) {
                group[0] = info;
            }
        });
        GroupMemberInfo member = group[0].getGroupMember(userName, null);
        return member == null ? null : member.getType();
    }

    @Test
    public void theOwnerMutesPromotesSilencesAndRemoves() {
        ChatDetailActivity details = openDetails("gm_official", "admin888");
        Switch mute = (Switch) details.findViewById(R.id.switch_is_mute);
        mute.setChecked(true);
        GroupInfo group = (GroupInfo) JMessageClient.getGroupConversation(GROUP).getTargetInfo();
        assertEquals(1, group.getNoDisturb());
        assertTrue(ConversationExtra.fromStr(JMessageClient.getGroupConversation(GROUP).getExtra()).isMute);

        MemberActivity members = openMembers(details);
        assertEquals(View.GONE, row(members, "官方小编").findViewById(R.id.tv_member_silence).getVisibility());

        // make 小鱼 a keeper
        row(members, "小鱼").findViewById(R.id.tv_member_manager).performClick();
        confirm();
        waitUntil(() -> roleOf("1") == GroupMemberInfo.Type.group_keeper);
        assertEquals("管理员", ((TextView) row(members, "小鱼").findViewById(R.id.tv_member_role)).getText().toString());

        // silence 阿强
        TextView silence = (TextView) row(members, "阿强").findViewById(R.id.tv_member_silence);
        assertEquals("禁言", silence.getText().toString());
        silence.performClick();
        assertEquals("取消禁言", ((TextView) row(members, "阿强").findViewById(R.id.tv_member_silence)).getText().toString());

        // remove 阿强: edit, select, delete, confirm
        members.findViewById(R.id.toolbar_commit).performClick();
        ((CheckBox) row(members, "阿强").findViewById(R.id.cb_member_select)).performClick();
        members.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitUntil(() -> roleOf("2") == null);
        Map<String, Object> membership = new HashMap<>();
        membership.put("groupId", "10001");
        membership.put("uid", "2");
        assertTrue(server.store().where("groupMembers", membership).isEmpty());
    }

    @Test
    public void aKeeperManagesOnlyPlainMembersAndAMemberNobody() {
        // the owner names 小鱼 keeper
        openDetails("gm_official", "admin888");
        GroupInfo owned = (GroupInfo) JMessageClient.getGroupConversation(GROUP).getTargetInfo();
        owned.addGroupKeeper(Collections.singletonList(owned.getGroupMember("1", null).getUserInfo()), new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                assertEquals(0, code);
            }
        });

        MemberActivity asKeeper = openMembers(openDetails("13800000001", "123456"));
        assertEquals(View.GONE, row(asKeeper, "官方小编").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asKeeper, "小鱼").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.VISIBLE, row(asKeeper, "阿强").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asKeeper, "阿强").findViewById(R.id.tv_member_manager).getVisibility());
        assertEquals("编辑", ((TextView) asKeeper.findViewById(R.id.toolbar_commit)).getText().toString());

        MemberActivity asMember = openMembers(openDetails("13800000002", "654321"));
        assertEquals(View.GONE, row(asMember, "小鱼").findViewById(R.id.tv_member_silence).getVisibility());
        assertEquals(View.GONE, row(asMember, "官方小编").findViewById(R.id.tv_member_manager).getVisibility());
        assertEquals("", ((TextView) asMember.findViewById(R.id.toolbar_commit)).getText().toString());
    }

    @Test
    public void theOwnerPublishesAnAnnouncementThatIsPostedAndAnnouncedInTheGroup() {
        server.store().byId("users", "3").put("idCard", "110101199001011234");
        ChatTestSupport.login("gm_official", "admin888");
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.KEY_GROUP_ID, GROUP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        chat.findViewById(R.id.toolbar_announcement).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        waitUntil(() -> findText(popup.findViewById(R.id.ll_announcement_list), "[置顶] 开服公告") != null);
        popup.findViewById(R.id.tv_announcement_publish).performClick();
        Intent publish = shadowOf(chat).getNextStartedActivity();
        PublishAnnouncementActivity activity = Robolectric.buildActivity(PublishAnnouncementActivity.class, publish).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("周末活动");
        ((EditText) activity.findViewById(R.id.et_content)).setText("周六晚八点团战。");
        activity.findViewById(R.id.toolbar_commit).performClick();
        waitUntil(activity::isFinishing);

        JSONObject posted = server.store().find("announcements", "title", "周末活动");
        assertEquals("周六晚八点团战。", posted.getString("content"));
        assertEquals("10001", posted.getString("groupId"));
        List<Message> sent = JMessageClient.getGroupConversation(GROUP).getAllMessage();
        Message last = sent.get(sent.size() - 1);
        assertEquals(ContentType.custom, last.getContentType());
        assertEquals("announcement", ((CustomContent) last.getContent()).getStringValue("type"));
        assertEquals("周末活动", ((CustomContent) last.getContent()).getStringValue("title"));
        assertFalse(last.getServerMessageId() == 0);
    }
}
