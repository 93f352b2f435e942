// Stand-in for JMessage's cn.jpush.im.api.BasicCallback (JMessage is not served by any registry).
package cn.jpush.im.api;

/**
 * Result of a JMessage call: responseCode 0 is success, anything else an error with its message.
 */
public abstract class BasicCallback {

    public BasicCallback() {
    }

    public BasicCallback(boolean isRunInUIThread) {
    }

    public abstract void gotResult(int responseCode, String responseMessage);
}
