/*
 * Keeps the signed-in user's state on the device and runs the account calls against the backend:
 * register, log in, bind accounts, manage sub-accounts, passwords, captchas and a few info
 * lookups. A single shared instance holds a most-recent-first list of past logins and the current
 * UserInfo, and mirrors both into PublicCache under "LoginModelHistory" and "UserHistory". Each
 * network method cancels any pending call to its URL through ApiMonitor, builds an encrypted
 * request with HttpRequest.Builder and enqueues it. Results go back either through CallbackManager
 * keys, passing the caller's tag, or through a LoginCallback or Callback object. showLogin ties
 * these together: it picks a dialog or a silent auto login, then a sub-account login, and reports
 * the outcome to UserCenterSdk.
 */
package cn.sy233.sdk.usercenter.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog.LoginDialog;
import app.dialog.PrepareLoginDialog;
import app.dialog.SubAccountDialog;

import app.net.ApiMonitor;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.HttpResponse;

import app.util.Logger;
import app.util.NetworkUtils;

import cn.sy233.sdk.usercenter.model.BmpCodeModel;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.usercenter.model.UserInfo;

import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;

import com.ta.utdid2.device.UTDevice;

import usercenter.UserCenterSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through getInstance, so every caller shares one history list and one cached UserInfo.
 */
public class UserController {

    /**
     * Prepended in loginGame to turn numbers and objects into strings; a null object becomes the
     * text "null".
     */
    public static final String EMPTY = "";
    /**
     * Ordered most recent first and capped at six entries by addLoginHistory; every change is
     * written back to PublicCache so memory and cache match.
     */
    private List<LoginModel> loginHistory;//登录过的帐户集合

    public int state = 0;
    private static UserController instance;
    /**
     * Filled lazily from the cache by getUserInfo and replaced by saveUserInfo; showLogin's
     * callbacks read this field directly.
     */
    private UserInfo userInfo;
    /**
     * Both dialog fields are kept so that showLogin can dismiss the previous dialog before it
     * shows a new one, which stops two login dialogs from stacking.
     */
    private LoginDialog loginDialog;
    private PrepareLoginDialog prepareLoginDialog;

    /**
     * Always the application context, because getInstance passes getApplicationContext(), so the
     * singleton does not hold on to an Activity.
     */
    private Context context;

    /**
     * Restores the saved history from the cache; the unchecked cast assumes the cache holds a
     * List<LoginModel> under that key, and an empty list is used when nothing was stored.
     */
    private UserController(Context context) {
        this.context = context;
        loginHistory = (List<LoginModel>) PublicCache.getInstance().get("LoginModelHistory");
        if (loginHistory == null)
            loginHistory = new ArrayList<>();
    }

