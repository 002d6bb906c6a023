// Stand-in for AndroidUtilCode's ColorUtils: color resources and color strings.
package com.blankj.utilcode.util;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public final class ColorUtils {
    public static int getColor(int id) {
        return ContextCompat.getColor(Utils.getApp(), id);
    }

    public static int string2Int(String colorString) {
        return Color.parseColor(colorString);
    }
}
