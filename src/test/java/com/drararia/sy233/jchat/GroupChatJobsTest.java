/*
 * Robolectric tests that drive the app's group chat screens from launch, against a test server
 * held in the server field and a fake chat store (ImStore) that plays the other members. Each test
 * logs a user in, starts HomeActivity and reaches a chat through the helpers groupsPage, openGroup
 * and details. It then asserts on three things: the views, the server's store records, and the
 * conversation state JMessageClient holds. setUp starts the server and resets the chat session
 * before each test, and tearDown stops it. ImStore and Pictures.path are static, so whatever a
 * test puts in them stays after the test ends.
 */
package com.drararia.sy233.jchat;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.clickInDialog;
import static com.drararia.sy233.AppTestSupport.enterInPopup;
import static com.drararia.sy233.AppTestSupport.find;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.waitForText;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.chatandmsg.ChatPointsActivity;
import com.drararia.sy233.home.chatandmsg.ChatWarfareActivity;
import com.drararia.sy233.home.chatandmsg.PointsDetailActivity;
import com.drararia.sy233.home.chatandmsg.PointsTopActivity;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.jchat.model.ConversationExtra;
import com.sj.emoji.DefEmoticons;
import com.yuyh.library.imgsel.ui.ISListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import chat.group.ChatPagerFragment;
import chat.group.GroupListFragment;
import im.ImManager;
import server.AppServer;

