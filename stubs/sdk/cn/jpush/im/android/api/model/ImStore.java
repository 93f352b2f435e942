// Stand-in only (no such class in JMessage, which no registry serves): the in-memory chat service
// behind the JMessage stand-in. JMessageClient and the model classes call it for the logged-in
// user; the server stand-in and tests call its public seeding and "other user" methods.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.api.BasicCallback;

/**
 * Accounts (each with its own conversations), groups, and the receivers registered for events.
 * A sent message is copied into every other member's conversation; the copy reaches the
 * logged-in user as a MessageEvent, or as an OfflineMessageEvent at their next login.
 */
public final class ImStore {
    // Response codes of this stand-in (0 is success).
    public static final int ERR_NOT_LOGGED_IN = 871300;
    public static final int ERR_USER_NOT_EXIST = 801003;
    public static final int ERR_WRONG_PASSWORD = 801004;
    public static final int ERR_GROUP_NOT_EXIST = 898002;
    public static final int ERR_NOT_GROUP_MEMBER = 898003;
    public static final int ERR_NO_PERMISSION = 898004;
    public static final int ERR_SILENCED = 898005;
    public static final int ERR_MESSAGE_STATE = 898006;
    public static final int ERR_RETRACT_TIMEOUT = 855001;
    public static final int ERR_RETRACT_NOT_OWN = 855002;
    public static final int ERR_NO_AVATAR = 871311;

    /** Own messages may be retracted for this long after sending. */
    public static final long RETRACT_LIMIT_MS = 3 * 60 * 1000L;

    private static final class Account {
        final UserInfo info;
        String password;
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Map<Conversation, List<Message>> offline = new LinkedHashMap<>();

        Account(UserInfo info, String password) {
            this.info = info;
            this.password = password;
        }

