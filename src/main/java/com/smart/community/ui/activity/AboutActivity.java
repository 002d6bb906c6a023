/*
 * Shows the installed version name in version_tv, read from the package manager for this app's own
 * package. The title is set before the lookup.
 */
package com.smart.community.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于: the app's logo, name and version.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.version_tv)
    private TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于");
        // If the lookup throws, only the stack trace is printed and the text keeps whatever the
        // layout gave it.
        try {
            version_tv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
