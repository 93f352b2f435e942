package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The post body editor: a WebView holding the editable page richEditorInput.html (assets). The page
 * reports its HTML after every change by loading "re-callback://" followed by the URL-encoded HTML,
 * which getHtml() then returns. Commands (bold, insert a picture, font, padding, placeholder) are
 * sent to the page's RE object; those given before the page has loaded run once it has.
 */
public class RichEditorInputWebView extends WebView {

    private static final String SETUP_HTML = "file:///android_asset/richEditorInput.html";
    private static final String CALLBACK_SCHEME = "re-callback://";

    private String contents = "";
    private boolean ready;
    private List<String> pendingScripts;

    public RichEditorInputWebView(Context context) {
        this(context, null);
    }

    public RichEditorInputWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditorInputWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pendingScripts = new ArrayList<>();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new EditorWebViewClient());
        loadUrl(SETUP_HTML);
    }

    /**
     * The editor's HTML as the page last reported it; "" while nothing has been written.
     */
    public String getHtml() {
        return contents;
    }

    public void setEditorFontSize(int fontSize) {
        exec("RE.setBaseFontSize('" + fontSize + "px');");
    }

    public void setEditorFontColor(int color) {
        String hex = String.format("#%06X", 0xFFFFFF & color);
        exec("RE.setBaseTextColor('" + hex + "');");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        exec("RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder('" + escape(placeholder) + "');");
    }

    public void toggleBold() {
        exec("RE.setBold();");
    }

    public void insertImage(String url, String alt, String width, String height) {
        exec("RE.prepareInsert();");
        exec("RE.insertImage('" + escape(url) + "', '" + escape(alt) + "', '" + escape(width) + "', '"
                + escape(height) + "');");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void exec(String script) {
        // setPadding may run while the WebView itself is being built, before this class's fields.
        if (pendingScripts == null) {
            return;
        }
        if (ready) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    private class EditorWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ready = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ready = SETUP_HTML.equalsIgnoreCase(url);
            if (ready) {
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(CALLBACK_SCHEME)) {
                try {
                    contents = URLDecoder.decode(url.substring(CALLBACK_SCHEME.length()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
