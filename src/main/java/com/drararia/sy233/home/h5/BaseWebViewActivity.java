/*
 * Base screen that shows a page in a CustomWebView, driven by the "url" and "title" intent extras.
 * onCreate wires up the view and its client but does not load anything; a subclass calls
 * loadPageUrl once it is ready. Load errors set hasError and show a retry view, and onRefresh
 * clears the flag and reloads. The web view's resume, pause and destroy follow the activity's own
 * lifecycle.
 */
package com.drararia.sy233.home.h5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.home.base.BaseActivity;

/**
 * H5打开网页控制类
 */

public abstract class BaseWebViewActivity extends BaseActivity {

    /**
     * Set by a failed load and cleared on refresh; subclasses read it to tell a failed load from a
     * normal one.
     */
    protected boolean hasError = false;
    public CustomWebView webView;
    private String url;
    protected boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        initTitleBar(title, "", 1);
        initStateViews();
        webView = (CustomWebView) findViewById(R.id.web_view);
        webView.setActivity(this);
        // Runs through the overridable setupWebClient, so a subclass's version executes here,
        // before the subclass's own onCreate code.
        setupWebClient();
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrExit();
            }
        });
    }

    public void loadPageUrl() {
        if (!TextUtils.isEmpty(url)) {
            setLoadingVisible(true);
            webView.loadUrl(url);
        }
    }

    public void setupWebClient() {
        webView.setDelegate(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                hasError = true;
                setLoadingVisible(false);
                showErrorView(R.mipmap.nothing, "网络不给力，请稍候重试", true);
            }
        });
    }

    @Override
    protected void onRefresh() {
        hasError = false;
        setLoadingVisible(true);
        webView.reload();
    }

    /**
     * Unlike the toolbar back button, the system back key never walks web history: it either asks
     * the page to leave full screen or closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            webView.loadUrl("javascript:exitFullScreen()");
            isFullScreen = false;
        } else {
            finish();
        }
    }

    private void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * 全屏播放视频相关
     */
    public class FullscreenJsBridge {
        /**
         * Page script reports its full-screen state here; the value is stored as is and decides
         * what the back key does.
         */
        @JavascriptInterface
        public void isClose(boolean isClose) {
            isFullScreen = isClose;
        }
    }

}
