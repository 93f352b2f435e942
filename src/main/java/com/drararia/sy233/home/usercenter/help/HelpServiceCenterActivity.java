/*
 * Shows a help page from a fixed URL inside a WebView, with a toolbar whose back button walks the
 * WebView history before closing the screen and whose commit action opens the feedback screen. The
 * WebViewClient hands tel: links to the dialer instead of loading them, and the WebChromeClient
 * drives a progress bar from load progress. Lifecycle callbacks are forwarded to the WebView so it
 * pauses, resumes and is destroyed with the activity. Load errors reported through the
 * four-argument error callback switch the screen to the error state, and the retry hook reloads
 * the page.
 */
package com.drararia.sy233.home.usercenter.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;

import dialogs.ServiceDialog;

@ContentView(R.layout.activity_help_service_center)
public class HelpServiceCenterActivity extends BaseActivity {
    /**
     * Looked up by id in onCreate rather than injected, so every later method relies on onCreate
     * having run first.
     */
    private WebView webView;
    private ProgressBar progressBar; // 进度条

    /**
     * 要访问的网址
     */
    private String helpUrl = "http://app.game-center.example/static/homePop/helpcenter.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        initStateHelper();
        // 初始化标题栏并加载页面
        initTitleBar();
        // 设置WebView
        initWebSettings();


        // The toolbar back arrow steps back through pages opened inside the WebView and closes the
        // activity only when no history remains.
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });

        // 设置WevViewClient
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this four-argument overload switches to the error state; the request-based
                // overload below leaves handling to the default implementation.
                showErrorState();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel:" anywhere is treated as a phone link.
                if (url.contains("tel:"))
                {
                    // The number is the text after the last colon, trimmed, so "tel: 400-123 "
                    // becomes the URI "tel:400-123".
                    Uri uri = Uri.parse("tel:" + url.substring(url.lastIndexOf(":")+1).trim());

                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("不支持打电话");
                    }
                    // Returning true stops the WebView from trying to load the tel: URL itself.
                    return true;
                }

                // Returning false lets the WebView load every other URL in place.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress above 90 counts as finished and hides the bar; for example 95 hides it,
                // while 40 makes it visible again if hidden and sets it to 40.
                if(newProgress > 90){
                    progressBar.setVisibility(View.GONE);
                } else{
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private void initTitleBar() {
        // Sets the title and the commit action used for feedback, then starts loading the help
        // page from inside title setup.
        showStatusFull("帮助与客服","", "意见反馈", 65);
        loadHelpUrl();
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);

        // The toolbar commit action opens the feedback screen with request code 500.
        if (v.getId() == R.id.toolbar_commit)
            startActivityForResult(new Intent(this, SuggestionActivity.class), 500);
    }

    @ViewClick(values = {2131297688, R.id.iv_service})
    public void onclick(View v){
        // Only the service icon is handled; other ids bound through the annotation fall through
        // with no action.
        if (v.getId()==R.id.iv_service){
            // When isStateShown() is true the service dialog opens; otherwise the user is sent to
            // the login screen.
            if(isStateShown()){
                ServiceDialog serviceDialog=new ServiceDialog(this);
                serviceDialog.showDialog();
            }else{
                startActivity(new Intent(HelpServiceCenterActivity.this, LoginActivity.class));
            }
        }
    }


    private void initWebSettings() {
        webView.setVerticalScrollBarEnabled(false);//垂直不显示
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each load and reload fetch the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

    }

    @Override
    protected void onRetryClick() {
        // Clears the busy indicator and reloads the WebView's current page, which after in-page
        // navigation may differ from helpUrl.
        setBusyVisible(false);
        webView.reload();
    }

    private void loadHelpUrl() {
        webView.loadUrl(helpUrl);
    }

    /**
     * 返回键回到上一个页面或者finish
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding lets the WebView pause and resume its own processing together with the
        // activity.
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown and must not be used
        // afterwards.
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public String getPageTitle() {
        return "帮助与客服页面";
    }
}
