/*
 * Runs QQ sign-in through the Tencent SDK in three asynchronous stages and reports the result to
 * callbacks named by the caller. A login call stores the host, the callback names and the context,
 * and the SDK then calls back into this object. On success, the openid and access token are sent
 * to the graph endpoint to get a unionid, the token is installed on the SDK, and the user profile
 * is fetched. Each handled outcome invokes one callback through CallbackManager and then clears
 * host. This state lives in one shared singleton, so a second login started before the first ends
 * overwrites the first one's host and callbacks.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.drararia.custom_library.callback.CallbackManager;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginHelper implements IUiListener {
    private static QqLoginHelper instance;
    private Tencent tencent;
    private Context context;
    private Object host;
    private UserInfo userInfo;
    private String failureCallback;
    private String successCallback;


    /**
     * The SDK instance is given the application context, not the caller's activity.
     */
    private QqLoginHelper(Context context) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    /**
     * 初始化实例
     */
    public static QqLoginHelper getInstance(Context context) {
        // Double-checked creation: only the first call's context reaches the constructor, and
        // later calls return the same instance whatever context they pass.
        if (instance == null) {
            synchronized (QqLoginHelper.class) {
                if (instance == null) {
                    instance = new QqLoginHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 在activity中授权登录
     */
    public void loginFromActivity(Activity activity, String successCallback, String failureCallback) {
        // Everything the later callbacks need is stored before login starts, because the SDK
        // reports back asynchronously through this object's onComplete, onError or onCancel.
        this.context = activity.getApplicationContext();
        this.host = activity;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        tencent.login(activity, "all", this);
    }

    /**
     * 在fragment中授权登录
     */
    public void loginFromFragment(Fragment fragment, String successCallback, String failureCallback) {
        // Same as the activity path, except that the fragment itself, not its activity, is handed
        // to CallbackManager as host.
        this.context = fragment.getActivity().getApplicationContext();
        this.host = fragment;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        tencent.login(fragment, "all", this);
    }


    @Override
    public void onComplete(Object response) {//授权成功
        try {
            // 响应中含有access_token，不写入日志
            Logger.debug("response:" + (response == null ? null : "[redacted]"));
            // getString throws JSONException if openid, access_token or expires_in is missing,
            // which sends failure code 1000.
            JSONObject obj = (JSONObject) response;
            String openId = obj.getString("openid");
            String accessToken = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            // host stays set here; it is cleared only when the unionid request or the profile
            // fetch reaches an end.
            requestUnionId(openId, accessToken, expires);
        } catch (JSONException e) {
            e.printStackTrace();
            CallbackManager.getInstance().invoke(failureCallback, host, true, 1000, "解析错误");
            // Clearing host after each callback drops the reference to the activity or fragment;
            // every terminal branch below does the same.
            host = null;
        }
    }

    /**
     * 请求数据，获取到unionId
     */
    public void requestUnionId(final String openId, final String accessToken, final String expires) {
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1";
        // Any unfinished request for the same URL, and so the same token, is cancelled before the
        // new one is queued.
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest request = new HttpRequest.ParamRequestBuilder()
                .setUrl(url).get().setSigned(true).build();
        request.enqueue(new ResultListener() {
            @Override
            public void onResult(int flag, String s) {
                // Reports code 404 with a network-error message, whatever flag and message the
                // transport supplied.
                CallbackManager.getInstance().invoke(failureCallback, host, true, 404, "网络错误");
                host = null;
            }

            @Override
            public void onResult(int flag, ApiResponse response) {
                try {
                    String body = response.rawBody;
                    // 响应形如 callback( {...} )，取括号内的JSON
                    body = body.substring(body.indexOf("(") + 1, body.indexOf(")"));
                    JSONObject json = new JSONObject(body);
                    // optString returns an empty string instead of throwing when unionid is
                    // absent, so the flow goes on.
                    String unionId = json.optString("unionid");
                    setTokenAndFetchUser(openId, unionId, accessToken, expires);
                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().invoke(failureCallback, host, true, 1000, "解析错误");
                    host = null;
                }
            }
        });
    }


    /**
     * 设置token并获取用户信息
     */
    private void setTokenAndFetchUser(final String openId, final String unionId, final String accessToken, final String expiresIn) {
        // openid and token must be set on the SDK before getQQToken, because the UserInfo built
        // next is constructed from that token.
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expiresIn);
        QQToken qQToken = tencent.getQQToken();
        userInfo = new UserInfo(context.getApplicationContext(), qQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                Logger.debug("登录成功" + object.toString());
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    String nickname = jsonObject.getString("nickname");
                    String avatar = jsonObject.getString("figureurl_qq_2");//头像
                    // On success the callback receives unionId, nickname and the figureurl_qq_2
                    // avatar, in that order.
                    CallbackManager.getInstance().invoke(successCallback, host, true, unionId, nickname, avatar);
                    host = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().invoke(failureCallback, host, true, 1000, "解析错误");
                    host = null;
                }
            }

            @Override
            public void onError(UiError uiError) {
                Logger.error("登录失败" + uiError.toString());
                CallbackManager.getInstance().invoke(failureCallback, host, true, 1100, "登录失败");
                host = null;
            }

            @Override
            public void onCancel() {
                CallbackManager.getInstance().invoke(failureCallback, host, true, 1200, "登录取消");
                host = null;
            }
        });
    }


    @Override
    public void onCancel() {
        // Cancelling authorization reports 120, which is distinct from the 1200 used when the
        // later profile fetch is cancelled.
        CallbackManager.getInstance().invoke(failureCallback, host, true, 120, "授权取消");
        host = null;
    }

    @Override
    public void onError(UiError uiError) {
        // Authorization errors report 1010; the uiError details are not passed on.
        CallbackManager.getInstance().invoke(failureCallback, host, true, 1010, "授权失败");
        host = null;
    }
}
