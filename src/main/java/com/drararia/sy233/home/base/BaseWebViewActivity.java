/*
 * Base activity that shows one web page in a CustomWebView with the shared toolbar and state
 * views. A subclass calls initWebView after setting a layout with web_view and toolbar_back.
 * initWebView reads "url" and "title" from the launching intent, wires the back button and the
 * page-load, progress and title callbacks, and then loads the URL. pageError links the error
 * callback and progress updates until retry clears it, and the WebView's resume, pause and destroy
 * follow the activity's.
 */
package com.drararia.sy233.home.base;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;

import app.util.Logger;

/**
 * 基础webview窗口,带标题
 */
public class BaseWebViewActivity extends BaseActivity {

    /**
     * When true, the system back key exits the page's full-screen mode instead of closing the
     * activity.
     */
    protected boolean fullScreen = false;
    /**
     * Set by a load error and cleared by retry; while set, progress updates leave the spinner
     * alone.
     */
    protected boolean pageError = false;
    protected ImageView toolbarImage;
    protected String url, title;
    protected Handler handler;
    public CustomWebView webView;

    public void initWebView() {
        handler = new Handler();
        Intent intent = getIntent();
        // Either extra may be null; a null url makes loadPage do nothing.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        initStateHelper();
        showStatusWithSubtitle(title,"",1);
        webView = (CustomWebView) findViewById(R.id.web_view);
        webView.setActivity(this);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        webView.setDelegate(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The spinner is hidden and the net-error view is shown; the flag stops later
                // progress events from changing the spinner.
                pageError = true;
                setSpinnerVisible(false);
                showErrorState();
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时按默认处理取消加载
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.log("onConsoleMessage" + consoleMessage.message());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The spinner is hidden once progress goes past 90 of 100, before the load fully
                // finishes.
                if (progress > 90 && !pageError) {
                    setSpinnerVisible(false);
                }
            }



            @Override
            public void onReceivedTitle(WebView webView, String newTitle) {
                // The page's own title replaces the one from the intent, both in the field and in
                // the toolbar.
                title = newTitle;
                getStateHelper().titleText.setText(title);
                super.onReceivedTitle(webView, title);
            }

        });

        loadPage(url);
    }

    /**
     * 页面加载完成回调，子类可重写
     */
    public void onPageLoaded(){

    }

    @Override
    protected void onRetryClick() {
        // The flag is cleared before reloading so progress can hide the spinner again.
        pageError = false;
        webView.reload();
        setSpinnerVisible(true);
    }

    public void loadPage(String url) {
        // A null or empty url loads nothing and leaves the spinner as it is.
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
            setSpinnerVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (fullScreen) {
            // Calls the page's exitFullScreen JavaScript function. The system back key never walks
            // page history; only the toolbar back button does.
            webView.loadUrl("javascript:exitFullScreen()");
            fullScreen = false;
        } else {
            finish();
        }
    }


    private void goBackOrFinish() {
        // The toolbar back button steps back through the WebView's history first and closes the
        // activity only when there is none.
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
        // The base class first clears its dialogs and timers, and then the WebView is destroyed.
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public String getPageTitle() {
        return "webView基类活动界面";
    }

}
