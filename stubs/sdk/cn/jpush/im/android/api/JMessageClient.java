// Stand-in for JMessage's JMessageClient (JMessage is not served by any registry): the same calls,
// answered by the in-memory ImStore instead of the JMessage service.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Callbacks run on the calling thread before the call returns. Events go to the public
 * onEvent(EventType) methods of registered receivers on the posting thread, and to their
 * onEventMainThread(EventType) methods on the main thread.
 */
public class JMessageClient {

    private JMessageClient() {
    }

    /** Takes the app key from the manifest meta-data JPUSH_APPKEY, as the SDK does. */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("JPUSH_APPKEY") != null) {
                ImStore.setAppKey(String.valueOf(info.metaData.get("JPUSH_APPKEY")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default app key
        }
    }

    public static void init(Context context, boolean msgRoaming) {
        init(context);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        ImStore.login(userName, password, callback);
    }

    public static void logout() {
        ImStore.logout();
    }

    /** The logged-in user, or null. */
    public static UserInfo getMyInfo() {
        return ImStore.getMyInfo();
    }

    public static void registerEventReceiver(Object receiver) {
        ImStore.registerReceiver(receiver);
    }

    public static void registerEventReceiver(Object receiver, int priority) {
        ImStore.registerReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ImStore.unregisterReceiver(receiver);
    }

    /** The logged-in user's existing conversation with the group, or null. */
    public static Conversation getGroupConversation(long groupId) {
        return ImStore.getConversation(ConversationType.group, String.valueOf(groupId));
    }

    public static Conversation getSingleConversation(String userName) {
        return ImStore.getConversation(ConversationType.single, userName);
    }

    public static Conversation getSingleConversation(String userName, String appKey) {
        return getSingleConversation(userName);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return ImStore.deleteConversation(ConversationType.group, String.valueOf(groupId));
    }

    public static boolean deleteSingleConversation(String userName) {
        return ImStore.deleteConversation(ConversationType.single, userName);
    }

    public static boolean deleteSingleConversation(String userName, String appKey) {
        return deleteSingleConversation(userName);
    }

    public static List<Conversation> getConversationList() {
        return ImStore.getConversationList();
    }

    public static int getAllUnReadMsgCount() {
        return ImStore.getAllUnreadCount();
    }

    public static void sendMessage(Message message) {
        ImStore.send(message);
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        ImStore.getGroupInfo(groupId, callback);
    }

    public static void removeGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        ImStore.removeGroupMembers(groupId, userNames, callback);
    }

    public static void exitGroup(long groupId, BasicCallback callback) {
        ImStore.exitGroup(groupId, callback);
    }
}
