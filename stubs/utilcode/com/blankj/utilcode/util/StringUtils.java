// Stand-in for AndroidUtilCode's StringUtils: empty checks, equality and string resources.
package com.blankj.utilcode.util;

public final class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        return a != null && b != null && a.length() == b.length() && a.toString().contentEquals(b);
    }

    public static String getString(int resId) {
        // An unknown id throws here, while AndroidUtilCode returns the id as text.
        return Utils.getApp().getString(resId);
    }
}
