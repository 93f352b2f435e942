package util;

import app.util.Logger;

/**
 * Reports a failure message that a screen receives from the server: it goes to the app's log.
 */
public final class MessageReporter {

    private MessageReporter() {
    }

    public static void report(String message) {
        Logger.error(message);
    }
}
