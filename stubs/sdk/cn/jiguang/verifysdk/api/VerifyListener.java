// Stand-in for JVerification's VerifyListener (JVerification is not served by any registry).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
