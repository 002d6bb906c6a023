// Stand-in for AndroidUtilCode's PathUtils: the app's internal cache directory.
package com.blankj.utilcode.util;

public final class PathUtils {
    public static String getInternalAppCachePath() {
        return Utils.getApp().getCacheDir().getAbsolutePath();
    }
}
