// Stand-in for AndroidUtilCode's LogUtils: debug and warning logs.
package com.blankj.utilcode.util;

import android.util.Log;

/**
 * Every line uses this fixed tag, while AndroidUtilCode tags by default with the caller's file
 * name.
 */
public final class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    public static void w(Object... contents) {
        Log.w(TAG, join(contents));
    }

    private static String join(Object[] contents) {
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) sb.append(sb.length() > 0 ? " " : "").append(o);
        return sb.toString();
    }
}