        String name() {
            return info.getUserName();
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<Long, GroupInfo> groups = new LinkedHashMap<>();
    private static final Map<String, Object> placeholders = new HashMap<>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static Account current;
    private static String appKey = "";
    private static long nextUserId = 1;
    private static long nextServerMessageId = 1;
    private static int nextMessageId = 1;

    private ImStore() {
    }

    // ---- seeding and the other users' side (server stand-in, tests) ----

    public static synchronized void reset() {
        accounts.clear();
        groups.clear();
        placeholders.clear();
        receivers.clear();
        current = null;
    }

    public static synchronized void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    static synchronized String appKey() {
        return appKey;
    }

    public static UserInfo addUser(String userName, String password, String nickname) {
        return addUser(userName, password, nickname, null);
    }

    /** Adds an account, or returns the existing one with the nickname and the extras given. */
    public static synchronized UserInfo addUser(String userName, String password, String nickname,
                                                Map<String, String> extras) {
        Account a = accounts.get(userName);
        if (a == null) {
            a = new Account(new UserInfo(nextUserId++, userName, appKey, nickname), password);
            accounts.put(userName, a);
        } else if (nickname != null) {
            a.info.nickname = nickname;
        }
        if (extras != null) {
            a.info.extras.putAll(extras);
        }
        return a.info;
    }

    public static synchronized GroupInfo createGroup(long groupId, String name, String description,
                                                     String ownerUserName) {
        Account owner = requireAccount(ownerUserName);
        GroupInfo g = new GroupInfo(groupId, name, description);
        g.members.add(new GroupMemberInfo(owner.info, GroupMemberInfo.Type.group_owner));
        groups.put(groupId, g);
        return g;
    }

    /** The name a group event shows for this account: its nickname, else its user name. */
    public static synchronized String displayName(String userName) {
        Account a = accounts.get(userName);
        return a == null ? userName : a.info.getDisplayName();
    }

    /** The server's side of joining: adds the user and tells the members. */
    public static synchronized void addGroupMember(long groupId, String userName) {
        addGroupMember(groupId, userName, now());
    }

    /** As above, the join told to the members as made at this time (milliseconds). */
    public static synchronized void addGroupMember(long groupId, String userName, long time) {
        GroupInfo g = requireGroup(groupId);
        Account a = requireAccount(userName);
        if (g.find(userName) == null) {
            g.members.add(new GroupMemberInfo(a.info, GroupMemberInfo.Type.group_member));
            notifyGroup(g, EventNotificationType.group_member_added, a.info, Collections.singletonList(userName),
                    Collections.<Account>emptyList(), time);
        }
    }

    /** Another user sends to a group; returns the sender's message. */
    public static synchronized Message sendAs(String fromUserName, long groupId, MessageContent content) {
        return sendAs(requireAccount(fromUserName), ConversationType.group, String.valueOf(groupId), content);
    }

    /** Another user sends to one user; returns the sender's message. */
    public static synchronized Message sendAs(String fromUserName, String toUserName, MessageContent content) {
        return sendAs(requireAccount(fromUserName), ConversationType.single, toUserName, content);
    }

    /** A password change elsewhere ends the user's session here. */
    public static synchronized void changePassword(String userName, String newPassword) {
        Account a = requireAccount(userName);
        a.password = newPassword;
        endSession(a, LoginStateChangeEvent.Reason.user_password_change);
    }

    /** A login on another device ends the user's session here. */
    public static synchronized void kickOut(String userName) {
        endSession(requireAccount(userName), LoginStateChangeEvent.Reason.user_logout);
    }

    // ---- the logged-in user's side (JMessageClient and the model classes) ----

    public static void login(String userName, String password, BasicCallback callback) {
        int code;
        List<Object> offlineEvents = new ArrayList<>();
        synchronized (ImStore.class) {
            Account a = accounts.get(userName);
            if (a == null) {
                code = ERR_USER_NOT_EXIST;
            } else if (!a.password.equals(password)) {
                code = ERR_WRONG_PASSWORD;
            } else {
                code = 0;
                current = a;
                for (Map.Entry<Conversation, List<Message>> e : a.offline.entrySet()) {
                    offlineEvents.add(new OfflineMessageEvent(e.getKey(), e.getValue()));
                }
                a.offline.clear();
            }
        }
        callback.gotResult(code, describe(code));
        for (Object event : offlineEvents) {
            post(event);
        }
    }

    public static synchronized void logout() {
        current = null;
    }

    public static synchronized UserInfo getMyInfo() {
        return current == null ? null : current.info;
    }

    public static void registerReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregisterReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static synchronized Conversation getConversation(ConversationType type, String targetId) {
        return current == null ? null : current.conversations.get(key(type, targetId));
    }

    public static synchronized Conversation createConversation(ConversationType type, String targetId, String targetAppKey) {
        return current == null ? null : conversationOf(current, type, targetId, targetAppKey);
    }

    public static synchronized boolean deleteConversation(ConversationType type, String targetId) {
        return current != null && current.conversations.remove(key(type, targetId)) != null;
    }

    /** The logged-in user's conversations, latest message first. */
    public static synchronized List<Conversation> getConversationList() {
        List<Conversation> list = current == null ? new ArrayList<Conversation>()
                : new ArrayList<>(current.conversations.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMsgDate(), a.getLastMsgDate()));
        return list;
    }

    public static synchronized int getAllUnreadCount() {
        int count = 0;
        if (current != null) {
            for (Conversation c : current.conversations.values()) {
                count += c.unreadCount;
            }
        }
        return count;
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        int code;
        GroupInfo g;
        synchronized (ImStore.class) {
            g = groups.get(groupId);
            code = current == null ? ERR_NOT_LOGGED_IN : g == null ? ERR_GROUP_NOT_EXIST : 0;
        }
        callback.gotResult(code, describe(code), code == 0 ? g : null);
    }

