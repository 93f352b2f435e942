package com.drararia.sy233.utils;

/**
 * Numbers shown as text: counts on badges and amounts of money held in cents.
 */
public class StringUtils {

    /** A badge count: 0-99 as is, 100 and more as "99+", a negative count as "0". */
    public static String formatCount(int count) {
        return NumberFormatter.formatUnreadCount(count);
    }

    /** Cents as whole yuan with thousands separators, e.g. 500000 gives "5,000"; 0 gives "0". */
    public static String formatMoney(double cents) {
        return NumberFormatter.formatAmount(cents);
    }

    /** A balance in cents as yuan with two decimals and separators, e.g. 123456 gives "1,234.56". */
    public static String formatBalance(double cents) {
        return NumberFormatter.formatPriceWithComma(cents);
    }
}
