/*
 * Shows a topic detail page in a web view and exposes a WebJsInterface to the page's scripts.
 */
package com.drararia.sy233.home.find;

import android.os.Bundle;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseWebViewActivity;
import com.drararia.sy233.utils.WebJsInterface;

/**
 * 专题详情：以网页打开 intent 的 "url"，标题为 "title"（为空时用网页标题）
 */
public class SpecialDetailActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        initWebView();
        // Scripts in the loaded page reach this object as window.jsInterface.
        webView.addJavascriptInterface(new WebJsInterface(this), "jsInterface");
    }

    @Override
    public String getPageTitle() {
        return "专题详情";
    }
}
