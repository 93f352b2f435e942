// Stand-in for JVerification's AuthPageEventListener (JVerification is not served by any registry).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
