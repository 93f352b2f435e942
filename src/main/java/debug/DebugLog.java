package debug;

import app.util.Logger;

/**
 * Debug trace of start-up steps, written to the app's log.
 */
public class DebugLog {

    public static void print(String msg) {
        Logger.debug(msg);
    }
}
