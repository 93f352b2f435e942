package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.WebAuthView;

import com.drararia.custom_library.callback.CallbackMethad;

import util.UrlRouter;

import java.net.URISyntaxException;

public class QQAuthDialog extends BaseDialogFragment {

    protected WebView webView;
    private static String KEY_URL = "url";
    private static String KEY_TITLE = "title";

    private UserController.LoginCallback loginCallback;
    private boolean loginAllowed;
    private boolean bindMode;

    /**
     * Used when the framework recreates the fragment. loginCallback is then null, which is why
     * every handler checks it before use.
     */
    public QQAuthDialog() {
    }

    public QQAuthDialog(UserController.LoginCallback loginCallback, boolean loginAllowed, boolean bindMode) {
        this.loginCallback = loginCallback;
        this.loginAllowed = loginAllowed;
        this.bindMode = bindMode;
    }

    /**
     * bindMode is also stored in the arguments so it survives recreation; the callback is kept
     * only in the field.
     */
    public static QQAuthDialog newInstance(UserController.LoginCallback loginCallback, boolean loginAllowed, boolean bindMode) {
        QQAuthDialog dialog = new QQAuthDialog(loginCallback, loginAllowed, bindMode);
        Bundle arguments = new Bundle();
        arguments.putBoolean("bindMode", bindMode);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebAuthView view = new WebAuthView(inflater.getContext());
        setContentView(view);

        getArguments().getString(KEY_URL);
        getArguments().getString(KEY_TITLE);
        // The argument value wins, and the field set by the constructor is only the fallback.
        bindMode = getArguments().getBoolean("bindMode", bindMode);
        if (bindMode) {
            this.setTitle("绑定QQ");
        } else {
            this.setTitle("QQ登录");
        }

        webView = (WebView) findViewById(6001);

        // Requests the OAuth URL with mode 1 for bind and 0 for login; the reply is routed to
        // loadUrl or handleError.
        UserController.getInstance(activity).getOauthUrl(getDialogTag(), bindMode ? 1 : 0, "onSuccess", "onError");

        webView.addJavascriptInterface(new QqLoginBridge(), "jsInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldLoad = true;
                if (url.startsWith("intent://")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        // A URL that cannot be parsed returns false, so the WebView tries to load
                        // it itself.
                        return false;
                    }
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("QQAuthDialog", "ActivityNotFoundException");
                        }
                        // Returns true after trying to launch, even when no activity was found, so
                        // the WebView does not load the intent URL.
                        return shouldLoad;
                    }
                }
                // Every other URL, including an intent URL that parses to null, is handed to
                // UrlRouter, and its answer decides whether the WebView loads the page.
                shouldLoad = UrlRouter.handleUrl(activity, view, url);
                return shouldLoad;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The WebView is destroyed with the view; later webView calls on this instance would use a
        // destroyed WebView.
        webView.destroy();
    }

    class QqLoginBridge {
        @JavascriptInterface
        public void onQQLogin(String openId, String nickname, String usericon) {
            LoginModel loginModel = new LoginModel();
            loginModel.loginType = 3;
            loginModel.openId = openId;
            loginModel.nickname = nickname;
            loginModel.usericon = usericon;

            showLoading("");

            if (bindMode) {
                // The bind request passes the QQ nickname and openId and whether the stored user
                // is a guest, and it reports back through "bindSuccess" and "bindError".
                UserController.getInstance(activity).bindAccount(getDialogTag(), loginModel, 31, nickname, openId, getUserInfo().isGuest(), null, null, "bindSuccess", "bindError");
                showLoading("");
            } else {
                UserController.getInstance(activity).login(getDialogTag(), loginModel, "loginSuccess", "loginError");
            }
        }
    }

    @CallbackMethad(id = "onSuccess")
    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * A failure to get the OAuth URL shows the message and closes the dialog without notifying
     * loginCallback.
     */
    @CallbackMethad(id = "onError")
    private void handleError(int errnoType, String error) {
        showToast(error);
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return "QQAuthDialog";
    }

    @Override
    public void onDismissRequested(boolean jumpLogin) {
        if(loginCallback != null) {
            loginCallback.onError(-2, "取消登录");
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        dismissLoadingDelayed();
        if (loginCallback != null) {
            loginCallback.onSuccess(getUserInfo());
        }
        dismiss();
    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(int type, String message) {
        dismissLoadingDelayed();
        if (loginCallback != null) {
            loginCallback.onError(type, message);
        }
        dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(LoginModel loginModel) {
        dismissLoadingDelayed();
        showToast("绑定成功");

        UserInfo userInfo = getUserInfo();
        userInfo.openIdQQ = loginModel.openId;
        userInfo.nicknameQQ = loginModel.nickname;
        saveUserInfo(userInfo);

        if (loginCallback != null) {
            loginCallback.onSuccess(getUserInfo());
        }
        dismiss();
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... args) {
        dismissLoadingDelayed();
        dismiss();
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }
}
