/*
 * Loads the payUrl of the WxPayModel cached in PublicCache into a WebView and lets the page hand
 * non-web links to other apps. Results go back to PayController through CallbackManager: a
 * not-installed error when no app takes a link, and the H5 result code when the user backs out.
 */
package cn.sy233.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;

import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.WxPayModel;

/**
 * The WeChat web payment ("wxh5") of an order: its pay page (PublicCache "payUrl"), which hands
 * over to WeChat. On leaving it, PayController is told to look up the order's state.
 */
public class WebviewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https pages stay in this WebView; every other scheme goes to the system
                // as an ACTION_VIEW intent.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the scheme, the not-installed code is reported and the
                    // page closes.
                    CallbackManager.getInstance().invoke("wxpayError", "PayController", true,
                            PayController.NOT_INSTALLED_CODE, "未安装微信");
                    finish();
                }
                return true;
            }
        });
        WxPayModel model = (WxPayModel) PublicCache.getInstance().get("payUrl");
        // Without a cached payment the activity closes at once. The WebView already exists by
        // then, so onDestroy can still destroy it.
        if (model == null) {
            finish();
            return;
        }
        webView.loadUrl(model.payUrl);
    }

    @Override
    public void onBackPressed() {
        // The H5 success code is sent on every back press, whatever state the page is in.
        CallbackManager.getInstance().invoke("wxh5Result", "PayController", true, PayController.H5_SUCCESS_CODE);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
