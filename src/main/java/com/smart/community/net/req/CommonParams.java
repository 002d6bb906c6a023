/*
 * Static client parameters: the device model and OS release come from Android Build when the class
 * loads, and the type and version values are fixed.
 */
package com.smart.community.net.req;

import android.os.Build;

public class CommonParams {

    public static String mobileModel = Build.MODEL;
    public static String mobileVersion = Build.VERSION.RELEASE;
    public static int mobileType = 1;
    public static int versionCode = 50;
    public static String versionName = "2.4.11";

}
