// Stand-in for JVerification's RequestCallback (JVerification is not served by any registry).
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
