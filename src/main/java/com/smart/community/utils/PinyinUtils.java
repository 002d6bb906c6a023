/*
 * Maps each character to a letter through its two-byte GB2312 code. initial encodes the character,
 * joins both bytes into one number and finds the CODES range holding it; getPingYin concatenates
 * the results.
 */
package com.smart.community.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials for index side bars. Level-1 GB2312 hanzi are stored in pinyin order, so the
 * first letter is found from the character's GB2312 code; other characters are kept as they are.
 */
public class PinyinUtils {

    /**
     * Letter i covers codes from CODES[i] up to but not including CODES[i + 1], so CODES holds one
     * more entry than LETTERS.
     */
    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");

    /** The initial of every character, e.g. "万科城" gives "WKC". */
    public static String getPingYin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(initial(c));
        }
        return sb.toString();
    }

    private static char initial(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        // Characters that do not encode to two bytes, such as ASCII, and codes outside every range
        // come back unchanged.
        if (b.length == 2) {
            int code = (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
            for (int i = 0; i < LETTERS.length(); i++) {
                if (code >= CODES[i] && code < CODES[i + 1]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        return c;
    }
}
