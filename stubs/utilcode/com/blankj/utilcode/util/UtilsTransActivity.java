// Stand-in for AndroidUtilCode's UtilsTransActivity: a bare activity that runs one pending permission request.
package com.blankj.utilcode.util;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

public class UtilsTransActivity extends FragmentActivity {
    private PermissionUtils request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = PermissionUtils.pending;
        PermissionUtils.pending = null;
        if (request == null) {
            finish();
            return;
        }
        final String[] perms = request.permissions.toArray(new String[0]);
        boolean showRationale = false;
        for (String p : perms) showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, p);
        if (request.rationale != null && showRationale) {
            request.rationale.rationale(this, again -> {
                if (again) ActivityCompat.requestPermissions(this, perms, 1);
                else done();
            });
        } else {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    private void done() {
        if (request != null) request.finish(this);
        request = null;
        finish();
    }
}
