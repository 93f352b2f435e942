package com.drararia.sy233.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: each style call applies to the text of the latest append.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;
    private int end;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        end = builder.length();
        return this;
    }

    /** Colours the text of the latest append. */
    public SpanUtils setForegroundColor(int color) {
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils foregroundColor(int color) {
        return setForegroundColor(color);
    }

    public SpannableStringBuilder create() {
        return builder;
    }
}