    /** The owner removes anyone else, a keeper only ordinary members. */
    public static void removeGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            GroupInfo g = groups.get(groupId);
            code = checkMember(g);
            List<GroupMemberInfo> targets = new ArrayList<>();
            if (code == 0) {
                GroupMemberInfo me = g.find(current.name());
                for (String name : userNames) {
                    GroupMemberInfo target = g.find(name);
                    if (target == null) {
                        code = ERR_NOT_GROUP_MEMBER;
                    } else if (!outranks(me, target)) {
                        code = ERR_NO_PERMISSION;
                    }
                    targets.add(target);
                }
            }
            if (code == 0) {
                List<Account> removed = new ArrayList<>();
                for (GroupMemberInfo target : targets) {
                    g.members.remove(target);
                    g.silences.remove(target.getUserInfo().getUserName());
                    removed.add(accounts.get(target.getUserInfo().getUserName()));
                }
                notifyGroup(g, EventNotificationType.group_member_removed, current.info, userNames, removed);
            }
        }
        callback.gotResult(code, describe(code));
    }

    /** Leaving passes ownership to the keeper, or else the member, who joined first. */
    public static void exitGroup(long groupId, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            GroupInfo g = groups.get(groupId);
            code = checkMember(g);
            if (code == 0) {
                GroupMemberInfo me = g.find(current.name());
                g.members.remove(me);
                g.silences.remove(current.name());
                if (me.type == GroupMemberInfo.Type.group_owner && !g.members.isEmpty()) {
                    List<GroupMemberInfo> keepers = g.getGroupKeeperMemberInfos();
                    (keepers.isEmpty() ? g.members.get(0) : keepers.get(0)).type = GroupMemberInfo.Type.group_owner;
                }
                notifyGroup(g, EventNotificationType.group_member_exit, current.info,
                        Collections.singletonList(current.name()), Collections.<Account>emptyList());
            }
        }
        callback.gotResult(code, describe(code));
    }

    public static void send(Message message) {
        int code;
        synchronized (ImStore.class) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
            } else if (message.direct != MessageDirect.send || !message.conversation.ownerName.equals(current.name())
                    || (message.status != MessageStatus.created && message.status != MessageStatus.send_fail)) {
                code = ERR_MESSAGE_STATE;
            } else {
                code = dispatchSent(current, message);
                message.status = code == 0 ? MessageStatus.send_success : MessageStatus.send_fail;
            }
        }
        if (message.sendCompleteCallback != null) {
            message.sendCompleteCallback.gotResult(code, describe(code));
        }
    }

    static synchronized Message createSendMessage(Conversation c, MessageContent content, List<UserInfo> atList,
                                                  boolean atAll) {
        if (current == null || !c.ownerName.equals(current.name())) {
            return null;
        }
        Message m = new Message(nextMessageId++, c, current.info, content, MessageDirect.send,
                MessageStatus.created, now());
        if (atList != null) {
            for (UserInfo u : atList) {
                m.atUserNames.add(u.getUserName());
            }
        }
        m.atAll = atAll;
        c.messages.add(m);
        return m;
    }

    static void retract(Conversation c, Message message, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
            } else if (message.direct != MessageDirect.send || !message.getFromUser().getUserName().equals(current.name())) {
                code = ERR_RETRACT_NOT_OWN;
            } else if (message.status != MessageStatus.send_success) {
                code = ERR_MESSAGE_STATE;
            } else if (now() - message.createTime > RETRACT_LIMIT_MS) {
                code = ERR_RETRACT_TIMEOUT;
            } else {
                code = 0;
                // Here a retracted message is deleted from every account's conversation; JMessage
                // instead keeps it in the conversation with its content turned into a retract
                // prompt.
                removeEverywhere(message.serverMessageId);
            }
        }
        callback.gotResult(code, describe(code));
    }

    static void setNoDisturb(GroupInfo g, int value, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            code = checkMember(g);
            if (code == 0) {
                g.noDisturb.put(current.name(), value);
            }
        }
        callback.gotResult(code, describe(code));
    }

    static void setMemberNickname(GroupInfo g, String userName, String nickname, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            code = checkMember(g);
            GroupMemberInfo target = code == 0 ? g.find(userName) : null;
            if (code == 0 && target == null) {
                code = ERR_NOT_GROUP_MEMBER;
            } else if (code == 0 && !userName.equals(current.name()) && !isManager(g.find(current.name()))) {
                code = ERR_NO_PERMISSION;
            }
            if (code == 0) {
                target.nickName = nickname == null ? "" : nickname;
            }
        }
        callback.gotResult(code, describe(code));
    }

    static void getSilenceList(GroupInfo g, RequestCallback<List<SilenceInfo>> callback) {
        int code;
        List<SilenceInfo> list = new ArrayList<>();
        synchronized (ImStore.class) {
            code = current == null ? ERR_NOT_LOGGED_IN : 0;
            for (Iterator<SilenceInfo> it = g.silences.values().iterator(); code == 0 && it.hasNext(); ) {
                SilenceInfo s = it.next();
                if (s.getSilenceEndTime() > now()) {
                    list.add(s);
                } else {
                    it.remove();
                }
            }
        }
        callback.gotResult(code, describe(code), code == 0 ? list : null);
    }

    /** The owner silences anyone else, a keeper only ordinary members. */
    static void addSilence(GroupInfo g, List<UserInfo> users, long millis, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            code = checkTargets(g, users);
            for (int i = 0; code == 0 && i < users.size(); i++) {
                UserInfo u = users.get(i);
                g.silences.put(u.getUserName(), new SilenceInfo(g.find(u.getUserName()).getUserInfo(), now() + millis));
            }
        }
        callback.gotResult(code, describe(code));
    }

    static void delSilence(GroupInfo g, List<UserInfo> users, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            code = checkTargets(g, users);
            for (int i = 0; code == 0 && i < users.size(); i++) {
                g.silences.remove(users.get(i).getUserName());
            }
        }
        callback.gotResult(code, describe(code));
    }

    /** Only the owner names or drops keepers. */
    static void setKeepers(GroupInfo g, List<UserInfo> users, boolean keeper, BasicCallback callback) {
        int code;
        synchronized (ImStore.class) {
            code = checkTargets(g, users);
            if (code == 0 && g.find(current.name()).type != GroupMemberInfo.Type.group_owner) {
                code = ERR_NO_PERMISSION;
            }
            for (int i = 0; code == 0 && i < users.size(); i++) {
                g.find(users.get(i).getUserName()).type = keeper
                        ? GroupMemberInfo.Type.group_keeper : GroupMemberInfo.Type.group_member;
            }
        }
        callback.gotResult(code, describe(code));
    }

    /** The live group or user; a placeholder keeps its id when the store has none. */
    static synchronized Object targetOf(Conversation c) {
        String id = c.getTargetId();
        if (c.getType() == ConversationType.group) {
            GroupInfo g = groups.get(Long.parseLong(id));
            if (g != null) {
                return g;
            }
            Object p = placeholders.get(c.key());
            if (p == null) {
                placeholders.put(c.key(), p = new GroupInfo(Long.parseLong(id), "", ""));
            }
            return p;
        }
        Account a = accounts.get(id);
        if (a != null) {
            return a.info;
        }
        Object p = placeholders.get(c.key());
        if (p == null) {
            placeholders.put(c.key(), p = new UserInfo(0, id, c.getTargetAppKey(), ""));
        }
        return p;
    }

    static String key(ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    // ---- internals (callers hold the lock) ----

    private static Message sendAs(Account from, ConversationType type, String targetId, MessageContent content) {
        Conversation c = conversationOf(from, type, targetId, appKey);
        Message m = new Message(nextMessageId++, c, from.info, content, MessageDirect.send, MessageStatus.created, now());
        c.messages.add(m);
        int code = dispatchSent(from, m);
        if (code != 0) {
            c.messages.remove(m);
            throw new IllegalStateException(describe(code));
        }
        m.status = MessageStatus.send_success;
        return m;
    }

    private static int dispatchSent(Account sender, Message m) {
        Conversation c = m.conversation;
        List<Account> recipients = new ArrayList<>();
        if (c.getType() == ConversationType.group) {
            GroupInfo g = groups.get(Long.parseLong(c.getTargetId()));
            if (g == null) {
                return ERR_GROUP_NOT_EXIST;
            }
            if (g.find(sender.name()) == null) {
                return ERR_NOT_GROUP_MEMBER;
            }
            SilenceInfo s = g.silences.get(sender.name());
            if (s != null && s.getSilenceEndTime() > now()) {
                return ERR_SILENCED;
            }
            for (GroupMemberInfo member : g.members) {
                if (!member.getUserInfo().getUserName().equals(sender.name())) {
                    recipients.add(accounts.get(member.getUserInfo().getUserName()));
                }
            }
        } else {
            Account to = accounts.get(c.getTargetId());
            if (to == null) {
                return ERR_USER_NOT_EXIST;
            }
            recipients.add(to);
        }
        m.createTime = now();
        m.serverMessageId = nextServerMessageId++;
        for (Account r : recipients) {
            boolean group = c.getType() == ConversationType.group;
            Conversation rc = conversationOf(r, c.getType(), group ? c.getTargetId() : sender.name(),
                    group ? "" : sender.info.getAppKey());
            Message copy = new Message(nextMessageId++, rc, sender.info, m.content.copyForReceiver(),
                    MessageDirect.receive, MessageStatus.receive_success, m.createTime);
            copy.serverMessageId = m.serverMessageId;
            copy.atUserNames.addAll(m.atUserNames);
            copy.atAll = m.atAll;
            rc.unreadCount++;
            arrive(r, rc, copy);
        }
        return 0;
    }

    /** Puts a group event into the members' conversations (and those of the extra accounts). */
    private static void notifyGroup(GroupInfo g, EventNotificationType type, UserInfo operator, List<String> userNames,
                                    List<Account> extra) {
        notifyGroup(g, type, operator, userNames, extra, now());
    }

    private static void notifyGroup(GroupInfo g, EventNotificationType type, UserInfo operator, List<String> userNames,
                                    List<Account> extra, long time) {
        List<Account> recipients = new ArrayList<>();
        for (GroupMemberInfo member : g.members) {
            recipients.add(accounts.get(member.getUserInfo().getUserName()));
        }
        recipients.addAll(extra);
        long serverId = nextServerMessageId++;
        for (Account r : recipients) {
            Conversation rc = conversationOf(r, ConversationType.group, String.valueOf(g.getGroupID()), "");
            Message m = new Message(nextMessageId++, rc, operator, new EventNotificationContent(type, operator, userNames),
                    MessageDirect.receive, MessageStatus.receive_success, time);
            m.serverMessageId = serverId;
            arrive(r, rc, m);
        }
    }

    private static void arrive(Account r, Conversation rc, Message m) {
        rc.messages.add(m);
        if (r == current) {
            post(new MessageEvent(m));
        } else {
            List<Message> pending = r.offline.get(rc);
            if (pending == null) {
                r.offline.put(rc, pending = new ArrayList<>());
            }
            pending.add(m);
        }
    }

    private static void removeEverywhere(long serverMessageId) {
        for (Account a : accounts.values()) {
            for (Conversation c : a.conversations.values()) {
                for (Iterator<Message> it = c.messages.iterator(); it.hasNext(); ) {
                    Message m = it.next();
                    if (m.serverMessageId != serverMessageId) {
                        continue;
                    }
                    it.remove();
                    List<Message> pending = a.offline.get(c);
                    if (pending != null && pending.remove(m)) {
                        c.unreadCount = Math.max(0, c.unreadCount - 1);
                    } else if (a == current && m.direct == MessageDirect.receive) {
                        post(new MessageRetractEvent(c, m));
                    }
                }
            }
        }
    }

    private static Conversation conversationOf(Account a, ConversationType type, String targetId, String targetAppKey) {
        String k = key(type, targetId);
        Conversation c = a.conversations.get(k);
        if (c == null) {
            String key = type == ConversationType.group ? ""
                    : (targetAppKey == null || targetAppKey.isEmpty() ? appKey : targetAppKey);
            c = new Conversation(a.name(), type, targetId, key);
            a.conversations.put(k, c);
        }
        return c;
    }

    private static void endSession(Account a, LoginStateChangeEvent.Reason reason) {
        if (current == a) {
            current = null;
            post(new LoginStateChangeEvent(reason, a.info));
        }
    }

    private static int checkMember(GroupInfo g) {
        if (current == null) {
            return ERR_NOT_LOGGED_IN;
        }
        if (g == null) {
            return ERR_GROUP_NOT_EXIST;
        }
        return g.find(current.name()) == null ? ERR_NOT_GROUP_MEMBER : 0;
    }

    /** The logged-in user must outrank each target, who must be a member. */
    private static int checkTargets(GroupInfo g, List<UserInfo> users) {
        int code = checkMember(g);
        for (int i = 0; code == 0 && i < users.size(); i++) {
            GroupMemberInfo target = g.find(users.get(i).getUserName());
            code = target == null ? ERR_NOT_GROUP_MEMBER
                    : outranks(g.find(current.name()), target) ? 0 : ERR_NO_PERMISSION;
        }
        return code;
    }

    private static boolean isManager(GroupMemberInfo m) {
        return m != null && m.type != GroupMemberInfo.Type.group_member;
    }

    private static boolean outranks(GroupMemberInfo me, GroupMemberInfo target) {
        if (me == null || me == target) {
            return false;
        }
        if (me.type == GroupMemberInfo.Type.group_owner) {
            return true;
        }
        return me.type == GroupMemberInfo.Type.group_keeper && target.type == GroupMemberInfo.Type.group_member;
    }

    private static Account requireAccount(String userName) {
        Account a = accounts.get(userName);
        if (a == null) {
            throw new IllegalArgumentException("no chat user " + userName);
        }
        return a;
    }

    private static GroupInfo requireGroup(long groupId) {
        GroupInfo g = groups.get(groupId);
        if (g == null) {
            throw new IllegalArgumentException("no chat group " + groupId);
        }
        return g;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static String describe(int code) {
        switch (code) {
            case 0:
                return "";
            case ERR_NOT_LOGGED_IN:
                return "user not logged in";
            case ERR_USER_NOT_EXIST:
                return "user not exist";
            case ERR_WRONG_PASSWORD:
                return "invalid password";
            case ERR_GROUP_NOT_EXIST:
                return "group not exist";
            case ERR_NOT_GROUP_MEMBER:
                return "not a group member";
            case ERR_NO_PERMISSION:
                return "no permission";
            case ERR_SILENCED:
                return "silenced in this group";
            case ERR_RETRACT_TIMEOUT:
                return "message too old to retract";
            case ERR_RETRACT_NOT_OWN:
                return "only one's own sent messages can be retracted";
            default:
                return "invalid message state";
        }
    }

    /**
     * Calls each receiver's public onEvent(T) on this thread and onEventMainThread(T) on the main
     * thread, for every T the event is an instance of.
     */
    static void post(final Object event) {
        // Unlike JMessage, which calls onEvent on a background thread, this stub calls onEvent on
        // the thread that posts. A receiver can therefore run inside send while ImStore's lock is
        // held.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Object receiver : receivers) {
            for (final Method m : receiver.getClass().getMethods()) {
                if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                if (m.getName().equals("onEvent") || (onMain && m.getName().equals("onEventMainThread"))) {
                    invoke(m, receiver, event);
                } else if (m.getName().equals("onEventMainThread")) {
                    new Handler(Looper.getMainLooper()).post(() -> invoke(m, receiver, event));
                }
            }
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
