/*
 * Shows the splash layout, runs UploadManager's update check on every resume, and moves on once
 * the check reports no update or is cancelled. onResume stamps the shared startTime that
 * jumpToMain reads, so the splash stays up about 1.5 seconds before it opens the welcome guide,
 * the login screen or the main screen.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.manager.UploadManager;
import com.smart.community.tools.SPTools;

/**
 * APP 启动
 * <p>
 * 负责: 检查更新 跳转首页等
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * 启动页开始显示的时间
     */
    private static long startTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restamped on every resume, so the minimum display time counts from the latest return to
        // this screen.
        startTime = System.currentTimeMillis();
        UploadManager.checkUpdate(this, updateListener);
    }

    @Override
    public void initPermission() {
    }


    private UploadManager.UpdateListener updateListener = new UploadManager.UpdateListener() {
        @Override
        public void onNoUpdate() {

            jumpToMain();

        }

        @Override
        public void onCancel() {

            jumpToMain();

        }
    };


    /**
     * 跳转首页
     */
    private void jumpToMain() {
        long current = System.currentTimeMillis();
        long diff = current - startTime;

        // 控制时长
        if (diff < 1500L) {
            // Instead of waiting out the remainder it rechecks after diff + 1 ms: at 200 ms
            // elapsed it retries near 401 ms, then 803 ms, then 1607 ms, where it proceeds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    jumpToMain();

                }
            }, diff + 1);
            return;
        }
        Class<?> targetClass = null;
        // The flag defaults to true, so only the first launch shows the guide; clearing it here
        // sends later launches through the login check.
        if (SPTools.getValueBool("first_start", true)) {
            targetClass = WelcomeActivity.class;
            SPTools.saveValueBool("first_start", false);
        } else {
            if (!UserData.getInstance().isLogin()) {
                jumpToLogin();
                return;
            }
            targetClass = MainActivity.class;
        }
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
        finish();
    }
}
