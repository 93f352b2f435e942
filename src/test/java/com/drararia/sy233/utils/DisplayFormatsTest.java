/*
 * Pins the exact strings the formatting helpers return for badge counts, cent amounts, file sizes,
 * dates, relative times and coloured text, so any change to them shows up as a mismatch here.
 */
package com.drararia.sy233.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The number, size, time and styled-text formats that screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayFormatsTest {

    @Test
    public void badgeCountsAndAmountsInCents() {
        // Negative counts are shown as 0, and from 100 upward the badge is capped at 99+.
        assertEquals("0", StringUtils.formatCount(-3));
        assertEquals("7", StringUtils.formatCount(7));
        assertEquals("99", StringUtils.formatCount(99));
        assertEquals("99+", StringUtils.formatCount(100));
        // Coupon amounts: cents as whole yuan.
        assertEquals("50", StringUtils.formatMoney(5000));
        assertEquals("1,000", StringUtils.formatMoney(100000));
        assertEquals("0", StringUtils.formatMoney(0));
        // Wallet balance: yuan with two decimals.
        assertEquals("1,234.56", StringUtils.formatBalance(123456));
        assertEquals("0.05", StringUtils.formatBalance(5));
    }

    @Test
    public void fileSizes() {
        // Zero bytes give an empty string, 300 * 1024 bytes give 300.0 K, and formatSize takes a
        // double.
        assertEquals("", FileSizeUtils.format(0));
        assertEquals("512.0 B", FileSizeUtils.format(512));
        assertEquals("300.0 K", FileSizeUtils.format(300 * 1024));
        assertEquals("1.5 M", FileSizeUtils.formatSize(1.5 * 1024 * 1024));
    }

    @Test
    public void datesAndRelativeTimes() {
        Calendar c = Calendar.getInstance();
        c.set(2021, Calendar.MARCH, 5, 9, 7, 30);
        // The seconds set above are dropped, since the date is shown only to the minute.
        assertEquals("2021-03-05 09:07", TimeUtils.formatDate(c.getTimeInMillis()));

        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.formatTime(now - 10 * 1000L));
        // The extra 500 ms keeps the elapsed time past five whole minutes.
        assertEquals("5分钟前", TimeUtils.formatTime(now - 5 * 60 * 1000L - 500));
        assertTrue(TimeUtils.formatTime(c.getTimeInMillis()).startsWith("2021-03-05"));
        // a year ago and a day on: a date, not hours (days of two years are not one year's days)
        Calendar then = Calendar.getInstance();
        then.add(Calendar.YEAR, -1);
        then.add(Calendar.DAY_OF_YEAR, 1);
        // The expected pattern is chosen by year, and the year is left out only when the date
        // falls in the current one. That happens on December 31, when one year back and a day on
        // lands on the first of this year.
        String date = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        assertEquals(DateFormat.format(date, then).toString(), TimeUtils.formatTime(then.getTimeInMillis()));
    }

    @Test
    public void eachColourCoversOnlyTheTextAppendedBeforeIt() {
        // Each colour call colours the text appended just before it, so the trailing exclamation
        // mark stays uncoloured.
        SpannableStringBuilder text = new SpanUtils()
                .append("[￥50]").setForegroundColor(Color.RED)
                .append("Game").foregroundColor(Color.BLUE)
                .append("!")
                .create();
        assertEquals("[￥50]Game!", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(0, text.getSpanStart(spans[0]));
        // The red span covers the five characters of the bracketed price, 0 to 5; the blue one
        // covers Game, 5 to 9.
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(Color.BLUE, spans[1].getForegroundColor());
        assertEquals(5, text.getSpanStart(spans[1]));
        assertEquals(9, text.getSpanEnd(spans[1]));
    }
}
