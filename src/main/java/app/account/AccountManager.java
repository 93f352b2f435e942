/*
 * Client-side account service: each public method builds a signed POST with ParamRequestBuilder,
 * enqueues it, and sends the outcome to callback names handed to CallbackManager with a receiver
 * object, to a LoginCallback, or to a caller's ResultListener. State shared between calls lives in
 * PublicCache under keys such as "UserInfo", "SpinnerUser" and "deviceToken". Login handlers store
 * a fresh UserInfo there, while binding, password, profile and balance handlers patch the cached
 * one in place and put it back. autoLogin later replays a login from what those handlers stored.
 * Typed calls cast response.parsedData to the class passed to enqueueTyped; untyped calls parse
 * response.data as JSON themselves.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest.ParamRequestBuilder;
import app.http.ResultListener;
import app.util.DeviceInfo;
import app.util.NetworkUtils;

import cn.sy233.sdk.usercenter.controller.UserController;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.model.UsrPlayParser;
import com.drararia.sy233.home.game.model.ZanListParser;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.home.usercenter.model.BmpCodeModel;
import com.drararia.sy233.home.usercenter.model.PersonalWalletModel;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyParser;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyRecordParser;
import com.drararia.sy233.home.usercenter.model.QQParser;
import com.drararia.sy233.home.usercenter.model.SpinnerUserInfo;
import com.drararia.sy233.home.usercenter.model.TransactionRecordParse;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.AppInfoUtils;
import com.drararia.sy233.utils.DeviceIdUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the application context and one public int, so separate calls share nothing here;
 * everything that must outlive a request goes through PublicCache.
 */
public class AccountManager {

    /**
     * Used only to read the market channel, device identifiers and network type that some requests
     * attach as parameters.
     */
    private Context context;
    private static AccountManager instance;

    public int status = 0;


    private AccountManager(Context appContext) {
        this.context = appContext;
    }

