// Stand-in for JMessage's MessageRetractEvent (JMessage is not served by any registry).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/** Another member retracted a message that the logged-in user had received. */
public class MessageRetractEvent {
    private final Conversation conversation;
    private final Message retractedMessage;

    public MessageRetractEvent(Conversation conversation, Message retractedMessage) {
        this.conversation = conversation;
        this.retractedMessage = retractedMessage;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Message getRetractedMessage() {
        return retractedMessage;
    }
}