/**
 * Group chat from the app's start: the group list of the group chat tab and joining a game's group,
 * chatting in a group, managing it, its announcements, and its points and welfare.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
    /**
     * Id of the seeded group that openGroup opens. membership, roleOf and most sendAs calls target
     * it, while the server's records hold it as the string "10001".
     */
    private static final long GROUP = 10001L;
    /**
     * Assigned in setUp and stopped in tearDown for every test; membership and the tests read its
     * store directly.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // The server is started before the chat client's login, so that login runs while the
        // server is up.
        server = AppTestSupport.startServer();
        // nobody is logged into the app: the chat session of an earlier test ends
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started for this test.
        server.stop();
    }

    /** The group chat tab of home on its page of groups (the second tab of its strip), loaded. */
    private static View groupsPage(HomeActivity home) {
        // Switches home to the group chat tab first, so the fragments searched below are in place.
        click(home.getWindow().getDecorView(), "群聊");
        View groups = null;
        // Searches home's fragments for the ChatPagerFragment, then that page's child fragments
        // for the GroupListFragment. If neither is found, groups stays null.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ChatPagerFragment) {
                TabLayout tabs = (TabLayout) page.getView().findViewById(R.id.tabs);
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
                for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                    if (tab instanceof GroupListFragment) {
                        groups = tab.getView();
                    }
                }
            }
        }
        // Waiting for the seeded group's name shows the list has loaded from the server, so
        // callers can click in it.
        waitForText(groups, "星海远征官方群");
        return groups;
    }

    /** Logs in, starts the app and opens the chat of a group the user is in from the group list. */
    private static ChatActivity openGroup(String name, String password) {
        AppTestSupport.login(name, password);
        View screen = groupsPage(AppTestSupport.startApp());
        click(screen, "星海远征官方群");
        ChatActivity chat = next(ChatActivity.class);
        // the group's details loaded (the member count shows from the next visit on)
        TextView count = (TextView) chat.findViewById(R.id.tv_group_count);
        // "3" is the seeded group's member count. The check compares against the CharSequence
        // directly, and passing it means the group's details arrived before the test goes on.
        waitUntil(() -> "3".contentEquals(count.getText()));
        return chat;
    }

    /** The server's record of this user in the group, if any. */
    private List<JSONObject> membership(String uid) {
        // The groupId is put as a string because the store's records keep ids as strings. An empty
        // result means the user is not in GROUP.
        Map<String, Object> membership = new HashMap<>();
        membership.put("groupId", String.valueOf(GROUP));
        membership.put("uid", uid);
        return server.store().where("groupMembers", membership);
    }

    /** The details of the open chat's group, loaded. */
    private static ChatDetailActivity details(ChatActivity chat) {
        click(screen(chat), "toolbar_more");
        ChatDetailActivity details = next(ChatDetailActivity.class);
        // Waits for the group name to show, so the details screen has loaded before callers click
        // in it.
        waitForText(screen(details), "星海远征官方群");
        return details;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog shown last, once it shows. */
    private static View dialog() {
        // Both checks are needed, because getLatestDialog is null until a dialog is made, and a
        // made dialog may not be showing yet.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void aMemberLoggedInOnTheLastStartOpensHisGroupFromTheGroupList() {
        // a process of its own: the chat client is made on the home screen, after the start's log-in
        ReflectionHelpers.setStaticField(ImManager.class, "instance", null);
        // The static ImManager instance is cleared and ImStore is reset with no app key, so the
        // chat client is built again from nothing after the login below.
        ImStore.reset();
        ImStore.setAppKey(null);
        AppTestSupport.login("13800000001", "123456");
        click(groupsPage(AppTestSupport.startApp()), "星海远征官方群");
        ChatActivity chat = next(ChatActivity.class);
        waitForText(screen(chat), "星海远征官方群");
        // the chat client is logged in: a message reaches the chat
        ImStore.sendAs("2", GROUP, new TextContent("在吗"));
        // The id tells a received bubble (tv_received_text) apart from a sent one (tv_sent_text).
        assertEquals(R.id.tv_received_text, waitForText(screen(chat), "在吗").getId());
    }

    @Test
    public void joiningAGameGroupFromTheGroupListOpensItsChat() {
        AppTestSupport.login("13800000002", "654321");
        View screen = groupsPage(AppTestSupport.startApp());
        click(screen, "江湖小镇交流群");
        // The join dialog must name the chosen group before its commit button is pressed.
        assertEquals("江湖小镇交流群", AppTestSupport.findText(dialog(), "江湖小镇交流群").getText().toString());
        clickInDialog("jmui_commit_btn");
        ChatActivity chat = next(ChatActivity.class);
        waitForText(screen(chat), "江湖小镇交流群");
        // the group is told by the member's name
        waitForText(screen(chat), "阿强 加入了群聊");
        // Checks both sides of the join: the server holds exactly one membership record for uid
        // "2" in group 10002, and the chat client's group info lists that member.
        Map<String, Object> membership = new HashMap<>();
        membership.put("groupId", "10002");
        membership.put("uid", "2");
        assertEquals(1, server.store().where("groupMembers", membership).size());
        assertNotNull(((GroupInfo) JMessageClient.getGroupConversation(10002L).getTargetInfo()).getGroupMember("2", null));
    }

    @Test
    public void aMessageListsItsGroupOnTheChatsPageThatOpensIt() {
        // his notices read: only chat messages mark the chat tab
        for (JSONObject notice : server.store().where("notices", Collections.singletonMap("uid", "1"))) {
            // Marks each of user 1's notices as read, so the chat badge checked below starts
            // hidden.
            notice.put("read", true);
        }
        AppTestSupport.login("13800000001", "123456");
        HomeActivity home = AppTestSupport.startApp();
        View screen = screen(home);
        click(screen, "群聊");
        // chatBadge is a private field of HomeActivity, so it is read by reflection.
        ShapeBadgeItem chatBadge = ReflectionHelpers.getField(home, "chatBadge");
        assertTrue(chatBadge.isHidden());
        // before any message: the last member's join, at the time the server holds for it
        View joined = waitForText(screen, "阿强 加入了群聊");
        // Climbs from the matched text view up to the RecyclerView's item view, so the row's other
        // fields can be found in it.
        while (!(joined.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            joined = (View) joined.getParent();
        }
        // The expected time is formatted here from epoch 1600000000000L with the same "MM-dd
        // HH:mm" pattern and Locale.CHINA. It uses the default time zone of the run, so it is not
        // written out as a fixed string.
        assertEquals(new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date(1600000000000L)),
                ((TextView) joined.findViewById(R.id.tv_conversation_time)).getText().toString());
        ImStore.sendAs("2", GROUP, new TextContent("今晚八点集合"));
        View row = waitForText(screen, "今晚八点集合");
        // the chat tab is marked while the message is unread
        waitUntil(() -> !chatBadge.isHidden());
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        assertEquals("星海远征官方群", ((TextView) row.findViewById(R.id.tv_conversation_title)).getText().toString());
        // The unread count is "1", for the single message sent above.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_conversation_unread)).getText().toString());
        click(row, "今晚八点集合");
        ChatActivity chat = next(ChatActivity.class);
        assertEquals(R.id.tv_received_text, waitForText(screen(chat), "今晚八点集合").getId());
    }

    @Test
    public void chattingSendsTextWithAnEmoticonReceivesAndRetracts() {
        // 阿强 is real-name verified (seed)
        ChatActivity chat = openGroup("13800000002", "654321");
        View screen = screen(chat);
        EditText input = (EditText) chat.findViewById(R.id.et_chat);
        input.setText("不开外挂");
        // Selection 4 puts the cursor after the four typed characters, so the emoticon is inserted
        // at the end.
        input.setSelection(4);
        click(screen, "btn_face");
        GridView emoticons = (GridView) chat.findViewById(R.id.gv_emotion);
        // The grid gets its children only after layout, so the test waits before clicking the
        // first one.
        waitUntil(() -> emoticons.getChildCount() > 0);
        emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
        assertEquals("不开外挂" + DefEmoticons.sEmojiArray[0].emoji, input.getText().toString());
        click(screen, "btn_send");
        // a word of the filter's list (assets/filter.txt) goes out masked
        String text = "不开**" + DefEmoticons.sEmojiArray[0].emoji;
        // The expected text has "外挂" replaced by "**", one asterisk per filtered character, with
        // the emoticon kept after it.
        TextView sent = waitForText(screen, text);
        assertEquals(R.id.tv_sent_text, sent.getId());
        // Sending empties the input.
        assertEquals("", input.getText().toString());

        // another member writes
        ImStore.sendAs("1", GROUP, new TextContent("欢迎新人"));
        assertEquals(R.id.tv_received_text, waitForText(screen, "欢迎新人").getId());

        // the own message is taken back through its menu
        View welcome = PointsTestSupport.rowOf(waitForText(screen, "欢迎新人"), R.id.tv_msg_time);
        // Before the retraction, the welcome message follows the sent one and hides its time.
        assertFalse(welcome.findViewById(R.id.tv_msg_time).isShown());
        // A long press opens the message's menu, where "撤回" retracts it.
        sent.performLongClick();
        click(screen, "撤回");
        // The retracted message's bubble is removed from the list.
        waitUntil(() -> AppTestSupport.findText(screen, text) == null);
        // the message after it now follows an older one, and shows its time
        welcome = PointsTestSupport.rowOf(AppTestSupport.findText(screen, "欢迎新人"), R.id.tv_msg_time);
        assertTrue(welcome.findViewById(R.id.tv_msg_time).isShown());

        // the emoticons' short last page has its delete key where the full pages have it, in the last cell
        input.setText("好" + DefEmoticons.sEmojiArray[0].emoji);
        // With the cursor at the end, the delete key removes the emoticon just before it.
        input.setSelection(input.length());
        ViewPager pages = (ViewPager) chat.findViewById(R.id.view_epv);
        // Jumps to the last page without animation, and settle runs the pending layout so the
        // page's grid has its cells.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppTestSupport.settle();
        // The loop checks every page the pager holds, not only the current one. Each grid must
        // have 21 cells, with the delete key in the last one at position 20.
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertEquals(21, ((GridView) pages.getChildAt(i).findViewById(R.id.gv_emotion)).getAdapter().getCount());
        }
        ((GridView) pages.getChildAt(0).findViewById(R.id.gv_emotion)).performItemClick(null, 20, 20);
        assertEquals("好", input.getText().toString());
    }

    @Test
    public void anotherGroupsEventStaysOutOfTheOpenChat() {
        ChatActivity chat = openGroup("13800000001", "123456");
        RecyclerView messages = chat.findViewById(R.id.recyclerview);
        // Item count before the other group's event, used for the comparison below.
        int shown = messages.getAdapter().getItemCount();
        // she joins 江湖小镇交流群 from its game page: its chat group tells its members
        ImStore.addGroupMember(10002, "1");
        // settle runs the pending main-looper work, so any delivery of the event happens before
        // the counts are compared.
        AppTestSupport.settle();
        assertEquals(shown, messages.getAdapter().getItemCount());
    }

    @Test
    public void aLoginOnAnotherDeviceClosesTheOpenChat() {
        ChatActivity chat = openGroup("13800000001", "123456");
        // kickOut ends user 1's chat session as a login elsewhere would. The open chat must then
        // finish on its own.
        ImStore.kickOut("1");
        waitUntil(chat::isFinishing);
    }

    @Test
    public void aMemberNamedWithAtIsTold() {
        // Gives the sender an id card number on the server, as the other senders in these tests
        // have.
        server.store().byId("users", "1").put("idCard", "110101199001011234");
        AppTestSupport.login("13800000002", "654321");
        // 阿强 renames himself once his chat account is made
        server.store().byId("users", "2").put("nickname", "强哥");
        AppTestSupport.login("13800000001", "123456");
        View groups = groupsPage(AppTestSupport.startApp());
        click(groups, "星海远征官方群");
        ChatActivity chat = next(ChatActivity.class);
        // the group's details loaded
        waitUntil(() -> "3".contentEquals(((TextView) chat.findViewById(R.id.tv_group_count)).getText()));
        // typing "@" opens the members to pick from
        ((EditText) chat.findViewById(R.id.et_chat)).setText("@");
        MemberActivity members = next(MemberActivity.class);
        waitForText(screen(members), "官方小编");
        // the search keeps the members whose names hold the text
        ((EditText) members.findViewById(R.id.ed_search)).setText("强");
        // Waits until a member whose name lacks "强" has left the filtered list.
        waitUntil(() -> AppTestSupport.findText(screen(members), "官方小编") == null);
        // the keyboard's enter key leaves the search as it is
        EditText search = members.findViewById(R.id.ed_search);
        // An ACTION_DOWN followed by an ACTION_UP of the enter key makes one full key press.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("强", search.getText().toString());
        // row finds the member's list row by its shown name, and clicking the name picks that
        // member.
        click(row(members, "强哥"), "强哥");
        assertTrue(members.isFinishing());
        // The picker's result is not passed back to the chat by itself here. receiveResult hands
        // MemberActivity's result code and intent to the chat.
        shadowOf(chat).receiveResult(members.getIntent(), shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The inserted mention uses the member's current server nickname, "强哥".
        assertTrue(((EditText) chat.findViewById(R.id.et_chat)).getText().toString().contains("@强哥"));
        click(screen(chat), "btn_send");

        // 阿强's copy names him
        AppTestSupport.login("13800000002", "654321");
        // Logs the chat client in as user 2, so the conversation is read as his copy.
        ImManager.getInstance(RuntimeEnvironment.getApplication()).login();
        Message received = JMessageClient.getGroupConversation(GROUP).getLatestMessage();
        assertEquals("1", received.getFromUser().getUserName());
        assertTrue(received.isAtMe());
        // come while he was away, it marks his conversation all the same (the chats list's [有人@我])
        assertTrue(ConversationExtra.fromStr(
                JMessageClient.getGroupConversation(GROUP).getExtra()).isAtMe);
        // read from the 群 page, not the chats list, the mark goes as the chat is left
        server.store().byId("users", "2").put("idCard", "110101199001011234");
        PointsTestSupport.pause();
        // Clicks in the groups page of the home screen started earlier in this test, not in a new
        // one.
        click(groups, "星海远征官方群");
        ChatActivity read = next(ChatActivity.class);
        // onPause is called directly through the activity's private Instrumentation field, in
        // place of the chat being left.
        Instrumentation instrumentation = ReflectionHelpers.getField(read, "mInstrumentation");
        instrumentation.callActivityOnPause(read);
        assertFalse(ConversationExtra.fromStr(JMessageClient.getGroupConversation(GROUP).getExtra()).isAtMe);
    }

    /** The device's media store, holding one picture. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the test sets it before registering the provider; every query returns this
         * path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one row, whatever the uri, projection, selection or order asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The one picture is always reported as PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chattingSendsAPictureThatOpensInThePager() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 400×300 PNG into the app's cache directory for the picker to list.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = picture.getAbsolutePath();
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Pictures.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
        server.store().byId("users", "1").put("idCard", "110101199001011234");
        ChatActivity chat = openGroup("13800000001", "123456");

        click(screen(chat), "btn_multimedia");
        ISListActivity picker = next(ISListActivity.class);
        // The list is child 1 of the first view under the picker's content root.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // One row, since Pictures returns a single picture.
        waitUntil(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The label counts the one picture chosen out of at most nine.
        click(screen(picker), "确定(1/9)");
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the chat, which then sends the picture.
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitUntil(() -> find(screen(chat), "iv_sent_image") != null);
        click(screen(chat), "iv_sent_image");
        ImagesPagerActivity images = next(ImagesPagerActivity.class);
        // The pager holds one page, for the chat's only picture.
        assertEquals(1, ((ViewPager) images.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void aReceivedLargePictureShowsItsOriginalOnRequest() throws Exception {
        // noise does not compress: well over the 260 KB that is fetched without asking
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed of 1 gives the same pixels on each run. OR-ing with 0xff000000 makes every
        // pixel fully opaque.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Compressed as PNG at quality 100 and kept as a file, which sendAs then sends as an
            // ImageContent.
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChatActivity chat = openGroup("13800000001", "123456");
        ImStore.sendAs("2", GROUP, new ImageContent(picture));
        waitUntil(() -> find(screen(chat), "iv_received_image") != null);
        click(screen(chat), "iv_received_image");
        ImagesPagerActivity images = next(ImagesPagerActivity.class);
        View original = images.findViewById(R.id.tv_show_org);
        // The show-original button is visible for this large picture before it is clicked.
        assertEquals(View.VISIBLE, original.getVisibility());
        click(screen(images), "tv_show_org");
        // Once the original is fetched, both the progress layout and the button are gone.
        assertEquals(View.GONE, images.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.GONE, original.getVisibility());
        Message received = JMessageClient.getGroupConversation(GROUP).getLatestMessage();
        // The latest message's content points at the sent file's path.
        assertEquals(picture.getAbsolutePath(), ((ImageContent) received.getContent()).getLocalPath());
    }

    /** The member screen's row that shows this name. */
    private static View row(MemberActivity members, String name) {
        View shown = waitForText(screen(members), name);
        // Climbs until a view with id tv_member_name whose parent is a View is reached; if the
        // name view itself matches, it is kept.
        while (shown.getId() != R.id.tv_member_name || !(shown.getParent() instanceof View)) {
            shown = (View) shown.getParent();
        }
        View row = shown;
        // Goes on up to the RecyclerView's item view, which holds the row's buttons and checkbox.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static GroupMemberInfo.Type roleOf(String userName) {
        // Reads the role from the chat client's group info. It gives null when the member is
        // absent, which is how removal is detected.
        GroupInfo group = (GroupInfo) JMessageClient.getGroupConversation(GROUP).getTargetInfo();
        GroupMemberInfo member = group.getGroupMember(userName, null);
        return member == null ? null : member.getType();
    }

    @Test
    public void theOwnerMutesTheGroupAndPromotesSilencesAndRemovesMembers() {
        ChatActivity chat = openGroup("gm_official", "admin888");
        ChatDetailActivity details = details(chat);
        // Muting sets both the group info's no-disturb value to 1 and the conversation extra's
        // isMute flag.
        click(screen(details), "switch_is_mute");
        assertEquals(1, ((GroupInfo) JMessageClient.getGroupConversation(GROUP).getTargetInfo()).getNoDisturb());
        assertTrue(ConversationExtra.fromStr(JMessageClient.getGroupConversation(GROUP).getExtra()).isMute);

        click(screen(details), "rl_group_members");
        MemberActivity members = next(MemberActivity.class);
        // The owner's own row offers no silence button.
        assertEquals(View.GONE, row(members, "官方小编").findViewById(R.id.tv_member_silence).getVisibility());

        // 小鱼 becomes a keeper
        click(row(members, "小鱼"), "tv_member_manager");
        clickInDialog("tv_dialog_confirm");
        // The promotion is checked in the chat client, and then in the row's role label.
        waitUntil(() -> roleOf("1") == GroupMemberInfo.Type.group_keeper);
        assertEquals("管理员", ((TextView) row(members, "小鱼").findViewById(R.id.tv_member_role)).getText().toString());

        // 阿强 is silenced: the chat takes nothing from him
        // a finger's tap on 禁言, clear of the letter bar at the list's right
        AppTestSupport.tap(row(members, "阿强").findViewById(R.id.tv_member_silence));
        // The row's silence button now reads "取消禁言".
        assertNotNull(find(row(members, "阿强"), "取消禁言"));
        // sendAs from a silenced member throws IllegalStateException; if it returns normally, the
        // test fails.
        try {
            ImStore.sendAs("2", GROUP, new TextContent("我还能说话"));
            org.junit.Assert.fail("阿强 is not silenced");
        } catch (IllegalStateException silenced) {
            // refused
        }

        // 阿强 is removed: edit, select, delete, confirm
        click(screen(members), "toolbar_commit");
        click(row(members, "阿强"), "cb_member_select");
        click(screen(members), "tv_delete");
        clickInDialog("tv_dialog_confirm");
        // Removal shows in both places: the chat client no longer knows a role for uid "2", and
        // the server has no membership record for him.
        waitUntil(() -> roleOf("2") == null);
        assertTrue(membership("2").isEmpty());
    }

    @Test
    public void aMemberLeavesTheGroupFromItsDetails() {
        ChatActivity chat = openGroup("13800000001", "123456");
        ChatDetailActivity details = details(chat);
        click(screen(details), "bt_exit");
        clickInDialog("tv_dialog_confirm");
        // Leaving closes both the details screen and the chat under it.
        waitUntil(() -> details.isFinishing() && chat.isFinishing());
        // his conversation is gone and the group's messages no longer reach him
        ImStore.sendAs("2", GROUP, new TextContent("人呢"));
        // The message is sent after leaving, and his conversation with the group is still gone.
        assertNull(JMessageClient.getGroupConversation(GROUP));
        assertTrue(membership("1").isEmpty());
    }

    @Test
    public void aMemberSetsHisNicknameInTheGroupFromItsDetails() {
        ChatDetailActivity details = details(openGroup("13800000001", "123456"));
        click(screen(details), "rl_group_nickname");
        enterInPopup("鱼");
        // A one-character nickname is rejected with this toast.
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());

        click(screen(details), "rl_group_nickname");
        enterInPopup("鱼塘_1");
        // his entry among the first members shows it, and the server keeps it for the group
        waitForText(screen(details), "鱼塘_1");
        // The nickname is stored on his membership record for the group on the server.
        assertEquals("鱼塘_1", membership("1").get(0).getString("nickname"));
    }

    @Test
    public void theOwnerPublishesAnAnnouncementThatIsAnnouncedInTheGroup() {
        ChatActivity chat = openGroup("gm_official", "admin888");
        click(screen(chat), "toolbar_announcement");
        View popup = dialog();
        // The popup lists the pinned announcement before the publish button is used.
        waitForText(popup, "[置顶] 开服公告");
        click(popup, "tv_announcement_publish");
        PublishAnnouncementActivity publish = next(PublishAnnouncementActivity.class);
        ((EditText) publish.findViewById(R.id.et_title)).setText("周末活动");
        ((EditText) publish.findViewById(R.id.et_content)).setText("周六晚八点团战。");
        click(screen(publish), "toolbar_commit");
        // Publishing finishes the publish screen once it is posted.
        waitUntil(publish::isFinishing);

        // The server keeps the announcement with its content and the group's id as a string.
        JSONObject posted = server.store().find("announcements", "title", "周末活动");
        assertEquals("周六晚八点团战。", posted.getString("content"));
        assertEquals("10001", posted.getString("groupId"));
        waitForText(screen(chat), "群公告：周末活动");
        // The last message in the group is a custom message whose "title" value carries the new
        // announcement's title.
        List<Message> sent = JMessageClient.getGroupConversation(GROUP).getAllMessage();
        Message last = sent.get(sent.size() - 1);
        assertEquals(ContentType.custom, last.getContentType());
        assertEquals("周末活动", ((CustomContent) last.getContent()).getStringValue("title"));
    }

    @Test
    public void aMemberSeesHisPointsExchangesACouponAndSeesRecordsAndRanking() {
        ChatActivity chat = openGroup("13800000001", "123456");
        ChatDetailActivity details = details(chat);
        click(screen(details), "ll_chat_points");
        ChatPointsActivity points = next(ChatPointsActivity.class);
        waitForText(screen(points), "120");
        waitForText(screen(points), "你累计获得620分，排行第1 >");
        // The top of the ranking on the points screen lists this member.
        assertNotNull(find(points.findViewById(R.id.top_layout), "阿强"));

        // the 100-point coupon: the points go down and the coupon shows as taken
        click(screen(points), "ll_chat_gift");
        ChatWarfareActivity welfare = next(ChatWarfareActivity.class);
        View coupon = waitForText(screen(welfare), "¥10");
        // Climbs to the item view directly under the list, so the exchange button of this coupon
        // is found.
        while (((View) coupon.getParent()).getId() != R.id.recyclerview) {
            coupon = (View) coupon.getParent();
        }
        click(coupon, "bt_exchange");
        waitForText(coupon, "已兑换");
        TextView myPoints = (TextView) welfare.findViewById(R.id.tv_chat_points);
        // 120 points less the 100-point coupon leaves 20.
        waitUntil(() -> "20".contentEquals(myPoints.getText()));
        // The server's stock for coupon "1" reads 4 after the exchange.
        assertEquals(4, server.store().byId("groupCoupons", "1").getIntValue("stock"));

        // the record of the exchange
        click(screen(welfare), "ll_my_points");
        PointsDetailActivity records = next(PointsDetailActivity.class);
        waitForText(screen(records), "兑换10元券");
        // The exchange is recorded as −100.
        assertNotNull(AppTestSupport.findText(screen(records), "-100"));
        // with the earlier records, which make up the points earned and spent
        assertNotNull(AppTestSupport.findText(screen(records), "群活动奖励"));

        // the ranking with the user's place
        click(screen(points), "ll_points_top");
        PointsTopActivity ranking = next(PointsTopActivity.class);
        waitForText(screen(ranking), "官方小编");
        assertEquals("累计获得：620分", ((TextView) ranking.findViewById(R.id.tv_my_points)).getText().toString());
        // Her place is shown as "1", matching "排行第1" on the points screen.
        assertEquals("1", ((TextView) ranking.findViewById(R.id.tv_my_points_ranking)).getText().toString());
    }
}