    /**
     * The first call decides the stored context, taking its application context so the long-lived
     * singleton does not keep an Activity alive; later calls ignore their argument and return the
     * same instance.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for a generated username and password and passes both strings, in that
     * order, to successCallback; nothing is cached, so the caller decides whether to register or
     * log in with them.
     */
    public void fetchRandomAccount(final Object receiver,
                                   final String successCallback, final String errorCallback) {
        final String url = "https://app.gamebox.example/app/user3rd/getrandomaccount";
        // Most methods here cancel whatever HttpClient2 holds under this URL tag before enqueuing.
        // The URL is also passed as the body, as in every request in this class.
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url)
                .build()
                .enqueue(new ResultListener() {
                    @Override
                    public void onResult(int code, String message) {
                        CallbackManager.getInstance().invoke(errorCallback,
                                receiver, true, new Object[]{code, message});
                    }

                    @Override
                    public void onResult(int code, ApiResponse response) {
                        try {
                            // response.data is parsed as a raw JSON object. optString yields an
                            // empty string for a missing key, so a reply without "pwd" still
                            // reaches successCallback, with pwd as "".
                            JSONObject object = new JSONObject(response.data);
                            String uName = object.optString("uName");

                            String pwd = object.optString("pwd");
                            CallbackManager.getInstance().invoke(
                                    successCallback, receiver, true,
                                    new Object[]{uName, pwd});
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed payload is reported through the same errorCallback as a
                            // server failure, with the fixed code 1000, so receivers need only one
                            // error path.
                            CallbackManager.getInstance().invoke(
                                    errorCallback, receiver, true,
                                    new Object[]{1000,
                                            "解析错误"});

                        }
                    }
                });
    }


    /**
     * Registers with a username, password and verification code; success passes no arguments and
     * writes nothing to PublicCache.
     */
    public void register(final Object receiver, String uName,
                         String pwd, String sCode, final String successCallback,
                         final String errorCallback) {
        String url = "https://app.gamebox.example/app/user/regist";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("pwd", (Object) pwd);
        builder.putParam("sCode", (Object) sCode);
        // Channel and the four device identifiers are attached on every registration, read fresh
        // from the context each time rather than cached.
        builder.putParam("channelId", (Object) AppInfoUtils.getMarketChannel(context));
        builder.putParam("uuid", (Object) DeviceIdUtils.getDeviceId(context));
        builder.putParam("mac", (Object) DeviceInfo.getMac(context));
        builder.putParam("imei", (Object) DeviceInfo.getImei(context));
        builder.putParam("imsi", (Object) DeviceInfo.getImsi(context));
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * uName carries different data depending on type: the username for 11, a phone number for 21
     * and 22, and the QQ nickname for 31. The server call and the local cache update below must
     * agree on which field it fills.
     */
    public void bindAccount(final Object receiver, final String uName,
                            final String pwd, String sCode, String securityCode,
                            final String qqId, final int type, final String successCallback,
                            final String errorCallback) {
        String url = "https://app.gamebox.example/app/user3rd/bindubind";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("type", type);
        // Optional fields are sent only when non-empty, so a null and an empty string both leave
        // the key out entirely rather than sending a blank value.
        if (!TextUtils.isEmpty(pwd))
            builder.putParam("pwd", (Object) pwd);
        if (!TextUtils.isEmpty(sCode))
            builder.putParam("sCode", (Object) sCode);
        if (!TextUtils.isEmpty(qqId))
            builder.putParam("qqid", (Object) qqId);
        if (!TextUtils.isEmpty(securityCode))
            builder.putParam("securitCode", (Object) securityCode);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The server reply body is ignored; the cached UserInfo is edited locally to
                // mirror the change, so the UI updates without refetching the profile.
                UserInfo userInfo = (UserInfo) PublicCache
                        .getInstance().get(
                                "UserInfo");
                // Without a cached user there is nothing to patch, so success is reported at once,
                // and updateAccountUI is not invoked on this path.
                if (userInfo == null) {
                    CallbackManager.getInstance().invoke(successCallback,
                            receiver, true);
                    return;
                }

                if (type == 11) {//11 用户名
                    userInfo.setuName(uName);
                    if (!TextUtils.isEmpty(pwd)) {
                        userInfo.setPwd(pwd);
                        userInfo.setLoginPwd(true);
                    }
                } else if (type == 21) {//21绑定手机号
                    userInfo.setPhone(uName);

                    if (!TextUtils.isEmpty(pwd)) {
                        userInfo.setPwd(pwd);
                        userInfo.setLoginPwd(true);
                    }
                } else if (type == 22) {//22 解绑
                    userInfo.setPhone("");
                    userInfo.setPayPwd(false);

                    // When the account also has no username, unbinding the phone leaves no login
                    // name, so the stored password and login-password flag are cleared as well.
                    if (TextUtils.isEmpty(userInfo.getuName())) {
                        userInfo.setLoginPwd(false);
                        userInfo.setPwd("");
                    }
                    // The phone number removed here arrives through the uName parameter, matching
                    // how type 21 stored it with setPhone.
                    removeSpinnerUser(uName);
                } else if (type == 31) {//31是qq绑定
                    userInfo.setOpenIdQQ(qqId);
                    userInfo.setNicknameQQ(uName);
                } else if (type == 32) {//32是qq解绑
                    userInfo.setOpenIdQQ("");
                    userInfo.setNicknameQQ("");

                }
                // Any type other than the five handled ones stores the UserInfo back unchanged.
                // updateAccountUI is invoked before successCallback, so listeners redraw before
                // the caller continues.
                PublicCache.getInstance().put(
                        "UserInfo", userInfo);
                CallbackManager.getInstance().invoke(
                        "updateAccountUI", true);
                CallbackManager.getInstance().invoke(successCallback,
                        receiver, true);
            }
        });
    }

    /**
     * 第三方游戏注册
     */
    public void registerThirdParty(final Object receiver,
                                   String uName, String pwd, final String successCallback,
                                   final String errorCallback) {
        // Same request as register minus the sCode field, sent to a different endpoint; success
        // likewise passes no arguments and caches nothing.
        String url = "https://app.gamebox.example/app/user3rd/registaccount";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("pwd", (Object) pwd);
        builder.putParam("channelId", (Object) AppInfoUtils.getMarketChannel(context));
        builder.putParam("uuid", (Object) DeviceIdUtils.getDeviceId(context));
        builder.putParam("mac", (Object) DeviceInfo.getMac(context));
        builder.putParam("imei", (Object) DeviceInfo.getImei(context));
        builder.putParam("imsi", (Object) DeviceInfo.getImsi(context));
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });

    }
    public interface DoneCallback {
        void onDone();
    }
    /**
     * 一键登录
     */
    public void oneClickLogin(final Object receiver, final String loginToken,
                              final String successCallback, final String errorCallback, final LoginCallback callback) {
        // The loading flag is raised before the request and lowered first thing in both result
        // branches; any new early return in a handler must also lower it.
        HttpClient2.getInstance().getClient()
                .setLoading(true);
        // This login and the other two LoginCallback-based logins do not cancel by tag first, so
        // overlapping calls each run to completion and the last one to succeed overwrites
        // "UserInfo".
        String url = "http://app.gamebox.example/app/auroraVerification/auroraOneClickLogin";
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("loginToken", (Object) loginToken);
        // The network type is reduced to a number: "WIFI" sends 1, "MOBILE" sends 2, and anything
        // else, including null, sends 3.
        String netType = NetworkUtils.getNetworkType(context);
        if ("WIFI".equals(netType)) {
            builder.putParam("usenetwork", 1);
        } else if ("MOBILE".equals(netType)) {
            builder.putParam("usenetwork", 2);
        } else {
            builder.putParam("usenetwork", 3);
        }
        builder.putParam("uuid", (Object) DeviceIdUtils.getDeviceId(context));
        // The push token is optional; it is read from PublicCache at send time and omitted while
        // it is empty or unset.
        String token = (String) PublicCache.getInstance().get(
                "deviceToken");
        if (!TextUtils.isEmpty(token)) {
            builder.putParam("deviceToken", (Object) token);
        }
        // enqueueTyped receives UserInfo.class, and the success branch casts response.parsedData
        // to that class.
        builder.build().enqueueTyped(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                // Both named callbacks and the LoginCallback are optional. autoLogin passes null
                // names, which TextUtils.isEmpty treats as empty, so only the LoginCallback fires
                // on that path.
                if (!TextUtils.isEmpty(errorCallback)) {
                    CallbackManager.getInstance().invoke(errorCallback,
                            receiver, true, new Object[]{code, message});
                }
                if (callback != null) callback.onFailure(code, message);

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                UserInfo userInfo = (UserInfo) response.parsedData;
                // loginType 5 and the token are saved into the cached user so autoLogin can later
                // choose this branch first and resend the same token.
                userInfo.loginType = 5;
                userInfo.loginToken = loginToken;
                PublicCache.getInstance().put(
                        "UserInfo", userInfo);

                if (!TextUtils.isEmpty(successCallback))
                    CallbackManager
                            .getInstance()
                            .invoke(successCallback, receiver, true, userInfo);
                if (callback != null) callback.onSuccess(userInfo);


            }
        }, UserInfo.class);

    }

    /**
     * 第三方游戏登陆
     */
    public void loginThirdParty(final Object receiver,
                                final String uName, final String pwd, final String successCallback,
                                final String errorCallback, final LoginCallback callback) {
        HttpClient2.getInstance().getClient()
                .setLoading(true);
        String url = "https://app.gamebox.example/app/user3rd/login";
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("pwd", (Object) pwd);
        String netType = NetworkUtils.getNetworkType(context);
        if ("WIFI".equals(netType)) {
            builder.putParam("usenetwork", 1);
        } else if ("MOBILE".equals(netType)) {
            builder.putParam("usenetwork", 2);
        } else {
            builder.putParam("usenetwork", 3);
        }
        builder.putParam("uuid", (Object) DeviceIdUtils.getDeviceId(context));
        String token = (String) PublicCache.getInstance().get(
                "deviceToken");
        if (!TextUtils.isEmpty(token)) {
            builder.putParam("deviceToken", (Object) token);
        }
        builder.build().enqueueTyped(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                if (!TextUtils.isEmpty(errorCallback)) {
                    CallbackManager.getInstance().invoke(errorCallback,
                            receiver, true, new Object[]{code, message});
                }
                if (callback != null) callback.onFailure(code, message);

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                // The password comes from the caller, not the server, and is stored so autoLogin
                // can resubmit it later through the phone or username branch.
                UserInfo userInfo = (UserInfo) response.parsedData;
                userInfo.setPwd(pwd);
                PublicCache.getInstance().put(
                        "UserInfo", userInfo);
                // The pair is also pushed into the recent-accounts list, which keeps at most five
                // entries, newest first.
                addSpinnerUser(uName, pwd);
                if (!TextUtils.isEmpty(successCallback))
                    CallbackManager
                            .getInstance()
                            .invoke(successCallback, receiver, true, userInfo);
                if (callback != null) callback.onSuccess(userInfo);
            }
        }, UserInfo.class);

    }

    /**
     * Direct listener for the login methods, used alongside or instead of callback names;
     * autoLogin relies on it alone because it passes null receivers and names.
     */
    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);
        void onFailure(int errorCode,String errorMsg);

    }

    /**
     * Replays the last login from the cached UserInfo. With no cached user, or one with no usable
     * identity, it fails with code 2000 and sends no request.
     */
    public void autoLogin(LoginCallback callback) {
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo == null) {
            if (callback != null) callback.onFailure(2000, "未知错误");
            return;
        }
        // Order matters: a one-click login wins even if QQ or phone fields are set, then QQ, then
        // phone, then username. For example, a user with both phone and username logs in by phone.
        if (userInfo.loginType == 5) {
            //自动使用一键登录登录
            oneClickLogin(null, userInfo.loginToken, null, null, callback);
        } else if (!TextUtils.isEmpty(userInfo.getOpenIdQQ())) {
            // An empty qqIcon makes qqLogin leave that parameter out, so the replayed login does
            // not resend an avatar.
            qqLogin(null, userInfo.getOpenIdQQ(), userInfo.getNicknameQQ(), "", null, null, callback);
        } else if (!TextUtils.isEmpty(userInfo.getPhone())) {
            // Both password branches resubmit the password that loginThirdParty or changePassword
            // last wrote into the cached UserInfo.
            loginThirdParty(null, userInfo.getPhone(), userInfo.getPwd(), null, null, callback);
        } else if (!TextUtils.isEmpty(userInfo.getuName())) {
            loginThirdParty(null, userInfo.getuName(), userInfo.getPwd(), null, null, callback);
        } else if (callback != null) callback.onFailure(2000, "未知错误");

    }

    public void login(Object receiver, String uName, String pwd,
                      String successCallback, String errorCallback) {
        // Convenience wrapper that reports only through callback names; the LoginCallback is null.
        loginThirdParty(receiver, uName, pwd, successCallback, errorCallback, (LoginCallback) null);
    }

    public void loginQQ(Object receiver, String openId,
                        String nickname, String qqIcon, String successCallback, String errorCallback) {
        // Same as login, but for the QQ path; only callback names are notified.
        qqLogin(receiver, openId, nickname, qqIcon, successCallback, errorCallback, (LoginCallback) null);
    }

    /**
     * Logs in by QQ openid and nickname. On success the server's UserInfo replaces the cache as
     * returned, with no password or loginType set here.
     */
    public void qqLogin(final Object receiver, String openId,
                        String nickname, String qqIcon, final String successCallback,
                        final String errorCallback, final LoginCallback callback) {
        HttpClient2.getInstance().getClient()
                .setLoading(true);
        String url = "http://app.gamebox.example/app/user3rd/qqLogin";
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url);
        builder.putParam("openid", (Object) openId);
        builder.putParam("nickname", (Object) nickname);
        // qqIcon is sent only when non-empty, matching autoLogin, which passes "" to skip it.
        if (!TextUtils.isEmpty(qqIcon))
            builder.putParam("qqIcon", (Object) qqIcon);
        String netType = NetworkUtils.getNetworkType(context);
        if ("WIFI".equals(netType)) {
            builder.putParam("usenetwork", 1);
        } else if ("MOBILE".equals(netType)) {
            builder.putParam("usenetwork", 2);
        } else {
            builder.putParam("usenetwork", 3);
        }
        builder.putParam("uuid", (Object) DeviceIdUtils.getDeviceId(context));
        String token = (String) PublicCache.getInstance().get(
                "deviceToken");
        if (!TextUtils.isEmpty(token)) {
            builder.putParam("deviceToken", (Object) token);
        }
        builder.build().enqueueTyped(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                if (!TextUtils.isEmpty(errorCallback)) {
                    CallbackManager.getInstance().invoke(errorCallback,
                            receiver, true, new Object[]{code, message});
                }
                if (callback != null) callback.onFailure(code, message);

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                HttpClient2.getInstance().getClient()
                        .setLoading(false);
                // Unlike loginThirdParty, this handler does not touch the recent-accounts list.
                UserInfo userInfo = (UserInfo) response.parsedData;
                PublicCache.getInstance().put(
                        "UserInfo", userInfo);
                if (!TextUtils.isEmpty(successCallback))
                    CallbackManager
                            .getInstance()
                            .invoke(successCallback, receiver, true, userInfo);
                if (callback != null) callback.onSuccess(userInfo);

            }
        }, UserInfo.class);
    }

    /**
     * Sends the logout request but clears local state immediately after enqueueing, without
     * waiting for the reply; the callbacks only report how the request went.
     */
    public void logout(final Object receiver, final String successCallback,
                       final String errorCallback) {
        String url = "http://app.gamebox.example/app/user3rd/logout";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setUrl(url)
                .setBody((Object) url);
        // type is always 1 from this method.
        builder.putParam("type", 1);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
        // The cached user, token and VerifyTime are removed synchronously, so anything reading
        // "UserInfo" right after this call sees no user even while the request is still pending.
        PublicCache.getInstance().remove("UserInfo");
        PublicCache.getInstance().remove("token");
        PublicCache.getInstance().remove("VerifyTime");
        // the games' account, logged in with the app's, shares its token
        UserController.getInstance(context).logout();
        // updateLoginState is invoked with no receiver after the shared logout, letting listeners
        // redraw for the logged-out state.
        CallbackManager.getInstance().invoke("updateLoginState", true);
    }

    /**
     * Both introduction and nickname are always sent; action picks which one the cached UserInfo
     * adopts on success.
     */
    public void updateProfile(final Object receiver, final String action,
                              final String introduction, final String nickname,
                              final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/userupdate";

        HttpClient2.getInstance().cancelByTag(url);

        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        builder.putParam("action", (Object) action);
        builder.putParam("introduction", (Object) introduction);
        builder.putParam("nickname", (Object) nickname);
        builder.build().enqueue(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                UserInfo userInfo = (UserInfo) PublicCache
                        .getInstance().get(
                                "UserInfo");

                // Action "0" copies the nickname and "1" copies the introduction; any other action
                // stores the UserInfo back unchanged.
                if ("0".equals(action)) {
                    userInfo.setNickname(nickname);
                } else if ("1".equals(action)) {
                    userInfo.setIntroduce(introduction);
                }
                PublicCache.getInstance().put(
                        "UserInfo", userInfo);

                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * Fetches an image captcha parsed into BmpCodeModel and hands that model as the single success
     * argument.
     */
    public void getCaptcha(final Object receiver, final String successCallback,
                           final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/captcha";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder().postSigned().setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                BmpCodeModel bmpCode = (BmpCodeModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, new Object[]{bmpCode});
            }
        }, BmpCodeModel.class);
    }

    /**
     * Sends uName and a string type to the verification endpoint; success carries no data.
     */
    public void verifyCode(final Object receiver, String uName, String type,
                           final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/verifycode";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned()
                .setUrl(url).setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("type", (Object) type);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * Requests an SMS code for a phone and returns the server's smsCodeNumber string to
     * successCallback.
     */
    public void sendSmsCode(final Object receiver, String phone,
                            String smsCodeType, final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/commonSMSCode";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        builder.putParam("phone", (Object) phone);

        builder.putParam("smsCodeType", (Object) smsCodeType);
        builder.build().enqueue(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                try {
                    // optString gives "" when smsCodeNumber is missing, so success can still fire
                    // with an empty value; only a body that is not valid JSON takes the code 1000
                    // error path.
                    JSONObject object = new JSONObject(response.data);
                    String smsCodeNumber = object
                            .optString("smsCodeNumber");
                    CallbackManager.getInstance().invoke(successCallback,
                            receiver, true, new Object[]{smsCodeNumber});
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().invoke(
                            errorCallback, receiver, true,
                            new Object[]{1000,
                                    "解析错误"});
                }
            }
        });
    }

    /**
     * Sends smsCodeNumber under the same key that sendSmsCode reads from its reply, together with
     * the phone and the code the user typed; success carries no data.
     */
    public void checkSmsCode(final Object receiver, String phone,
                             String smsCodeNumber, String sCode, final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/commonCheckSMSCode";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        builder.putParam("phone", (Object) phone);
        builder.putParam("smsCodeNumber", (Object) smsCodeNumber);
        builder.putParam("sCode", (Object) sCode);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * Checks an SMS code for a username and type; unlike checkSmsCode it sends no smsCodeNumber.
     */
    public void verifySmsCode(final Object receiver, String uName,
                              String type, String sCode, final String successCallback,
                              final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/checksmscode";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned()
                .setUrl(url).setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        builder.putParam("type", (Object) type);
        builder.putParam("sCode", (Object) sCode);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * Either oldPwd or sCode may be empty; each is left out when empty, so the server sees only
     * the proof the caller supplied.
     */
    public void changePassword(final Object receiver, final String uName,
                               String oldPwd, final String newPwd, String sCode,
                               final String successCallback, final String errorCallback) {
        String url = "https://app.gamebox.example/app/user/pwdupdate";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setUrl(url)
                .setBody((Object) url);
        builder.putParam("uName", (Object) uName);
        if (!TextUtils.isEmpty(oldPwd))
            builder.putParam("oldPwd", (Object) oldPwd);
        builder.putParam("newPwd", (Object) newPwd);
        if (!TextUtils.isEmpty(sCode))
            builder.putParam("sCode", (Object) sCode);
        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // If a user is cached its password is replaced; the recent-accounts list is
                // updated whether or not one is cached.
                UserInfo userInfo = (UserInfo) PublicCache.getInstance()
                        .get("UserInfo");
                if (userInfo != null) {
                    userInfo.setPwd(newPwd);
                    PublicCache.getInstance()
                            .put("UserInfo", userInfo);
                }
                // Re-adding under uName moves the account to the front with its new password,
                // replacing an entry that SpinnerUserInfo.equals treats as the same.
                addSpinnerUser(uName, newPwd);

                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }


    /**
     * 支付密码操作（通过不同的type值区分）
     */
    public void changePayPassword(final Object receiver, final String uName,
                                  String oldPayPwd, final String newPayPwd, String sCode, final int type,
                                  final String successCallback, final String errorCallback) {
        // type is sent as an int, while uName, oldPayPwd and sCode are each sent only when
        // non-empty.
        String url = "https://app.gamebox.example/app/user3rd/oppaypwd";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder()
                .postSigned().setUrl(url)
                .setBody((Object) url);
        builder.putParam("type", type);
        if (!TextUtils.isEmpty(uName))
            builder.putParam("uName", (Object) uName);
        if (!TextUtils.isEmpty(oldPayPwd))
            builder.putParam("oldPayPwd", (Object) oldPayPwd);

        builder.putParam("newPayPwd", (Object) newPayPwd);
        if (!TextUtils.isEmpty(sCode))
            builder.putParam("sCode", (Object) sCode);

        builder.build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                UserInfo userInfo = (UserInfo) PublicCache.getInstance()
                        .get("UserInfo");
                // Any type other than 3 marks the cached user as having a pay password; type 3
                // clears the flag.
                if (type != 3) {
                    userInfo.setPayPwd(true);
                } else {
                    userInfo.setPayPwd(false);
                }

                PublicCache.getInstance()
                        .put("UserInfo", userInfo);
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);

            }
        });
    }

    /**
     * Removes the entry matching a SpinnerUserInfo built with only its phone set, so the match
     * depends on SpinnerUserInfo.equals comparing phones; with no list cached an empty list is
     * stored.
     */
    private void removeSpinnerUser(String phone) {
        LinkedList<SpinnerUserInfo> spinnerUserList = (LinkedList<SpinnerUserInfo>) PublicCache.getInstance().get("SpinnerUser");
        if (spinnerUserList == null) spinnerUserList = new LinkedList<>();
        SpinnerUserInfo info = new SpinnerUserInfo();
        info.setPhone(phone);
        // LinkedList.remove drops only the first equal element and does nothing when none matches.
        spinnerUserList.remove(info);

        PublicCache.getInstance().put("SpinnerUser", spinnerUserList);
    }

    /**
     * Maintains the recent-accounts list: remove any equal entry, add the new one at the head, and
     * trim to five. For example, with A,B,C,D,E cached, adding F gives F,A,B,C,D,E and drops E,
     * while re-adding C gives C,A,B,D,E.
     */
    private void addSpinnerUser(String uName, String pwd) {
        LinkedList<SpinnerUserInfo> spinnerUserList = (LinkedList<SpinnerUserInfo>) PublicCache.getInstance().get("SpinnerUser");
        if (spinnerUserList == null) spinnerUserList = new LinkedList<>();
        SpinnerUserInfo info = new SpinnerUserInfo(uName, pwd);

        // Removing before adding keeps one entry per account, provided SpinnerUserInfo.equals
        // matches entries that share the same login.
        spinnerUserList.remove(info);
        spinnerUserList.addFirst(info);

        // A single removeLast is enough because each call adds at most one entry to a list that
        // was already at most five long.
        if (spinnerUserList.size() > 5) spinnerUserList.removeLast();

        PublicCache.getInstance().put("SpinnerUser", spinnerUserList);
    }

    /**
     * Checks a pay password with the server; success carries no data and nothing is cached.
     */
    public void checkPayPassword(final Object receiver, String uName,
                                 String payPwd, final String successCallback,
                                 final String errorCallback) {
        String url = "https://app.gamebox.example/app/user/paypwdcheck";
        HttpClient2.getInstance().cancelByTag(url);

        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        builder.putParam("uName", (Object) uName);

        builder.putParam("payPwd", (Object) payPwd);

        builder.build().enqueue(new ResultListener() {

            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });
    }

    /**
     * @param realName        提现真实姓名
     * @param accountType     提现账户类型
     * @param operationType   提现操作类型
     */
    public void withdraw(final Object receiver, String sCode,
                         String account, String realName, final int accountType,
                         final int operationType, final String successCallback, final String errorCallback) {
        // This request does not cancel by tag first; the reply is parsed into GetCashAccountModel
        // and handed to successCallback as its only argument.
        String url = "http://app.gamebox.example/app/user/withdrawCash";
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        // Null or empty strings become "", so sCode, account and realName keys are always present
        // in the request.
        builder.putParam("sCode", TextUtils.isEmpty(sCode) ? "" : (Object) sCode);
        builder.putParam("account", TextUtils.isEmpty(account) ? "" : (Object) account);
        builder.putParam("realName", TextUtils.isEmpty(realName) ? "" : (Object) realName);
        builder.putParam("accountType", accountType);
        builder.putParam("operationType", operationType);

        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GetCashAccountModel getCashAccountModel = (GetCashAccountModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, getCashAccountModel);
            }
        }, GetCashAccountModel.class);
    }

    /**
     * @param withdrawId 被取消申请记录的id
     */
    public void cancelWithdraw(final Object receiver, String withdrawId,
                               final int totalAmount, final int accountType,
                               final String successCallback, final String errorCallback) {
        // Cancels a pending withdrawal through the same endpoint as withdraw, with operationType
        // fixed to 4 and the record id, amount and account type.
        String url = "http://app.gamebox.example/app/user/withdrawCash";
        HttpClient2.getInstance().cancelByTag(url);
        ParamRequestBuilder builder = new ParamRequestBuilder().postSigned().setUrl(url).setBody((Object) url);
        builder.putParam("withdrawId", TextUtils.isEmpty(withdrawId) ? "" : (Object) withdrawId);
        builder.putParam("withdrawTotalAmount", totalAmount);
        builder.putParam("accountType", accountType);
        // 4 is the only operationType this method sends; withdraw sends whatever value its caller
        // passes.
        builder.putParam("operationType", 4);

        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GetCashAccountModel getCashAccountModel = (GetCashAccountModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, getCashAccountModel);
            }
        }, GetCashAccountModel.class);
    }


    /**
     * Refreshes balance fields on the cached user. The reply is read as JSON from response.data,
     * not as a parsed model.
     */
    public void getBalance(final Object receiver, final String successCallback,
                           final String errorCallback) {
        String url = "http://app.gamebox.example/app/user/balance";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder().postSigned().setUrl(url)
                .setBody((Object) url).build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                UserInfo userInfo = (UserInfo) PublicCache.getInstance().get(
                        "UserInfo");
                // Without a cached user the reply is discarded and errorCallback receives code
                // 2000.
                if (userInfo != null) {
                    try {
                        JSONObject object = new JSONObject(response.data);
                        // optLong and optBoolean return 0 and false for missing keys, so a partial
                        // reply zeroes the balance instead of keeping the old value.
                        userInfo.setBalance(object.optLong("vMoney"));
                        userInfo.setPlatformMoney(object.optLong("pMoney"));
                        userInfo.setPayPwd(object.optBoolean("isPayPwd"));
                        PublicCache.getInstance().put("UserInfo",
                                userInfo);
                        CallbackManager.getInstance().invoke(successCallback,
                                receiver, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallbackManager.getInstance().invoke(
                                errorCallback, receiver, true,
                                new Object[]{1000,
                                        "解析错误"});
                    }
                } else {
                    CallbackManager.getInstance().invoke(errorCallback,
                            receiver, true, new Object[]{2000, "未知错误"});
                }
            }
        });
    }

    /**
     * Fetches one page of transactions for an action code; the parsed TransactionRecordParse goes
     * to successCallback uncast.
     */
    public void getTransactionList(Object receiver, int action,
                                   int pageSize, int pageNumber, final String successCallback,
                                   final String errorCallback) {
        String url = "http://app.gamebox.example/app/user3rd/txnlist";

        HttpClient2.getInstance().cancelByTag(url);

        // Parameters are added before setUrl here; the builder is used as chained calls, so the
        // order of putParam and setUrl does not change which values are sent.
        new ParamRequestBuilder().postSigned()
                .putParam("action", action)
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber).setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, response.parsedData);
            }
        }, TransactionRecordParse.class);

    }

    /**
     * Pages through proxy currency entries and passes the ProxyCurrencyParser result as the only
     * success argument.
     */
    public void getProxyCurrencyList(Object receiver, int pageSize,
                                     int pageNumber, final String successCallback,
                                     final String errorCallback) {
        String url = "http://app.gamebox.example/app/user3rd/getProxyCurrencyList";

        HttpClient2.getInstance().cancelByTag(url);

        new ParamRequestBuilder().postSigned()
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber).setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                ProxyCurrencyParser parser = (ProxyCurrencyParser) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, parser);
            }
        }, ProxyCurrencyParser.class);

    }

    /**
     * Same paging as getProxyCurrencyList, filtered by gameId, with the result parsed as
     * ProxyCurrencyRecordParser.
     */
    public void getProxyCurrencyRecordList(Object receiver, String gameId,
                                           int pageSize, int pageNumber, final String successCallback,
                                           final String errorCallback) {
        String url = "http://app.gamebox.example/app/user3rd/getProxyCurrencyRecordList";

        HttpClient2.getInstance().cancelByTag(url);

        new ParamRequestBuilder().postSigned()
                .putParam("gameId", (Object) gameId)
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber).setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                ProxyCurrencyRecordParser recordParser = (ProxyCurrencyRecordParser) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, recordParser);
            }
        }, ProxyCurrencyRecordParser.class);

    }

    // 校验充值账号
    public void checkRechargeAccount(Object receiver, String rechargeAccount,
                                     final String successCallback, final String errorCallback) {
        // Sends the account to check; success carries no data, so the outcome is only whether the
        // success or error name is invoked.
        String url = "http://app.gamebox.example/app/user/checkRechargeAccount";

        HttpClient2.getInstance().cancelByTag(url);

        new ParamRequestBuilder().postSigned()
                .putParam("rechargeAccount", (Object) rechargeAccount).setUrl(url)
                .setBody((Object) url).build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });

    }

    //用户实名制认证
    public void authenticateUser(Object receiver, String trueName, String identityCard, final String successCallback, final String errorCallback) {
        // Submits the real name and ID number under the keys realName and idCard; nothing is
        // cached locally on success.
        String url = "http://app.gamebox.example/app/user/userAuthentication";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder().postSigned()
                .putParam("realName", (Object) trueName)
                .putParam("idCard", (Object) identityCard).setUrl(url)
                .setBody((Object) url).build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true);
            }
        });

    }

    //获取用户实名认证信息
    public void getUserAuthenticationInfo(Object receiver, final String successCallback, final String errorCallback) {
        // Reads back the stored real-name details as raw JSON rather than a parsed model.
        String url = "http://app.gamebox.example/app/user/getUserAuthenticationInfo ";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder().postSigned().setUrl(url)
                .setBody((Object) url).build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // The success callback receives two separate arguments, name then ID number, each
                // "" if the key is missing.
                try {
                    JSONObject object = new JSONObject(response.data);
                    String trueName = object.optString("realName");
                    String identityCard = object.optString("idCard");
                    CallbackManager.getInstance().invoke(successCallback, receiver, true, trueName, identityCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().invoke(
                            errorCallback, receiver, true,
                            new Object[]{1000,
                                    "解析错误"});
                }
            }
        });
    }

    /**
     * Fetches wallet details parsed into PersonalWalletModel and passes that model as the only
     * success argument.
     */
    public void getMyPurse(Object receiver, final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/user3rd/myPurse";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                PersonalWalletModel personalWalletModel = (PersonalWalletModel) response.parsedData;
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, personalWalletModel);
            }
        }, PersonalWalletModel.class);
    }

    /**
     * Pages through a like list selected by action and id; the ZanListParser result is passed
     * uncast.
     */
    public void getUserLikeList(Object receiver, int pageSize, int pageNumber, String action, String id, final String successCallback, final String errorCallback) {
        String url = "http://app.gamebox.example/app/game3rd/getUserLikeList";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder()
                .postSigned()
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber)
                .putParam("action", (Object) action)
                .putParam("id", (Object) id)
                .setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, response.parsedData);
            }
        }, ZanListParser.class);
    }

    /**
     * The endpoint comes from the caller, so the same parsing into UsrPlayParser serves any URL,
     * and cancelByTag uses that caller-supplied URL as the tag.
     */
    public void getUsrPlayList(Object receiver, String url, final int pageSize, final int pageNumber, final String gameId, final String successCallback, final String errorCallback) {
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder()
                .postSigned()
                .putParam("pageSize", pageSize)
                .putParam("pageNumber", pageNumber)
                .putParam("gameId", (Object) gameId)
                .setUrl(url)
                .setBody((Object) url).build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                CallbackManager.getInstance().invoke(errorCallback, receiver,
                        true, new Object[]{code, message});
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                CallbackManager.getInstance().invoke(successCallback, receiver,
                        true, response.parsedData);
            }
        }, UsrPlayParser.class);
    }

    /**
     * The caller's ResultListener receives both results directly, with QQParser as the parse
     * class; no CallbackManager names are involved.
     */
    public void getCustomerService(ResultListener listener) {
        String url = "http://app.gamebox.example/app/game/customerService";
        HttpClient2.getInstance().cancelByTag(url);
        new ParamRequestBuilder().postSigned()
                .setBody((Object) url).setUrl(url).build()
                .enqueueTyped(listener, QQParser.class);

    }
}
