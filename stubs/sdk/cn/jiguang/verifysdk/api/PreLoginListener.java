// Stand-in for JVerification's PreLoginListener (JVerification is not served by any registry).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
