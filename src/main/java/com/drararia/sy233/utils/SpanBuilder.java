package com.drararia.sy233.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableString、SpannableStringBuilder链式操作工具
 *
 */
public class SpanBuilder {
    private SpannableStringBuilder builder;
    /**
     * Span的 绘制区间，start表示开始位置，end表示终止位置：<br>
     * <ol>
     * <li>当start==end，且Span类型为区间类型时(例如{@link BackgroundColorSpan})，则该Span不起作用，<br>
     * {@link Object}的实例用于标记插入点</li>
     * <li>当start==end，但Span的类型为非区间类型时，则该类型的Span只有{@link Spanned#SPAN_POINT_POINT}有意义，<br>
     * 就表示插入点本身</li>
     * </ol>
     */
    private int spanStart, spanEnd;

    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; // 端点不包含在Span中

    public SpanBuilder() {
        builder = new SpannableStringBuilder();
    }

    /**
     * Each append moves the span range onto exactly the text just appended, so setSpan styles only
     * the latest append.
     */
    public SpanBuilder append(CharSequence text) {
        spanStart = builder.length(); //绘制区间 开始位置 更新
        builder.append(text);
        spanEnd = builder.length(); //绘制区间 结束 位置更新
        return this;
    }

    /**
     * 开区间绘制操作
     *
     * @param what 被设置的 {@link CharacterStyle CharacterStyle的实例}
     */
    public SpanBuilder setSpan(Object what) {
        // Before any append both ends are 0, which gives an empty range. Several setSpan calls
        // after one append all cover the same text.
        builder.setSpan(what, spanStart, spanEnd, spanFlags);
        return this;
    }

    /**
     * 建造 {@link SpanBuilder SpanBuilder的实例}
     */
    public SpannableStringBuilder build() {
        return builder;
    }
}