    /**
     * The method is synchronized and also locks the class inside it; the inner null check makes
     * sure only the first caller creates the instance, and the context of later callers is
     * ignored.
     */
    public static synchronized UserController getInstance(Context ctx) {
        if (instance == null) {
            synchronized (UserController.class) {
                if (instance == null) {
                    instance = new UserController(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Moves the model to the front. The remove relies on LoginModel's equals, so logging in again
     * with an account already in the list does not create a duplicate.
     */
    public void addLoginHistory(LoginModel model) {
        loginHistory.remove(model);//不存在也不报错
        loginHistory.add(0, model);
        // After the insert the list holds at most seven entries. For example, with six stored and
        // a new account added it reaches seven, and the oldest (the last) is dropped to keep six.
        // Re-adding an existing entry leaves the size unchanged.
        if (loginHistory.size() >= 7)//最大只保存6条登录记录
            loginHistory.remove(loginHistory.size() - 1);
        // The whole list is stored again on every change, so the cache never holds a partial
        // update.
        PublicCache.getInstance().put("LoginModelHistory", loginHistory);
    }

    /**
     * 从登录历史记录中删掉model
     */
    public void removeLoginHistory(LoginModel model) {
        loginHistory.remove(model);
        // The list is written back under the same key so the cached copy matches memory.
        PublicCache.getInstance().put("LoginModelHistory", loginHistory);
    }


    public List<LoginModel> getLoginHistory() {
        // Returns the live list; a caller that changes it bypasses the cache write that
        // addLoginHistory and removeLoginHistory do.
        return loginHistory;
    }

    public boolean isLoginHistoryEmpty() {
        // The null check is a guard only, because the constructor always sets a list.
        return loginHistory == null || loginHistory.isEmpty();
    }

    public String getToken() {
        return "";
    }

    public UserInfo getUserInfo() {
        // The cache is read only while the field is null. After clearUserInfo or logout it is read
        // again and finds nothing, so this returns null.
        if (userInfo == null) {
            userInfo = (UserInfo) PublicCache.getInstance().get("UserHistory");
        }
        return userInfo;
    }

    /**
     * Updates memory and cache together; every path that changes the user and wants the change
     * kept must end here.
     */
    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        PublicCache.getInstance().put("UserHistory", this.userInfo);
    }

    public void clearUserInfo() {
        // Clears both copies so that a later getUserInfo does not reload the old user from the
        // cache.
        userInfo = null;
        PublicCache.getInstance().remove("UserHistory");
    }

    /**
     * 返回最后-次登录（历史记录中的第一条）
     */
    public LoginModel getLastLoginModel() {
        LoginModel model = null;
        // Returns null when no login has been recorded; otherwise the front entry, which
        // addLoginHistory keeps as the most recent.
        if (loginHistory.size() == 0) {
            model = null;
        } else
            model = loginHistory.get(0);
        return model;
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Drops the current sub-account id, the saved user and the token from the cache. The login
        // history is written back rather than removed, so past accounts stay listed after logout.
        PublicCache.getInstance().remove("currentSubId");
        PublicCache.getInstance().put("LoginModelHistory", loginHistory);
        PublicCache.getInstance().remove("UserHistory");
        userInfo = null;
        PublicCache.getInstance().remove("token");
    }


    /**
     * Appends without checking for an existing id and does not call saveUserInfo. Only the
     * in-memory object changes; the cached copy catches up the next time saveUserInfo runs.
     */
    public void addSubAccount(UserInfo.SubAccount subAccount) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            // With no signed-in user the sub-account is dropped without an error reaching the
            // caller.
            Logger.warn("");
            return;
        }
        if (userInfo.son == null)
            userInfo.son = new ArrayList<>();
        userInfo.son.add(subAccount);

    }


    /**
     * Finds entries by id and copies only the nickname, then saves the whole user. It expects a
     * signed-in user with a non-null son list, since neither is checked here.
     */
    public void refreshSubAccount(UserInfo.SubAccount subAccountNew) {
        UserInfo userInfo = getUserInfo();
        for (UserInfo.SubAccount subAccount : userInfo.son) {
            if (subAccount.id.equals(subAccountNew.id)) {
                subAccount.nickname = subAccountNew.nickname;
            }
        }
        saveUserInfo(userInfo);
    }

    /**
     * Returns the user's sub-account list with isDefault set on the entry whose id matches the
     * current sub-account. With no user it returns a new empty list that is not linked to
     * anything.
     */
    public List<UserInfo.SubAccount> getSubAccounts() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Logger.warn("");
            return new ArrayList<>();
        }
        // A missing list is replaced so callers can iterate without a null check; the new list
        // becomes part of the user object.
        if (userInfo.son == null)
            userInfo.son = new ArrayList<>();

        UserInfo.SubAccount currentSubAccount = userInfo.getCurrentSubAccount();
        // When there is no current sub-account the isDefault flags are left as they were.
        if (currentSubAccount != null) {
            for (UserInfo.SubAccount subAccount : userInfo.son) {
                if (currentSubAccount.id.equals(subAccount.id))
                    subAccount.isDefault = true;
                else subAccount.isDefault = false;
            }
        }
        // This is the user's own list, so additions made through addSubAccount show up here.
        return userInfo.son;
    }

