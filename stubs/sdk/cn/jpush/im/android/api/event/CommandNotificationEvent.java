// Stand-in for JMessage's CommandNotificationEvent (JMessage is not served by any registry).
package cn.jpush.im.android.api.event;

/** A transparent command (not a chat message) sent to the logged-in user. */
public class CommandNotificationEvent {

    public enum Type {
        single, group
    }

    private final Type type;
    private final String msg;

    public CommandNotificationEvent(Type type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
