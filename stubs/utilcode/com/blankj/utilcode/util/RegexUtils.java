// Stand-in for AndroidUtilCode's RegexUtils: mobile number, telephone and URL checks.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {
    public static boolean isMobileSimple(CharSequence input) {
        return matches("^1\\d{10}$", input);
    }

    public static boolean isTel(CharSequence input) {
        return matches("^0\\d{2,3}[- ]?\\d{7,8}$", input);
    }

    public static boolean isURL(CharSequence input) {
        return matches("[a-zA-Z]+://[^\\s]*", input);
    }

    private static boolean matches(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
