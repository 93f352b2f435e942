package cn.sy233.sdk.sdkcallback;

/**
 * The game's side of the SDK's login: the token is the id of the sub-account logged in with.
 */
public interface ILoginCallback {

    void loginSuccess(String token);

    void loginError(int code, String message);

    void onLogout();
}
