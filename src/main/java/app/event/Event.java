/*
 * Immutable event about a conversation change. Builder collects an EventType and a Conversation,
 * and build() hands them to the private constructor, so events are made only through the builder.
 * Any field left unset on the builder is null in the event.
 */
package app.event;

import cn.jpush.im.android.api.model.Conversation;

/**
 * A change to the chat conversations, posted on the default EventBus.
 */
public class Event {
    private final EventType type;
    private final Conversation conversation;

    private Event(EventType type, Conversation conversation) {
        this.type = type;
        this.conversation = conversation;
    }

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public static class Builder {
        private EventType type;
        private Conversation conversation;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        /**
         * Each call makes a new event, so one builder can be reused.
         */
        public Event build() {
            return new Event(type, conversation);
        }
    }
}
