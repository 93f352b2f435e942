/*
 * Configures a WebView for a JavaScript bridge and exchanges messages with the loaded page. The
 * bridge script is read from an asset and injected once from the constructor and again each time a
 * page starts loading. Results go back to the page through sendCallbackToJs, which calls the page
 * function _nativeCallJs with a JSON object holding the call's callbackId and its result.
 * setActivity should be called before pages load, because onPageStarted and clearWebData use that
 * Activity as their Context.
 */
package cn.sy233.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.net.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class CustomWebView extends WebView {

    /**
     * One call made by the page: callbackId is echoed back by sendCallbackToJs so the page can
     * match the reply, and result is converted to JSON as the reply's "data"; parameters starts as
     * the immutable Collections.emptyMap(), so it must be replaced rather than added to.
     */
    public static class MessageCall {
        public String callbackId;
        public String methodName;
        public Map<String, String> parameters = Collections.emptyMap();
        public Map<String, Object> result = new LinkedHashMap<>();
    }

    /**
     * Context for asset reading in onPageStarted and for CookieSyncManager in clearWebData; stays
     * null until setActivity is called.
     */
    private Activity activity;
    private String homeUrl = "";

    /**
     * Asset name of the bridge script, read by the constructor and by every onPageStarted.
     */
    private String bridgeAssetName = "WebViewJSBridge.js";

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initSettings() {

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        //滚动条
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        //仅在可调试构建中允许远程调试网页内容
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = getSettings();
        //设置是否允许JavaScript运行。默认为false。设置true时，会提醒可能造成XSS漏洞
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        ///设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //对obj标签的支持(内容嵌入HTML的标签)
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置支持变焦
        webSettings.setSupportZoom(true);
        //只能进行平移
        webSettings.setBuiltInZoomControls(false);

        //API 19 及以上使用硬件加速，否则使用软件绘制
        if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //设置网页自适应屏幕大小
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLoadWithOverviewMode(true);
        //交给WebViewClient自己加载地址
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page load starts a new JavaScript context, so the bridge is injected again
                // here. If setActivity was never called, the NullPointerException from a null
                // context is caught inside readAssetFile, null comes back and nothing is injected.
                String js = readAssetFile(activity, bridgeAssetName);
                if (!TextUtils.isEmpty(js)) {
                    loadUrl("javascript:" + js);
                }
            }
        });
        setWebChromeClient(new WebChromeClient());

        // The constructor runs before setActivity can be called, so this first injection uses
        // getContext() rather than activity.
        String js = readAssetFile(getContext(), bridgeAssetName);
        if (!TextUtils.isEmpty(js)) {
            loadUrl("javascript:" + js);
        }
    }

    public void clearWebData() {
        clearCache(true);
        // CookieSyncManager.getInstance() throws unless createInstance has run first, so this call
        // has to come before the sync below.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void loadHomeUrl() {
        loadUrl(homeUrl);
    }

    /**
     * Builds {"callbackId": ..., "data": ...} from the message and runs _nativeCallJs with it; for
     * example callbackId "7" gives javascript:_nativeCallJs({"callbackId":"7","data":{...}}).
     */
    public void sendCallbackToJs(MessageCall message) {
        JSONObject data = new JSONObject();
        try {
            data.put("callbackId", message.callbackId);
            data.put("data", HttpRequest.toJsonObject(message.result));
        } catch (JSONException e) {
            // The JSON built before the failure is still sent below.
            e.printStackTrace();
        }

        String jsCallback = "javascript:_nativeCallJs(" + data.toString() + ")";

        // evaluateJavascript exists only from API 19, so older devices use loadUrl and receive no
        // return value.
        if (Build.VERSION.SDK_INT < 19) {
            loadUrl(jsCallback);
        } else {
            // 有返回值，onReceiveValue是异步执行的
            evaluateJavascript(jsCallback, new ValueCallback() {

                @Override
                public void onReceiveValue(Object o) {
                    // o is the script's return value as a JSON string; it is only logged.
                    logResult((String) o);
                }

                private void logResult(final String jsonData) {
                    Logger.log("onReceiveValue" + jsonData);
                }
            });
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the address that loadHomeUrl loads.
     */
    public void setHomeUlr(String homeUlr) {
        this.homeUrl = homeUlr;
    }

    // 读取assets中的文件内容，失败时返回null
    public static String readAssetFile(Context context, String assetPath) {
        // Any exception while opening or reading leaves result null.
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            while (true) {
                String line = bufReader.readLine();

                if (line != null) {
                    // 跳过注释行
                    if (!line.matches("^\\s*\\/\\/.*")) {
                        // Lines are appended with no separator, so the returned script is one
                        // single line.
                        sb.append(line);
                    }
                }
                if (line == null) {
                    break;
                }
            }

            bufReader.close();
            inputStream.close();
            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed here again even after a successful read; an IOException from
            // that second close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }

}
