// Stand-in for AndroidUtilCode's AppUtils: exitApp finishes all activities and ends the process.
package com.blankj.utilcode.util;

import android.app.Activity;

public final class AppUtils {
    public static void exitApp() {
        for (Activity a : Utils.activities()) a.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
