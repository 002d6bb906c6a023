/*
 * Static text helpers for prices, discounts, URLs, HTML, array lookup and shop badges. The price
 * helpers use BigDecimal with half-up rounding to two decimals.
 */
package com.smart.community.utils;

import android.text.Html;

import com.blankj.utilcode.util.ConvertUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text helpers. Prices travel in fen (1/100 yuan) and are shown in yuan with two decimals.
 */
public class StringUtil {

    public static BigDecimal priceF2Y(int fen) {
        // For example, 5 fen gives 0.05, and a negative amount keeps its sign.
        return new BigDecimal(fen).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    /** 1234 gives "12.34". */
    public static String priceF2YStr(int fen) {
        return priceF2Y(fen).toPlainString();
    }

    public static String priceBigDecimalFormat(BigDecimal yuan) {
        // Rounds half up to two places: 12.345 becomes "12.35" and 3 becomes "3.00"; toPlainString
        // avoids exponent notation.
        return yuan.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A rate between 0 and 1 as a Chinese discount: 0.85 gives "8.5折", 0.8 gives "8折". */
    public static String betterDiscountStr(BigDecimal rate) {
        // stripTrailingZeros drops the zero of 8.0, and toPlainString prints 10 rather than 1E+1,
        // so a rate of 1 gives "10折".
        return rate.multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
    }

    public static boolean isHttpUrl(String url) {
        // The prefix check is case-sensitive, so an upper-case scheme is not matched.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static CharSequence getHTMLStr(String html) {
        // A null input gives an empty result instead of reaching Html.fromHtml.
        return Html.fromHtml(html == null ? "" : html);
    }

    public static boolean checkStringInArray(String[] array, String str) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // Null entries are skipped, so a null str never matches.
            if (s != null && s.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] hexStringToBytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }

    /** The one-character badge for a shop flag, or null for a flag without one. */
    public static String parseShopFlag(String flag) {
        if ("hot".equals(flag)) {
            return "热";
        } else if ("new".equals(flag)) {
            return "新";
        } else if ("discount".equals(flag)) {
            return "折";
        }
        return null;
    }
}
