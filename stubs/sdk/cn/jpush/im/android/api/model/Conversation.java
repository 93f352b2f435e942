// Stand-in for JMessage's Conversation (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

/** One user's chat with a group or another user, with its messages in time order. */
public class Conversation {
    final String ownerName;
    private final ConversationType type;
    private final String targetId;
    private final String targetAppKey;
    final List<Message> messages = new ArrayList<>();
    int unreadCount;
    String extra = "";

    Conversation(String ownerName, ConversationType type, String targetId, String targetAppKey) {
        this.ownerName = ownerName;
        this.type = type;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
    }

    /** The logged-in user's conversation with the group (created if new); null when logged out. */
    public static Conversation createGroupConversation(long groupId) {
        return ImStore.createConversation(ConversationType.group, String.valueOf(groupId), "");
    }

    public static Conversation createSingleConversation(String userName) {
        return createSingleConversation(userName, null);
    }

    public static Conversation createSingleConversation(String userName, String appKey) {
        return ImStore.createConversation(ConversationType.single, userName, appKey);
    }

    public ConversationType getType() {
        return type;
    }

    /** The group id as text, or the other user's name. */
    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    /** A GroupInfo for a group chat, a UserInfo for a single chat. */
    public Object getTargetInfo() {
        return ImStore.targetOf(this);
    }

    public String getTitle() {
        Object target = getTargetInfo();
        if (target instanceof GroupInfo) {
            String name = ((GroupInfo) target).getGroupName();
            return name.isEmpty() ? targetId : name;
        }
        return ((UserInfo) target).getDisplayName();
    }

    public String getExtra() {
        return extra;
    }

    public boolean updateConversationExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        return true;
    }

    public int getUnReadMsgCnt() {
        return unreadCount;
    }

    public boolean resetUnreadCount() {
        unreadCount = 0;
        return true;
    }

    /** Oldest first. */
    public List<Message> getAllMessage() {
        synchronized (ImStore.class) {
            return new ArrayList<>(messages);
        }
    }

    /** Newest first: limit messages after skipping the newest offset ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> newestFirst = getAllMessage();
        Collections.reverse(newestFirst);
        int from = Math.min(Math.max(offset, 0), newestFirst.size());
        int to = Math.min(from + Math.max(limit, 0), newestFirst.size());
        return new ArrayList<>(newestFirst.subList(from, to));
    }

    public Message getLatestMessage() {
        synchronized (ImStore.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    public Message getMessage(int id) {
        synchronized (ImStore.class) {
            for (Message m : messages) {
                if (m.getId() == id) {
                    return m;
                }
            }
            return null;
        }
    }

    /** Deletes the message from this conversation only. */
    public boolean deleteMessage(int id) {
        synchronized (ImStore.class) {
            Message m = getMessage(id);
            return m != null && messages.remove(m);
        }
    }

    public boolean deleteAllMessage() {
        synchronized (ImStore.class) {
            messages.clear();
            unreadCount = 0;
            return true;
        }
    }

    public Message createSendMessage(MessageContent content) {
        return ImStore.createSendMessage(this, content, null, false);
    }

    /**
     * The customFromName argument is ignored in this stub, whereas JMessage shows it as the
     * sender's name on the message.
     */
    public Message createSendMessage(MessageContent content, List<UserInfo> atList, String customFromName) {
        return ImStore.createSendMessage(this, content, atList, false);
    }

    /**
     * As above, customFromName is dropped here, unlike JMessage, which uses it as the displayed
     * sender name.
     */
    public Message createSendMessageAtAllMember(MessageContent content, String customFromName) {
        return ImStore.createSendMessage(this, content, null, true);
    }

    public Message createSendCustomMessage(Map<? extends String, ? extends String> valuesMap) {
        CustomContent content = new CustomContent();
        content.setAllValues(valuesMap);
        return createSendMessage(content);
    }

    /** Takes back one of the user's own sent messages from every member, within the time limit. */
    public void retractMessage(Message message, BasicCallback callback) {
        ImStore.retract(this, message, callback);
    }

    String key() {
        return ImStore.key(type, targetId);
    }
}
