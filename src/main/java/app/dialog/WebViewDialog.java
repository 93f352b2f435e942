/*
 * Shows the page at the URL argument inside a dialog, with the title argument as the dialog title.
 * newInstance packs both into the fragment arguments so they survive re-creation, and onCreateView
 * reads them back. A back press first steps back through the page's history, and reaches the base
 * dialog's handling only when the page has no history left.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.sdk.view.InformationLayout;

/**
 * A web page in an SDK dialog (the terms of service); back goes back in the page first.
 */
public class WebViewDialog extends BaseDialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private WebView webView;

    public static WebViewDialog newInstance(String title, String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new InformationLayout(inflater.getContext());
        setContentView(view);
        setTitle(getArguments().getString(KEY_TITLE));
        // The view with id 6001 in the built layout must be a WebView, or this cast fails.
        webView = (WebView) findViewById(6001);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return view;
    }

    @Override
    public boolean shouldIntercept() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.shouldIntercept();
    }

    @Override
    public String getDialogTag() {
        return "WebViewDialog";
    }
}
