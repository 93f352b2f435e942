// Stand-in for JMessage's Message (JMessage is not served by any registry).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * One message in one user's conversation. The sender's message and each member's received copy
 * share the server message id.
 */
public class Message {
    private final int id;
    final Conversation conversation;
    final UserInfo fromUser;
    final MessageContent content;
    final MessageDirect direct;
    final List<String> atUserNames = new ArrayList<>();
    boolean atAll;
    MessageStatus status;
    long createTime;
    long serverMessageId;
    BasicCallback sendCompleteCallback;
    private ProgressUpdateCallback downloadProgressCallback;

    Message(int id, Conversation conversation, UserInfo fromUser, MessageContent content, MessageDirect direct,
            MessageStatus status, long createTime) {
        this.id = id;
        this.conversation = conversation;
        this.fromUser = fromUser;
        this.content = content;
        this.direct = direct;
        this.status = status;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    /** 0 until the message is sent. */
    public long getServerMessageId() {
        return serverMessageId;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getFromAppKey() {
        return fromUser.getAppKey();
    }

    public long getCreateTime() {
        return createTime;
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    /** The group for a group message, the other user for a single chat. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public String getTargetID() {
        return conversation.getTargetId();
    }

    public String getTargetAppKey() {
        return conversation.getTargetAppKey();
    }

    public boolean isAtAll() {
        return atAll;
    }

    /** Whether this received message names the conversation's owner with @. */
    public boolean isAtMe() {
        return atAll || atUserNames.contains(conversation.ownerName);
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        downloadProgressCallback = callback;
    }

    /** Stand-in only: the callback set by setOnContentDownloadProgressCallback, for downloads. */
    public ProgressUpdateCallback getContentDownloadProgressCallback() {
        return downloadProgressCallback;
    }

    public String toJson() {
        return "{\"msgid\":" + serverMessageId + ",\"from_id\":" + org.json.JSONObject.quote(fromUser.getUserName())
                + ",\"target_type\":\"" + getTargetType() + "\",\"target_id\":" + org.json.JSONObject.quote(getTargetID())
                + ",\"msg_type\":\"" + getContentType() + "\",\"create_time\":" + createTime
                + ",\"msg_body\":" + content.toJson() + "}";
    }

    @Override
    public String toString() {
        return toJson();
    }
}
