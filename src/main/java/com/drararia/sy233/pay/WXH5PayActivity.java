package com.drararia.sy233.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.pay.model.WxPayModel;

import java.util.HashMap;
import java.util.Map;

import app.account.PayController;

/**
 * WeChat's web payment ("wxh5") of an order: its pay page (the model that PayController put in
 * PublicCache under "payUrl"), opened with the order's referer; the page hands over to WeChat.
 * Leaving the page tells PayController (wxh5Result, STATUS_H5_RETURN) to look up the order.
 */
public class WXH5PayActivity extends Activity {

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
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // weixin:// and other app links go to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    CallbackManager.getInstance().invoke("wxPayError", PayController.getInstance(WXH5PayActivity.this),
                            true, PayController.STATUS_WX_NOT_INSTALLED, "没有安装微信");
                    finish();
                }
                return true;
            }
        });
        WxPayModel model = (WxPayModel) PublicCache.getInstance().get("payUrl");
        if (model == null || TextUtils.isEmpty(model.mwwebUrl)) {
            finish();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(model.referer)) {
            headers.put("Referer", model.referer);
        }
        webView.loadUrl(model.mwwebUrl, headers);
    }

    @Override
    public void onBackPressed() {
        CallbackManager.getInstance().invoke("wxh5Result", PayController.getInstance(this), true,
                PayController.STATUS_H5_RETURN);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
