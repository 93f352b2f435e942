/*
 * Shows the bundled asset page newsTpl.html in the layout's WebView and offers two helpers that
 * attach one span object to part of a SpannableStringBuilder: appendSpan covers newly appended
 * text, applySpanFromEnd covers a tail of the existing text.
 */
package com.drararia.sy233.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.webkit.WebView;

import com.drararia.sy233.R;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        WebView webView=(WebView)findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/newsTpl.html");
    }

    public SpannableStringBuilder appendSpan(SpannableStringBuilder source, CharSequence text, Object o, int flag){
        // The start is taken before appending, so the span covers exactly the new text; for
        // example, a builder of length 5 plus "abc" gets a span from 5 to 8.
        int start=source.length();
        source.append(text);
        source.setSpan(o, start, source.length(), flag);
        return source;
    }

    public SpannableStringBuilder applySpanFromEnd(SpannableStringBuilder text, int count, Object o, int flag){
        // The span covers the last count characters and needs count between 0 and the current
        // length.
        text.setSpan(o, text.length()-count , text.length(), flag);
        return text;
    }
}
