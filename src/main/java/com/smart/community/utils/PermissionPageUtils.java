/*
 * Opens this app's system settings screen by delegating to utilcode's PermissionUtils.
 */
package com.smart.community.utils;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;

public class PermissionPageUtils {

    /** Opens this app's system settings page, where the user can grant permissions. */
    public static void goIntentSetting(Activity activity) {
        PermissionUtils.launchAppDetailsSettings();
    }
}
