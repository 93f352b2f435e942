// Stand-in for JMessage's MessageEvent (JMessage is not served by any registry).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/** A message that arrived for the logged-in user while online. */
public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
