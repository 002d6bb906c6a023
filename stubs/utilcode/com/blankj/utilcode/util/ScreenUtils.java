// Stand-in for AndroidUtilCode's ScreenUtils: screen width in pixels.
package com.blankj.utilcode.util;

public final class ScreenUtils {
    public static int getScreenWidth() {
        // This is the resource display-metrics width, while AndroidUtilCode reads the real display
        // size from WindowManager.
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
