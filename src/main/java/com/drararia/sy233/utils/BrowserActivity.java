/*
 * Web page screen that inflates the H5 WebView layout, sets up the WebView through the base class,
 * and exposes a WebJsInterface to page scripts as "jsInterface". Its title appends a fixed suffix.
 */
package com.drararia.sy233.utils;

import android.os.Bundle;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseWebViewActivity;

/**<pre>
 * <p><b>Summary:</b>
 * 浏览器页面
 * </p>
 */
public class BrowserActivity extends BaseWebViewActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_h5);
        initWebView();
        webView.addJavascriptInterface(new WebJsInterface(this), "jsInterface");

    }


    @Override
    public String getPageTitle() {
        return title+"Browser页面";
    }
}
