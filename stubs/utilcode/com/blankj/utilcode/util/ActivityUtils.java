// Stand-in for AndroidUtilCode's ActivityUtils: top activity lookup and activity starts.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class ActivityUtils {
    public static Activity getTopActivity() {
        List<Activity> list = Utils.activities();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void startActivity(Class<? extends Activity> clz) {
        startActivity(new Intent(context(), clz));
    }

    public static void startActivity(Intent intent) {
        Context c = context();
        if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    private static Context context() {
        Activity top = getTopActivity();
        return top != null ? top : Utils.getApp();
    }
}
