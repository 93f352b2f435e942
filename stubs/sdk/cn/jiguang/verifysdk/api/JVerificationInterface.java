// Stand-in for JVerification's JVerificationInterface (JVerification one-key login is not served by any registry).
package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * One-key login by the carrier is not available here: init, preLogin and loginAuth report
 * failure and checkVerifyEnable says no, so the app falls back to its password login.
 */
public class JVerificationInterface {
    /** Codes for "not available" (success would be 8000, 7000 and 6000). */
    public static final int CODE_INIT_FAILED = 8004;
    public static final int CODE_PRELOGIN_FAILED = 7001;
    public static final int CODE_LOGIN_FAILED = 6001;
    private static final String NOT_AVAILABLE = "not available";

    private JVerificationInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(CODE_INIT_FAILED, NOT_AVAILABLE);
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(CODE_PRELOGIN_FAILED, NOT_AVAILABLE);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        listener.onResult(CODE_LOGIN_FAILED, NOT_AVAILABLE, "");
    }

    public static void dismissLoginAuthActivity() {
    }
}
