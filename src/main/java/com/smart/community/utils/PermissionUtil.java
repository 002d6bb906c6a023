/*
 * Reports whether one runtime permission is granted, delegating the check to utilcode's
 * PermissionUtils.
 */
package com.smart.community.utils;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;

public class PermissionUtil {

    /** True when the permission is already granted. */
    public static boolean checkPermission(Activity activity, String permission) {
        return PermissionUtils.isGranted(permission);
    }
}
