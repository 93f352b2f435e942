// Stand-in for JMessage's CommandNotificationEvent (JMessage is not served by any registry).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

/** A transparent command (not a chat message) sent to the logged-in user. */
public class CommandNotificationEvent {

    public enum Type {
        single, group
    }

    private final Type type;
    private final UserInfo sender;
    private final String msg;

    public CommandNotificationEvent(Type type, UserInfo sender, String msg) {
        this.type = type;
        this.sender = sender;
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public UserInfo getSenderUserInfo() {
        return sender;
    }

    public String getMsg() {
        return msg;
    }
}
