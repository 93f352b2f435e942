/*
 * Formats numbers for display. Amounts stored in cents become yuan strings with different
 * patterns, discounts get 折, large counts shrink to w or e units, and badge counts cap at 99+.
 */
package com.drararia.sy233.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatter {
    public static String format(BigDecimal decimal, String pattern) {
        // Null, or a zero whose toString is exactly "0", short-circuits to "0.00". A zero with
        // scale, such as 0.00, still goes through the pattern.
        if (decimal == null || "0".equals(decimal.toString())) {
            return "0.00";
        }
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(decimal);
    }

    //@param amount 金额的分为单位
    public static String formatPrice(double amount) {
        // Divides cents by 100 before formatting, so 12345 gives "123.45". Zero returns "0" here,
        // but formatPriceWithComma returns "0.00" because it has no such check.
        return amount == 0 ? "0" : format(new BigDecimal(amount / 100), "0.00");
    }

    //带，号 @param amount 金额的分为单位
    public static String formatPriceWithComma(double amount) {
        return format(new BigDecimal(amount / 100), "###,##0.00");  //常用，3位加一个逗号
    }

    public static String formatAmount(double amount) {
        return amount == 0 ? "0" : format(new BigDecimal(amount / 100), "###,###");
    }

    //最多保留两位小数，没有就不加0
    public static String formatDecimal(double amount) {
        return amount == 0 ? "0" : format(new BigDecimal(amount / 100), "###,###.##");
    }

    public static String formatDiscount(int discount) {
        // 85 becomes 8.5 and prints "8.5折". 0 hits the zero case in format and prints "0.00折".
        return format(new BigDecimal(discount / 10.0f), "0.0") + "折";
    }

    //超过一万的显示  2.3w
    public static String formatCompactCount(int count) {
        // Below 10000 the plain number is shown. Below 100000000 it is divided by 10000 with one
        // decimal, so 23456 gives "2.3w". Anything larger is divided by 100000000 and gets "e".
        // Negative counts show "0".
        return count < 0 ? "0" : count < 10000 ? "" + count : count < 100000000 ? new DecimalFormat("#.0").format(count * 1.0 / 10000.0) + "w" : new DecimalFormat("#.0").format(count * 1.0 / 100000000.0) + "e";
    }

    public static String formatCompactCountPlus(int count) {
        return count < 0 ? "0" : count < 10000 ? "" + count : count < 100000000 ? new DecimalFormat("#.0").format(count * 1.0 / 10000.0) + "w+" : new DecimalFormat("#.0").format(count * 1.0 / 100000000.0) + "e+";
    }

    public static String formatUnreadCount(int count) {
        // 0 to 99 are shown as is, and 100 and above as "99+".
        return count < 0 ? "0" : count < 100 ? "" + count : "99+";
    }

    public static String formatNotificationCount(int count) {
        return count < 0 ? "0" : count < 100 ? "" + count : "99+";
    }

}
