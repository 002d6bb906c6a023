// Stand-in for AndroidUtilCode's NetworkUtils: connectivity check and reachability by ping.
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Must not run on the main thread. */
    public static boolean isAvailableByPing(String host) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "1", host});
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
