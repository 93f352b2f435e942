/*
 * Extends WebView so loaded pages can call app features and get answers back. Pages call
 * window.SYAPI.call with a JSON request, which is parsed and then either passed through
 * CallbackManager with the shared JsBridgeRouter or answered at once. Answers return to the page
 * through sendResponse, as a call to the page's _nativeCallJs function. The annotated handlers
 * read the cached "UserInfo" to answer login, phone-binding and user-info questions. A user-info
 * request made while logged out is parked in pendingResponse until a later "updateLoginState"
 * completes it, and setActivity should run before the view is attached, since intents, dialogs and
 * asset reads go through that activity.
 */
package com.drararia.sy233.customview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.webviewroute.Request;
import com.drararia.sy233.webviewroute.Respons;
import com.drararia.sy233.webviewroute.JsBridgeRouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：带桥方法可以通过H5 调用App内部对应功能
 */
public class CustomWebView extends WebView {
    /**
     * Host activity used to start intents, show the login dialog, read the bridge script and clear
     * cookies. It stays null until setActivity, and each onAttachedToWindow hands its current
     * value to the router.
     */
    private Activity activity;
    /**
     * Set by setHomeUlr. reloadHome loads it, and getPersonalInfo compares its host with the
     * current page's host and refuses while it is empty.
     */
    private String homeUrl = "";
    /**
     * Grandparent's measured height, refreshed on every onMeasure; 0 means no clamp is applied.
     */
    private int maxHeight = 0;
    /**
     * Optional client that receives the forwarded URL, page-start, page-finish and error
     * callbacks; each forward is skipped while it is null.
     */
    private WebViewClient delegate;
    private  JsBridgeRouter jsRouter;
    /**
     * Key this view is registered under with the router while attached.
     */
    private  final String userKey="user";
    /**
     * Read from styleable index 0 (default true) before configureWebView, which picks the layer
     * type from it.
     */
    private  boolean hardwareAccelerated= true;
    /**
     * Read from styleable index 1 (default false); when true, onMeasure caps the height at
     * maxHeight.
     */
    private  boolean fitToParentHeight;
    /**
     * Asset file read by injectBridge.
     */
    private  String bridgeScriptName="WebViewJSBridge.js";

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressWarnings("deprecation")
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read before configureWebView runs, because it branches on
        // hardwareAccelerated. The indices follow the order of the webview styleable, and recycle
        // returns the array to the pool.
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.webview);

        hardwareAccelerated = a.getBoolean(
                0, true);
        fitToParentHeight = a.getBoolean(
                1, false);
        a.recycle();
        configureWebView();
        // The router is a singleton shared by every instance; it is only used once the view
        // attaches or the page calls the bridge.
        jsRouter=JsBridgeRouter.getInstance();
    }

    public void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach passes the activity set so far, so setActivity must run before the view goes
        // on screen for the router to receive it.
        jsRouter.attach(this,activity);
        JsBridgeRouter.getInstance().register(userKey,this);
        // the app's login news ("updateLoginState") answers a page that waits for the user
        CallbackManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach undoes all three registrations, so a removed view no longer receives router or
        // login callbacks.
        jsRouter.detach();
        JsBridgeRouter.getInstance().unregister(userKey);
        CallbackManager.getInstance().unregister(this);
    }

    private void configureWebView() {
        // Debuggable builds open every WebView in the process to remote inspection, since this
        // switch is static.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        //滚动条风格
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //水平不显示小方块
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);

        android.webkit.WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//允许JS调用
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //支持缩放
        webSettings.setSupportZoom(true);
        //不使用内置缩放控件
        webSettings.setBuiltInZoomControls(false);

        //硬件加速
        if(hardwareAccelerated) {
            // KitKat and later get a hardware layer and older versions a software layer. When
            // hardwareAccelerated is false, the default layer type is kept.
            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.KITKAT) {
                this.setLayerType(View.LAYER_TYPE_HARDWARE,
                        null);
            } else {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE,
                        null);
            }
        }
        // The setter exists from API 17; letting media start without a tap allows pages to
        // autoplay.
        if (Build.VERSION.SDK_INT > 16) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //下载处理
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not fetched by the view; the URL goes to any app that handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });

        //自适应屏幕
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        //附加客户端标识
        webSettings.setUserAgentString(webSettings.getUserAgentString()+"; 233syAndroidV14App");

        // The page sees this object as window.SYAPI; only call, being annotated, is reachable from
        // script.
        this.addJavascriptInterface(new JsBridge(),"SYAPI");
        setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override//拦截URL
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Which overload runs depends on the Android version, so both keep the same
                    // rule. Weixin and alipays links go to an external app, and true stops the
                    // WebView from loading them, even when no app handles them and the exception
                    // is only logged.
                    if (request.getUrl().toString().startsWith("weixin://") || request.getUrl().toString().startsWith("alipays://")) { //微信或支付宝
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(request.getUrl());
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;//先返回用其默认形式打开
                    }
                    // Other URLs are decided by the delegate; without one, false lets the WebView
                    // load the URL itself.
                    if (delegate != null) {
                        return delegate
                                .shouldOverrideUrlLoading(view, request);
                    }

                return false;
            }

            @Override//拦截URL
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Same scheme handling as the request-based overload, for versions that call this
                // one.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) { //微信或支付宝
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;//先返回用其默认形式打开
                }
                if (delegate != null) {
                    return delegate.shouldOverrideUrlLoading(view, url);
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning the super result, null, lets every resource load from the network
                // normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Base handling runs first, then the delegate is told.
                super.onPageFinished(view, url);
                if (delegate != null) {
                    delegate.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (delegate != null) {
                    delegate.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String descrsiption, String failingUrl) {
                // Only this older error callback is forwarded; without a delegate, errors are
                // dropped.
                if (delegate != null) {
                    delegate.onReceivedError(view, errorCode, descrsiption,
                            failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书错误时由默认实现取消加载
                super.onReceivedSslError(view, handler, error);
            }

        });
        setWebChromeClient(new WebChromeClient());
    }


    /**
     * 注入JS桥脚本
     */
    public void injectBridge() {
            // The asset is read through the activity, so it must be set. A missing or unreadable
            // asset gives null, which isEmpty treats like empty, so the load is skipped. The
            // script runs in the current document only, so it has to be injected again after each
            // page load.
            String text= CustomWebView.readAssetText(activity,bridgeScriptName);
            if(!TextUtils.isEmpty(text))
                loadUrl("javascript:"+text);
        }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps against the grandparent's current measured height, so the view needs a grandparent
        // that is a ViewGroup. Example: with fitToParentHeight on, a grandparent of 1200 and
        // content measured at 3000 give a final height of 1200.
        maxHeight=((ViewGroup)getParent().getParent()).getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the raw width spec, not a pixel width.
        Logger.info("webview:" + widthMeasureSpec + "," + getMeasuredHeight());
        if(maxHeight>0&&getMeasuredHeight()>maxHeight&&fitToParentHeight)

            setMeasuredDimension(getMeasuredWidth(), maxHeight);
    }

    public void clearWebData()
    {
        // true also deletes disk-cached files, not only memory.
        clearCache(true);
        // clear cookie
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
    public void reportLoadError(WebView view, int errorCode,
                                String descrsiption, String failingUrl) {

    }

    /**
     * Loads whatever setHomeUlr stored; before any call this is the empty string.
     */
    public void reloadHome() {
        loadUrl(homeUrl);
    }
    public  void sendResponse(final Respons respons)
    {
        // If a put fails, the exception is only logged and the message is sent with whatever
        // fields were added. Example: a result map {ok=true, msg=null} gives data {"ok":true},
        // since mapToJson drops the null.
        JSONObject sendData = new JSONObject();
        try{
            sendData.put("callbackId",respons.callbackId);
            sendData.put("data",mapToJson(respons.result));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        final  String url="javascript:_nativeCallJs("+sendData.toString()+")";
        // evaluateJavascript exists only from API 19; older versions fall back to loading the
        // script as a javascript: URL, which returns no value.
        if (Build.VERSION.SDK_INT < 19) {
            loadUrl(url);
        } else
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    logValue(s);
                }

                public void logValue(String result) {
                    Logger.debug("onReceiveValue" + result);
                }
            });
    }
    public JSONObject  mapToJson(Map<String,Object> map)
    {
        // Null values are skipped, so a key mapped to null is absent from the JSON rather than
        // null, and a null map gives {}. A value JSONObject rejects, such as a non-finite double,
        // is logged and left out.
        JSONObject jsonObj = new JSONObject();
        if(map!=null){
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if(entry.getValue()==null) continue;
                String key =entry.getKey();
                Object value=entry.getValue();
                try {
                    jsonObj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return  jsonObj;
    }

    protected class JsBridge {
        @JavascriptInterface
        public void call(String rawRequest)
        {
            // JavascriptInterface methods run on a WebView background thread, not the UI thread.
            // An empty string yields null, and nothing is sent back.
            final  com.drararia.sy233.webviewroute.Request request=fromJson(rawRequest,com.drararia.sy233.webviewroute.Request.class) ;
            // A request naming a method goes through CallbackManager with the router. One with no
            // method name is answered at once with a Respons built from only its callbackId,
            // posted to the UI thread because WebView calls must happen there.
            if(request!=null&&!TextUtils.isEmpty(request.methodName))
            CallbackManager.getInstance().invoke("request", jsRouter,true, request);
            else if(request!=null)
                post(new Runnable() {
                    @Override
                    public void run() {
                        sendResponse(new Respons(request.callbackId));
                    }
                });
        }
    };

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHomeUlr(String url) {
        this.homeUrl = url;
    }

    /**
     * Returns null for null or empty input; otherwise fastjson builds an instance of cls from the
     * text.
     */
    public static final <T> T  fromJson(String json,Class<T> cls)
    {
        if(TextUtils.isEmpty(json))
            return  null;
      return   JSON.parseObject(json,cls);
    }
    public static String readAssetText(Context context,String assetName)
    {
        BufferedReader in = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // Lines whose first non-space text is // are dropped, because lines are joined
                // with no newline and a kept line comment would swallow the rest of the script.
                // Example: "  // setup", "var a=1;", "a++;" become "var a=1;a++;". Any exception,
                // such as a missing asset, returns null.
                if(line.matches("^\\s*\\/\\/.*"))
                    continue;
                buffer.append(line);
            }
            in.close();
            is.close();
            return buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Single slot for a getPersonalInfo answer waiting on login. A second logged-out request
     * replaces the first, and sendUserInfo clears it once the answer is sent.
     */
    private Respons pendingResponse=null;
    /**
     * 是否绑定了手机号
     */
    @CallbackMethad(id = "isBindPhone")
    private void isBindPhone(com.drararia.sy233.webviewroute.Request request, Respons resp) {
        // True only when a cached user exists and has a non-empty phone; code 0 goes with every
        // answer.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        boolean bindPhone = userInfo != null && !TextUtils.isEmpty(userInfo.getPhone());
        resp.putResult("isBindPhone",bindPhone);
        resp.putResult("code",0);
        resp.returnRespons();
}

    /**
     * 绑定手机号
     */
    @CallbackMethad(id = "bindPhone")
    private void bindPhone(com.drararia.sy233.webviewroute.Request request, Respons resp) {
        // The type extra is always 21. The action extra is 0 when the cached user has a login
        // password and 1 otherwise, including when no user is cached. The answer returns at once,
        // without waiting for the binding screen.
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("type", 21);
        //action
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        intent.putExtra("action", userInfo != null && userInfo.isLoginPwd ? 0 : 1);
        activity.startActivity(intent);
        resp.returnRespons();
    }

    /**
     * 获取登录状态
     */
    @CallbackMethad(id = "isLogin")
    private void isLogin(com.drararia.sy233.webviewroute.Request request, Respons resp) {
        // Being logged in means only that a "UserInfo" object is cached.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        boolean isLogin= userInfo!=null;
        resp.putResult("isLogin",isLogin);
        resp.putResult("code",0);
        resp.returnRespons();
    }

    /**
     * 获取用户信息
     */
    @CallbackMethad(id = "getPersonalInfo" )
    private void getPersonalInfo(com.drararia.sy233.webviewroute.Request request, Respons resp ) {
        // only a page on the host of the page that the app opened here is told who the user is
        if (TextUtils.isEmpty(homeUrl) || !TextUtils.equals(Uri.parse(homeUrl).getHost(), Uri.parse(String.valueOf(getUrl())).getHost())) {
            // Two pages on the same host with different paths pass the check; any other host, or
            // an unset homeUrl, gets a response with no result.
            resp.returnRespons();
            return;
        }
        // Logged-in users are answered now. Otherwise the response is parked and the login screen
        // opens, either directly or, when the request's showDialog parameter reads "true", behind
        // a dialog.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo!=null) {
            sendUserInfo( resp, userInfo);
        } else {
            pendingResponse = resp;
            final Object value=request.getParamter("showDialog");
            if(value!=null&&"true".equals(value.toString())){
                Dialog  dialog= DialogUtils.createDialog(activity, "需要登录才能操作哦", false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only button index 0 opens the login screen; any other choice leaves
                        // pendingResponse waiting with no answer sent.
                        switch (whichButton) {
                            case 0:
                                //登录
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }else
                activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
    @CallbackMethad(id ="updateLoginState")
    private void updateLoginState(Object... args) {
        // The arguments are ignored; the parked response is completed only when a user is now
        // cached and a response is waiting.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        Logger.debug("========================>>>>>>>>>>>>>>>   CustomWebView updateLoginState");
        if(userInfo!=null&&pendingResponse!=null)
            sendUserInfo(pendingResponse,userInfo);
    }
    private  void  sendUserInfo(Respons resp,UserInfo user)
    {
        // A null token or uuid from the cache leaves that key out, since JSONObject drops null
        // values, and a null PublicCache instance gives "". pendingResponse is cleared only after
        // the answer is sent, so a JSONException leaves the request parked.
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("uid", user.getUid());
            userInfo.put("usericon", user.getUsericon());
            userInfo.put("token", PublicCache.getInstance() == null ? "" : PublicCache.getInstance().get("token"));
            userInfo.put("phone", user.getPhone());
            userInfo.put("userName", user.getuName());
            userInfo.put("uuid", PublicCache.getInstance() == null ? "" : PublicCache.getInstance().get("HeaderUUID"));
            userInfo.put("nickName", user.getNickname());
            resp.putResult("userInfo",userInfo);
            resp.putResult("code",0);
            resp.returnRespons();
            pendingResponse=null;
        } catch (JSONException e ) {
            e.printStackTrace();
        }
    }
}
