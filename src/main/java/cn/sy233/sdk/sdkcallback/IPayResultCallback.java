package cn.sy233.sdk.sdkcallback;

/**
 * The game's side of the SDK's payment: code 0 paid, -1 failed, -2 cancelled.
 */
public interface IPayResultCallback {

    void payResult(int code, String message);
}
