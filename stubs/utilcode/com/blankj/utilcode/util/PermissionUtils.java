// Stand-in for AndroidUtilCode's PermissionUtils: checks runtime permissions and requests them via UtilsTransActivity.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface OnRationaleListener {
        void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    static PermissionUtils pending;

    final List<String> permissions = new ArrayList<>();
    OnRationaleListener rationale;
    private SimpleCallback simpleCallback;
    private FullCallback fullCallback;

    public static PermissionUtils permission(String... permissions) {
        PermissionUtils p = new PermissionUtils();
        for (String s : permissions) {
            // Only the LOCATION group name is expanded here. AndroidUtilCode expands every
            // PermissionConstants group name, while other group names pass through this stub
            // unchanged.
            if ("LOCATION".equals(s)) {
                p.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                p.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                p.permissions.add(s);
            }
        }
        return p;
    }

    public static boolean isGranted(String... permissions) {
        Context app = Utils.getApp();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(app, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void launchAppDetailsSettings() {
        Context app = Utils.getApp();
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        ActivityUtils.startActivity(i);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationale = listener;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        simpleCallback = callback;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public void request() {
        if (isGranted(permissions.toArray(new String[0]))) {
            finish(null);
            return;
        }
        pending = this;
        try {
            ActivityUtils.startActivity(new Intent(Utils.getApp(), UtilsTransActivity.class));
        } catch (Exception e) {
            pending = null;
            finish(null);
        }
    }

    /** Reports the current grant state; activity (may be null) is asked whether denials are permanent. */
    void finish(Activity activity) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>(), forever = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(p)) granted.add(p);
            else {
                denied.add(p);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) forever.add(p);
            }
        }
        if (simpleCallback != null) {
            if (denied.isEmpty()) simpleCallback.onGranted(); else simpleCallback.onDenied();
        }
        if (fullCallback != null) {
            if (denied.isEmpty()) fullCallback.onGranted(granted); else fullCallback.onDenied(forever, denied);
        }
    }
}
