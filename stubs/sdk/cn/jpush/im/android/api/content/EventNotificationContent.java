// Stand-in for JMessage's EventNotificationContent (JMessage is not served by any registry).
package cn.jpush.im.android.api.content;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * A group event (members added, removed or leaving) as it appears in the group's conversation.
 */
public class EventNotificationContent extends MessageContent {

    /**
     * Three types only; JMessage's enum has more, such as group_info_updated.
     */
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit
    }

    private final EventNotificationType type;
    private final UserInfo operator;
    private final List<String> userNames;

    public EventNotificationContent(EventNotificationType type, UserInfo operator, List<String> userNames) {
        this.type = type;
        this.operator = operator;
        this.userNames = new ArrayList<>(userNames);
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }

    public List<String> getUserNames() {
        return new ArrayList<>(userNames);
    }

    public UserInfo getOperatorUserInfo() {
        return operator;
    }

    public String getEventText() {
        List<String> names = new ArrayList<>();
        for (String userName : userNames) {
            names.add(ImStore.displayName(userName));
        }
        String who = String.join(",", names);
        switch (type) {
            case group_member_added:
                return who + " 加入了群聊";
            case group_member_removed:
                return who + " 被移出群聊";
            default:
                return who + " 退出了群聊";
        }
    }

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }

    @Override
    public String toJson() {
        return "{\"eventType\":" + quote(type.name()) + ",\"text\":" + quote(getEventText()) + "}";
    }
}
