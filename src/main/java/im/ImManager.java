package im;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.jchat.model.ConversationExtra;
import com.drararia.sy233.utils.SensitiveWordFilter;

/**
 * The app's session with the chat service. The chat account of an app user is their outUserId with
 * their (stored, encoded) login password, so a password change elsewhere ends the chat session too.
 * While it lives it marks conversations whose new messages name the user (@) or bring a group
 * announcement, for the conversation list and the chat screen, and keeps the count of unread chat
 * messages ("chatMsgCount") for the chat tab's badge.
 */
public class ImManager {
    private static ImManager instance;

    private ImManager(Context context) {
        JMessageClient.init(context);
        JMessageClient.registerEventReceiver(this);
        // the words that a sent text has masked (assets/filter.txt)
        SensitiveWordFilter.init(context);
    }

    public static synchronized ImManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /** The app's logged-in user, or null. */
    private static UserInfo appUser() {
        Object user = PublicCache.getInstance().get("UserInfo");
        return user instanceof UserInfo ? (UserInfo) user : null;
    }

    /** Whether the chat session is the app user's. */
    public boolean isLoggedIn() {
        UserInfo user = appUser();
        cn.jpush.im.android.api.model.UserInfo me = JMessageClient.getMyInfo();
        return user != null && me != null && me.getUserName().equals(user.outUserId);
    }

    /**
     * Logs the app's user into the chat service, ending another user's session first; does nothing
     * when the session is already theirs or nobody is logged into the app.
     */
    public void login() {
        login(null);
    }

    public void login(final BasicCallback callback) {
        UserInfo user = appUser();
        if (user == null || TextUtils.isEmpty(user.outUserId)) {
            if (JMessageClient.getMyInfo() != null) {
                JMessageClient.logout();
            }
            updateUnreadBadge();
            if (callback != null) {
                callback.gotResult(-1, "未登录");
            }
            return;
        }
        if (isLoggedIn()) {
            updateUnreadBadge();
            if (callback != null) {
                callback.gotResult(0, "");
            }
            return;
        }
        if (JMessageClient.getMyInfo() != null) {
            JMessageClient.logout();
        }
        JMessageClient.login(user.outUserId, user.getPwd(), new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                updateUnreadBadge();
                if (callback != null) {
                    callback.gotResult(code, message);
                }
            }
        });
    }

    /** A chat screen opened: the session must be the app user's (they may have changed since). */
    public void onChatPageCreated() {
        login();
    }

    /** The unread chat messages of the session, told to HomeActivity ("showMsgShapeBadge"). */
    private void updateUnreadBadge() {
        int unread = JMessageClient.getMyInfo() == null ? 0 : JMessageClient.getAllUnReadMsgCount();
        PublicCache.getInstance().put("chatMsgCount", unread);
        CallbackManager.getInstance().post("showMsgShapeBadge", true);
    }

    /**
     * Counts the new message among the unread, and marks its conversation if it names the user or
     * brings an announcement.
     */
    public void onEvent(MessageEvent event) {
        updateUnreadBadge();
        Message message = event.getMessage();
        mark(message.getTargetType() == cn.jpush.im.android.api.enums.ConversationType.group
                ? JMessageClient.getGroupConversation(Long.parseLong(message.getTargetID()))
                : JMessageClient.getSingleConversation(message.getTargetID()), message);
    }

    /** The messages that came while the user was away, handed over at his login: marked the same way. */
    public void onEvent(OfflineMessageEvent event) {
        for (Message message : event.getOfflineMessageList()) {
            mark(event.getConversation(), message);
        }
    }

    private static void mark(Conversation conversation, Message message) {
        if (conversation == null) {
            return;
        }
        ConversationExtra extra = ConversationExtra.fromStr(conversation.getExtra());
        boolean changed = false;
        if (message.getContentType() == ContentType.custom
                && "announcement".equals(((CustomContent) message.getContent()).getStringValue("type"))) {
            extra.isNewAnnounce = true;
            changed = true;
        }
        if (message.isAtAll()) {
            extra.isAtAll = true;
            changed = true;
        } else if (message.isAtMe()) {
            extra.isAtMe = true;
            changed = true;
        }
        if (changed) {
            conversation.updateConversationExtra(extra.toJsonStr());
        }
    }
}
