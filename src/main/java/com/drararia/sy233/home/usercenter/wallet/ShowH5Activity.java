/*
 * Loads one of three fixed web pages into a WebView, chosen by an int extra that is matched
 * against the TYPE_ constants. A progress bar tracks loading, and a failed main page shows an
 * error state. Settings are applied in onDragStart before any load. onDragEnd then clears the busy
 * indicator and loads the chosen url, and a retry runs onDragEnd again. The heading and page title
 * both come from the activityName extra.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

/**
 * Desc: 用户协议、隐私协议
 */
@ContentView(R.layout.activity_show_h5)
public class ShowH5Activity extends BaseActivity {

    // 用户协议
    public static final int TYPE_AGREEMENT = 0x111;
    // 隐私协议
    public static final int TYPE_PRIVACY = 0x112;
    // 积分说明
    public static final int TYPE_POINTS_DESC = 0x114;

    @ViewInject(R.id.web_view)
    private WebView webView; // WebView控件
    @ViewInject(R.id.pb_progress)
    private ProgressBar progressBar; // 进度条

    /**
     * Stays null until onCreate matches a known type.
     */
    private String url;
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        activityName = intent.getStringExtra("activityName");
        // Is -1 when the extra is absent, which matches no case.
        int urlPosition = intent.getIntExtra("urlPosition",-1);
        initStateHelper();

        // The settings must be in place before the first load.
        onDragStart();

        switch (urlPosition) {
            case TYPE_AGREEMENT:
                url = "http://d.gamebox.example/doc/agreement.html?v=2";
                showStatusWithSubtitle(activityName, "", 1);
                break;
            case TYPE_PRIVACY:
                url = "http://d.gamebox.example/doc/privacy.html";
                showStatusWithSubtitle(activityName, "", 1);
                break;
            case TYPE_POINTS_DESC:
                url = "http://app.gamebox.example/static/guide/points-desc.html";
                showStatusWithSubtitle(activityName, "", 1);
                break;
        }
        // Only a known type triggers a load; otherwise the WebView stays blank.
        if (url != null) {
            onDragEnd();
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in the local empty page and shows the error
                // state; failed sub-resources such as images are left alone.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/empty.html");
                    showErrorState();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            // Keeps every navigation inside this WebView by loading the link itself and returning
            // true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在WebView中加载源URL
                view.loadUrl(url);
                return true;
            }
        });

        // 设置加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            // Hides the bar at 100 and otherwise shows it with the current value, so a load that
            // starts after one has finished makes the bar visible again.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }

            }
        });

    }

    /**
     * LOAD_NO_CACHE makes every load fetch from the network instead of serving a cached copy.
     */
    private void onDragStart() {
        WebSettings settings = webView.getSettings();
        // 设置页面自适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
    }

    /**
     * Shared by the first load and by the retry button.
     */
    private void onDragEnd() {
        setBusyVisible(false);
        webView.loadUrl(url);
    }

    /**
     * Retries by loading the same url again; the error state is entered from onReceivedError.
     */
    @Override
    protected void onRetryClick() {
        onDragEnd();
    }

    @Override
    public String getPageTitle() {
        return activityName + "";
    }
}