    public void register(final String tag, boolean isPhone, final String userName, final String password, String sCode, final String successCallbackKey, final String errorCallbackKey) {
        String url;
        // isPhone selects the phone-registration endpoint; otherwise the plain account endpoint is
        // used.
        if (isPhone)
            url = "https://api.gamesdk.example/sdk/user3rd/registphone";
        else
            url = "https://api.gamesdk.example/sdk/user3rd/registaccount";
        // Any request still pending for this URL is cancelled first, so repeated taps do not leave
        // two registrations in flight.
        ApiMonitor.getInstance().cancel(url);
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl(url)
                .setBody(url);
        builder.addParam("uName", userName);
        // The password and the verification code are sent only when non-empty, so a registration
        // by code alone omits the password field.
        if (!TextUtils.isEmpty(password))
            builder.addParam("", password);
        if (!TextUtils.isEmpty(sCode))
            builder.addParam("sCode", sCode);
        // usenetwork is 1 when a network is available and 2 otherwise.
        builder.addParam("usenetwork", NetworkUtils.isNetworkAvailable(context) ? 1 : 2);
        builder.addParam("uuid", UTDevice.getUtdid(context));
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // The new LoginModel is built from the caller's inputs, not from the response
                // body. It goes to the front of the history so the next login screen can offer it.
                LoginModel loginModel = new LoginModel();
                loginModel.uName = userName;
                loginModel.setPwd(password, false);
                addLoginHistory(loginModel);
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true, loginModel);
            }
        });

    }


    public void bindAccount(final String tag, final Object data, final int type, final String userName, String password, boolean canBack, String sign, String sCode, final String successCallbackKey, final String errorCallbackKey) {
        // Binds the given account to the current session; type, sign and the code go to the server
        // as given.
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/bindubind");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/bindubind")
                .setBody("https://api.gamesdk.example/sdk/user3rd/bindubind");
        builder.addParam("uName", userName);
        builder.addParam("type", type);
        if (!TextUtils.isEmpty(sCode))
            builder.addParam("sCode", sCode);
        if (!TextUtils.isEmpty(sign))
            builder.addParam("", sign);
        if (!TextUtils.isEmpty(password))
            builder.addParam("", password);
        // The isGuest field is filled from canBack.
        builder.addParam("isGuest", canBack);
        builder.addParam("uuid", UTDevice.getUtdid(context));


        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // On success the caller's own data object is handed back unchanged, since the
                // response is not read.
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true, data);
            }
        });
    }


    /**
     * Sends a login request shaped by loginModel.loginType. On success it stores the returned user
     * and reports to whichever of the two channels were supplied: the CallbackManager keys and the
     * LoginCallback.
     */
    public void login(final String tag, final LoginModel loginModel, final String successCallbackKey, final String errorCallbackKey, final LoginCallback callback) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/login");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody();
        String url = "";
        // Types 1 and 2 share the account and password path, 3 sends third-party profile fields
        // with an empty URL, 4 sends only the guest flag, and 5 sends a one-tap token. Any other
        // type leaves the URL empty and adds no type-specific fields.
        switch (loginModel.loginType) {
            case 1:
            case 2: //帐号密码登录
                url = "https://api.gamesdk.example/sdk/user3rd/login";
                builder.addParam("uName", loginModel.uName);
                builder.addParam("", loginModel.getPwd());
                builder.addParam("isguest", 0);
                break;
            case 3: //第三方登录
                url = "";
                builder.addParam("openid", loginModel.openId);
                builder.addParam("usericon", loginModel.usericon);
                builder.addParam("nickname", loginModel.nickname);
                builder.addParam("isguest", 0);
                break;
            case 4: //游客登录
                url = "https://api.gamesdk.example/sdk/user3rd/login";
                builder.addParam("isguest", 1);
                break;
            case 5: //一键登录
                builder.addParam("loginToken", loginModel.jgToken);
                url = "https://api.gamesdk.example/sdk/user3rd/auroraOneClickLogin";
                break;
        }
        // The URL is set only after the switch because it depends on the login type.
        builder.setUrl(url);
        builder.setBody(url);


        builder.addParam("usenetwork", NetworkUtils.isNetworkAvailable(context) ? 1 : 2);
        builder.addParam("uuid", UTDevice.getUtdid(context));


        // Passing UserInfo.class makes the response parse into a UserInfo, which onSuccess reads
        // from response.data.
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                // The key and the callback are each optional and independent; when both are given,
                // both receive the error.
                if (!TextUtils.isEmpty(errorCallbackKey))
                    CallbackManager.getInstance().invoke(errorCallbackKey, true, code, errorMsg);

                if (callback != null)
                    callback.onError(code, errorMsg);

            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // The returned user records which LoginModel produced it and the local time in
                // milliseconds, so autoLogin can replay the same login later.
                UserInfo userInfo = (UserInfo) response.data;
                userInfo.loginModel = loginModel;
                userInfo.lastLoginTime = System.currentTimeMillis();

                try {

                    // Only account and password logins (types 1 and 2) enter the history, with the
                    // server's avatar copied in. A one-tap login (type 5) takes the phone number
                    // as its user name. Guest and third-party logins leave the model as it is.
                    if (loginModel.loginType != 4) {
                        if (loginModel.loginType == 1 || loginModel.loginType == 2) {
                            loginModel.usericon = userInfo.usericon;
                            addLoginHistory(loginModel);
                        } else if (loginModel.loginType == 5) {
                            loginModel.uName = userInfo.phone;
                        }
                    }

                    // This flag is what showLogin checks to skip the login dialog next time; it is
                    // set before saving so that it gets stored.
                    loginModel.isAutoLogin = true;
                    userInfo.loginType = loginModel.loginType;
                    saveUserInfo(userInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(successCallbackKey))
                    CallbackManager.getInstance().invoke(successCallbackKey, tag, true, userInfo);

                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }
        }, UserInfo.class);
    }

    /**
     * Same as the full login without a LoginCallback, so only the CallbackManager keys are
     * notified.
     */
    public void login(final String tag, final LoginModel loginModel, final String successCallbackKey, final String errorCallbackKey) {
        login(tag, loginModel, successCallbackKey, errorCallbackKey, null);
    }


    /**
     * Logs in as one sub-account. The response is parsed into a UserInfo.SubAccount, and the
     * caller's Callback gets the raw result with no local state changed here.
     */
    public void loginSubAccount(final UserInfo.SubAccount subAccount, Callback callback) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/loginson");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/loginson")
                .setBody("https://api.gamesdk.example/sdk/user/loginson");
        builder.addParam("", subAccount.id);
        builder.build().enqueue(callback, UserInfo.SubAccount.class);
    }


    /**
     * Creates a sub-account under parentId. On success the new entry is built locally from the
     * nickname plus the id read from the response body.
     */
    public void registerSubAccount(final String parentId, final String nickname, final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/registson");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/registson")
                .setBody("https://api.gamesdk.example/sdk/user/registson");
        builder.addParam("nickname", nickname);
        builder.addParam("parentid", parentId);
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                UserInfo.SubAccount subAccount = new UserInfo.SubAccount();
                subAccount.nickname = nickname;
                try {
                    // If the body is not valid JSON the exception is printed and the id stays at
                    // the SubAccount default; the entry is still added.
                    subAccount.id = new JSONObject(response.body).optString("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                subAccount.status = 1;
                // addSubAccount only changes memory, so the new sub-account reaches the cache at
                // the next saveUserInfo.
                addSubAccount(subAccount);
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true);
            }
        });
    }


    /**
     * Renames a sub-account on the server, then mirrors the new nickname into the stored user.
     */
    public void updateSubAccount(final UserInfo.SubAccount subAccount, final String nickname, final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/updateson");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/updateson")
                .setBody("https://api.gamesdk.example/sdk/user/updateson");
        builder.addParam("", subAccount.id);
        builder.addParam("nickname", nickname);

        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // The passed object is updated first, then refreshSubAccount copies the nickname
                // into the stored entry with the same id and saves.
                subAccount.nickname = nickname;
                refreshSubAccount(subAccount);
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true);
            }
        });
    }


    /**
     * Starts the login UI. With a saved user flagged isAutoLogin it either shows
     * PrepareLoginDialog (autoLogin true) or logs in silently (autoLogin false); otherwise it
     * shows LoginDialog. Both paths report through loginCallback.
     */
    public void showLogin(final Activity activity, final boolean autoLogin) {
        // The loading dialog is shown only while a sub-account login is running and is dismissed
        // by either branch of subAccountCallback.
        final Dialog loadingDialog = DialogFactory.createLoadingDialog(activity, "");
        final Callback subAccountCallback = new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                // On a failed sub-account login the user sees the error and the sub-account
                // chooser instead.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                SubAccountDialog.newInstance(false).show(activity.getFragmentManager(), "SubAccountDialog");
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                loadingDialog.dismiss();
                UserInfo.SubAccount subAccount = (UserInfo.SubAccount) response.data;
                // Reads the field, which login's saveUserInfo has already set, then records the
                // chosen sub-account and saves before telling UserCenterSdk.
                userInfo.saveSubAccount(subAccount);
                saveUserInfo(userInfo);
                UserCenterSdk.getInstance().onLoginSuccess(subAccount.id);
            }
        };

        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
                // Guests skip the chooser and take the first sub-account. A null or empty list, or
                // a null first entry, is reported as error 505.
                if (userInfo.loginType == 4) {      //游客直接登录
                    if (userInfo.son == null || userInfo.son.size() == 0 || userInfo.son.get(0) == null) {
                        UserCenterSdk.getInstance().onLoginError(505, "没有可用小号");
                    } else {
                        UserInfo.SubAccount firstSubAccount = userInfo.son.get(0);
                        // The field holds the object that login just passed to saveUserInfo, so it
                        // is normally the same as the userInfo parameter.
                        UserController.this.userInfo.saveSubAccount(firstSubAccount);
                        saveUserInfo(UserController.this.userInfo);
                        UserCenterSdk.getInstance().onLoginSuccess(firstSubAccount.id);
                    }
                } else {
                    // Other users go straight to the sub-account login only when a current
                    // sub-account exists and isAvailable(); otherwise the chooser opens.
                    if (subAccount == null || !subAccount.isAvailable()) {
                        SubAccountDialog.newInstance(false).show(activity.getFragmentManager(), "SubAccountDialog");
                    } else {
                        loadingDialog.show();
                        loginSubAccount(subAccount, subAccountCallback);       //默认登录
                    }
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Code -2 is passed straight to UserCenterSdk. Any other error shows a toast,
                // reopens the login flow and then clears the saved session.
                if (code == -2) {
                    UserCenterSdk.getInstance().onLoginError(code, errorMsg);
                } else {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    showLogin(activity, autoLogin);
                    logout();
                }
            }
        };


        // Reads the saved user through getUserInfo; this local value hides the field of the same
        // name for the rest of the method.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.loginModel != null && userInfo.loginModel.isAutoLogin) {
            // Any earlier PrepareLoginDialog is dismissed before a new one is created or the
            // silent path starts.
            if (prepareLoginDialog != null)
                prepareLoginDialog.dismiss();
            if (autoLogin) {
                prepareLoginDialog = new PrepareLoginDialog(loginCallback, userInfo);
                prepareLoginDialog.show(activity.getFragmentManager(), "PrepareLoginDialog");
            } else {
                autoLogin(loginCallback);
            }
        } else {
            // Likewise an existing LoginDialog is dismissed before a new one is shown.
            if (loginDialog != null)
                loginDialog.dismiss();
            loginDialog = new LoginDialog(loginCallback,false);
            loginDialog.show(activity.getFragmentManager(), "LoginDialog");
        }

    }


    /**
     * Asks the server to send a verification code for userName; type is passed through as given.
     * Success carries no data beyond the tag.
     */
    public void sendVerifyCode(final String tag, final String userName, String type, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/verifycode");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/verifycode")
                .setBody("https://api.gamesdk.example/sdk/user/verifycode");
        builder.addParam("uName", userName);
        builder.addParam("type", type);
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                String logid = response.body;
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true);
            }
        });
    }

    /**
     * Changes the login password, with either the old password or a verification code. On success
     * the stored LoginModel gets the new password, so a later auto login uses it; this expects a
     * non-null loginModel on the saved user.
     */
    public void updatePassword(final String tag, final String userName, String oldPassword, final String newPassword, String sCode, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/login");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/pwdupdate")
                .setBody("https://api.gamesdk.example/sdk/user/pwdupdate");
        builder.addParam("uName", userName);
        if (!TextUtils.isEmpty(oldPassword))
            builder.addParam("", oldPassword);
        builder.addParam("", newPassword);
        if (!TextUtils.isEmpty(sCode))
            builder.addParam("sCode", sCode);
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                UserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    userInfo.loginModel.setPwd(newPassword, false);
                    saveUserInfo(userInfo);
                }
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true);
            }
        });
    }

    /**
     * Sets or changes the payment password. On success only the isPayPwd flag of the saved user is
     * set and stored.
     */
    public void updatePayPassword(final String tag, int type, final String userName, String oldPayPassword, String newPayPassword, String sCode, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/oppaypwd");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/oppaypwd")
                .setBody("https://api.gamesdk.example/sdk/user3rd/oppaypwd");
        builder.addParam("uName", userName);
        if (!TextUtils.isEmpty(oldPayPassword))
            builder.addParam("oldPayPwd", oldPayPassword);
        builder.addParam("newPayPwd", newPayPassword);
        if (!TextUtils.isEmpty(sCode))
            builder.addParam("sCode", sCode);
        builder.addParam("type", type);
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                UserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    userInfo.isPayPwd = true;
                    saveUserInfo(userInfo);
                }
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true);
            }
        });
    }

    /**
     * Fetches one page of transactions. The response is parsed as TransactionRecordParse and
     * response.data is passed on to the success key as it is.
     */
    public void queryTransactions(final String tag, int pageSize, int pageNum, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/txnlist");
        new HttpRequest.Builder()
                .useEncryptedBody()
                .addParam("pageSize", pageSize)
                .addParam("pageNumber", pageNum)
                .setUrl("https://api.gamesdk.example/sdk/user3rd/txnlist")
                .setBody("https://api.gamesdk.example/sdk/user3rd/txnlist").build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true, response.data);
            }
        }, TransactionRecordParse.class);
    }

    /**
     * Fetches the support contact info, parsed as CustomServerModel and passed on to the success
     * key.
     */
    public void queryCustomServer(final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/game/csinfo");
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/game/csinfo")
                .setBody("https://api.gamesdk.example/sdk/game/csinfo")
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true, response.data);
            }
        }, CustomServerModel.class);
    }


    /**
     * Replays the saved login. With no saved user it reports 501 to the callback without a
     * request. The null tag and keys mean only the callback hears the result, since login skips
     * empty keys.
     */
    public void autoLogin(LoginCallback callback) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null)
            callback.onError(501, "");
        else
            login(null, userInfo.loginModel, null, null, callback);
    }

    /**
     * Fetches a captcha image model, parsed as BmpCodeModel, and hands it to the success key.
     */
    public void getCaptcha(final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/captcha");
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/captcha")
                .setBody("https://api.gamesdk.example/sdk/user/captcha")
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                BmpCodeModel model = (BmpCodeModel) response.data;
                CallbackManager.getInstance().invoke(successCallbackKey, tag, true, model);
            }
        }, BmpCodeModel.class);
    }

    /**
     * Asks the server for a generated account; the user name and password from the JSON body go to
     * the success key as two arguments.
     */
    public void getRandomAccount(final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/getrandomaccount");
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/getrandomaccount")
                .setBody("https://api.gamesdk.example/sdk/user3rd/getrandomaccount")
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                try {
                    JSONObject json = new JSONObject(response.body);
                    String uName = json.optString("uName");
                    String password = json.optString("");
                    CallbackManager.getInstance().invoke(successCallbackKey, tag, true, uName, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a news URL and a boolean flag from the JSON body. optBoolean yields false when the
     * field is missing.
     */
    public void getGameNewsUrl(final String tag, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl");
        new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl")
                .setBody("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl")
                .build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                try {
                    JSONObject json = new JSONObject(response.body);
                    String url = json.optString("url");
                    boolean isExternal = json.optBoolean("");
                    CallbackManager.getInstance().invoke(successCallbackKey, tag, true, url, isExternal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests an authorization URL for the given optype; a missing url field gives an empty
     * string through optString.
     */
    public void getOauthUrl(final String tag, int type, final String successCallbackKey, final String errorCallbackKey) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/requestoauthurl");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/requestoauthurl")
                .setBody("https://api.gamesdk.example/sdk/user3rd/requestoauthurl");
        builder.addParam("optype", type);
        builder.build().enqueue(new Callback() {
            @Override
            public void onError(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(errorCallbackKey, tag, true, code, errorMsg);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                try {
                    JSONObject json = new JSONObject(response.body);
                    String url = json.optString("url");
                    CallbackManager.getInstance().invoke(successCallbackKey, tag, true, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reports the current user and sub-account with its role fields to the server. It needs a
     * saved user and a current sub-account, since neither is checked before use.
     */
    public void loginGame(Callback callback) {
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user/logingame");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .useEncryptedBody()
                .setUrl("https://api.gamesdk.example/sdk/user/logingame")
                .setBody("https://api.gamesdk.example/sdk/user/logingame");
        UserInfo userInfo = getUserInfo();
        // isguest is 1 only for login type 4, the guest type.
        builder.addParam("isguest", userInfo.getLoginType() == 4 ? 1 : 0);
        builder.addParam("usenetwork", NetworkUtils.isNetworkAvailable(context) ? 1 : 2);
        builder.addParam("userId", userInfo.uid);
        builder.addParam("", userInfo.getCurrentSubAccount().id);
        // Each role field is turned into text by concatenation, so a missing value is sent as
        // "null" rather than left out.
        builder.addParam("zoneName", EMPTY + userInfo.getCurrentSubAccount().zoneName);
        builder.addParam("zoneId", EMPTY + userInfo.getCurrentSubAccount().zoneId);
        builder.addParam("roleId", EMPTY + userInfo.getCurrentSubAccount().roleId);
        builder.addParam("roleName", EMPTY + userInfo.getCurrentSubAccount().roleName);
        builder.addParam("roleLevel", EMPTY + userInfo.getCurrentSubAccount().roleLevel);
        builder.build().enqueue(callback);
    }

    /**
     * Result of a full login: the parsed UserInfo on success, or the server or local error code
     * and message.
     */
    public interface LoginCallback {
        public void onSuccess(UserInfo userInfo);

        public void onError(int code, String msg);
    }

    /**
     * A single no-argument action for callers to supply.
     */
    public interface ActionCallback {
        public void run();
    }
}
