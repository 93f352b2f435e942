package cn.sy233.sdk.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The news dialog's body: a web view (id 6001) that keeps the pages it opens.
 */
public class InformationLayout extends PopupFrame {

    public InformationLayout(Context context) {
        this(context, "");
    }

    InformationLayout(Context context, String title) {
        super(context, title);
        WebView webView = new WebView(context);
        webView.setId(6001);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        addBody(webView, 360f);
    }
}
