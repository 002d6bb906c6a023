/*
 * Spells a number in Chinese numerals by looking up each digit in DIGITS and placing 十 between the
 * tens and the units.
 */
package com.smart.community.utils;

public class NumConvertUtil {

    private static final String DIGITS = "零一二三四五六七八九";

    /** A count below 100 in Chinese numerals: 1 gives "一", 10 "十", 12 "十二", 24 "二十四". */
    public static String convert(int num) {
        if (num < 10) {
            return String.valueOf(DIGITS.charAt(num));
        }
        // From 10 to 19 the leading 一 is left out.
        String tens = num < 20 ? "" : String.valueOf(DIGITS.charAt(num / 10));
        return tens + "十" + (num % 10 == 0 ? "" : String.valueOf(DIGITS.charAt(num % 10)));
    }
}
