package app.event;

/**
 * What an {@link Event} on the EventBus tells the conversation list.
 */
public enum EventType {
    /** A conversation was created on this device (the list shows it). */
    createConversation,
    /** A conversation was deleted on this device (the list drops it). */
    deleteConversation
}
