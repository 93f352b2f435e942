/*
 * Shows one web page in a WebView, chosen by the "urlPosition" extra: one of three fixed document
 * pages, or otherwise the page from the "url" extra. The progress bar follows load progress, a
 * main-frame load error swaps in a local empty page and the error state, and retry loads pageUrl
 * again.
 */
package com.drararia.sy233.home.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drararia.commonui.R;

/**
 * 展示隐私政策和用户协议
 */
public class ShowPrivacyActivity extends BaseActivity {

    /**
     * Compared with the "urlPosition" extra; when it is missing, the default -1 falls through to
     * the "url" extra.
     */
    public static final int TYPE_USER_AGREEMENT = 0x111;//用户协议
    public static final int TYPE_PRIVACY_POLICY = 0x112;//隐私政策
    public static final int TYPE_POINTS_DESC = 0x114;//积分规则
    private WebView webView;
    private ProgressBar progressBar;
    private String pageUrl;

    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy_h5);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.web_view);

        Intent ii = getIntent();
        activityName = ii.getStringExtra("activityName");         //页面名称
        int pageTypes = ii.getIntExtra("urlPosition", -1);        //加载的页面类型
        String extraUrl = ii.getStringExtra("url");               //后带的url


        initStateHelper();
        configWebSettings();
        // For example urlPosition 0x112 loads the privacy page and ignores any "url" extra.
        switch (pageTypes) {
            case TYPE_USER_AGREEMENT:
                pageUrl = "http://d.gamehub.example/doc/agreement.html";
                showStatusWithSubtitle(activityName, "", 1);
                break;
            case TYPE_PRIVACY_POLICY:
                pageUrl = "http://d.gamehub.example/doc/privacy.html";
                showStatusWithSubtitle(activityName, "", 1);
                break;
            case TYPE_POINTS_DESC:
                pageUrl = "http://app.gamehub.example/static/guide/points-desc.html";
                showStatusWithSubtitle(activityName, "", 1);
                break;
            default:
                // With no known type and an empty or missing url, pageUrl stays null, so nothing
                // is loaded and no status title is shown.
                if (!TextUtils.isEmpty(extraUrl)) {
                    pageUrl = extraUrl;
                    showStatusWithSubtitle(activityName, "", 1);
                }
                break;
        }
        // Both clients below are set after this load has begun.
        if (pageUrl != null) {
            loadPage();
        }

        webView.setWebViewClient(new WebViewClient() {
            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page triggers this; failed images or scripts leave the page
                // in place. Loading the local empty page replaces the WebView's own error page.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/empty.html");
                    showErrorState();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in another app; returning true tells
                // the WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it again, so each new load
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private void configWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);//页面等比例显示
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);//禁用缓存
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setUseWideViewPort(false);//不启用宽视口
    }

    private void loadPage() {
        setBusyVisible(false);
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onRetryClick() {
        // Loads the same pageUrl chosen in onCreate.
        loadPage();
    }

    @Override
    public String getPageTitle() {
        // If the "activityName" extra is missing, Java string joining yields the text null before
        // the suffix.
        return activityName + "页面";
    }
}
