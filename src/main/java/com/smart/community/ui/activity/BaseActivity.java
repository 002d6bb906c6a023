/*
 * Shared base for the app's screens. Calling setContentView(int) also runs the login check,
 * applies the default status bar colour, wires the header back button to finish(), and registers a
 * receiver for the exit broadcast. killAppProcess() sends that broadcast, and it finishes every
 * registered screen except LoginActivity; jumpToLogin() uses it to clear the stack after unbinding
 * push and wiping the stored user and room data. A 401 code passed to checkTokenExpire() or
 * showFailMsg(int, ...) takes the same path. It also handles the camera permission and QR
 * scanning: each scanned text is saved to the server and opened in H5BrowerActivity when it is an
 * http URL.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.net.ScanRepository;
import com.smart.community.net.res.ScanRes;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PermissionPageUtils;
import com.smart.community.utils.PermissionUtil;
import com.smart.community.utils.StatusBarUtil;
import com.smart.community.utils.StringUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Action string of the in-app broadcast that killAppProcess() sends and each screen's
     * ExitReceiver matches.
     */
    private static final String EXITACTION = "action.exit";
    /**
     * Request code given to startActivityForResult in startScan(); onActivityResult only handles
     * results that carry it.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    /**
     * Response code that checkTokenExpire() treats as an expired login.
     */
    private static final int TOKEN_EXPIRE_CODE = 401;
    /**
     * Dialog that sends the user to settings when the camera permission is refused. startScan()
     * creates it the first time it is needed and reuses it after that, and cameraOnClickListener
     * dismisses it.
     */
    protected Dialog cameraDialog;
    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * Finishes the hosting screen when the exit action arrives, unless the host is LoginActivity,
     * so the login screen that jumpToLogin() starts stays open while the others close.
     */
    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(BaseActivity.this instanceof LoginActivity))
                BaseActivity.this.finish();
        }
    }

    /**
     * Posts work onto the main thread; onDestroy() removes everything still queued so nothing runs
     * on a destroyed screen.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the shared setup after the layout is inflated, because setBackListener() looks up
     * R.id.back_rl in it. Screens that never call this overload skip the login check here, the
     * default header wiring and the exit receiver.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        checkLogin();
        setStatusBar();
        setBackListener();
        registerBroadcast();
    }

    /**
     * The receiver stays registered for the life of the screen; onDestroy() unregisters it.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXITACTION);
        registerReceiver(exitReceiver, filter);
    }

    /**
     * 登录判断
     */
    private void checkLogin() {
        // LoginActivity and SplashActivity are exempt; any other screen with no stored login is
        // sent to login. onResume() calls this again, so a logout that happened while the screen
        // was in the background is caught when the user returns.
        if (!(this instanceof LoginActivity) && !(this instanceof SplashActivity) && !UserData.getInstance().isLogin()) {
            jumpToLogin();
        }
    }

    /**
     * 跳转到登录页面
     */
    public void jumpToLogin() {

        //当前设备从绑定的用户帐号上删除
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(null);

        // Clears the stored user and room data before the login screen opens.
        UserData.getInstance().setLoginInfo(null);
        RoomsData.getInstance().setRoomInfo(null);
        RoomsData.getInstance().setRoomsRes(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity already in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The broadcast is sent after the start, so every other registered screen, this one
        // included, finishes behind the login screen.
        killAppProcess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        // If setContentView(int) was never called, the receiver is not registered and
        // unregisterReceiver throws IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
    }

    public void setStatusBar() {
        // Applies the default status bar colour; subclasses can override this method to change it.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorStatusBarDefault), 0, true);
    }

    /**
     * 动态权限申请
     */
    public void initPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Collects only the permissions not yet granted, so the system prompt lists just those;
        // when all five are held, nothing is requested.
        ArrayList<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        String[] str = new String[mPermissionList.size()];
        //判断是否为空
        if (!mPermissionList.isEmpty()) {//去申请权限
            // Request code 123 is the same one requestPermission() uses.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(str), 123);
        }
    }

    /**
     * Same filtering as initPermission() for a list the caller supplies; for example, passing only
     * CAMERA while it is already granted makes no request.
     */
    public final void requestPermission(String[] permissions) {
        ArrayList<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        String[] str = new String[mPermissionList.size()];
        //判断是否为空
        if (!mPermissionList.isEmpty()) {//去申请权限
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(str), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * alert_button dismisses the dialog and opens the app's permission settings; close only
     * dismisses it. This relies on startScan() having set cameraDialog.
     */
    protected View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.alert_button) {
                cameraDialog.dismiss();
                // 跳转到权限设置页面
                PermissionPageUtils.goIntentSetting(BaseActivity.this);
            } else if (i == R.id.close) {
                cameraDialog.dismiss();
            }
        }
    };

    public void startScan() {
        // Without the camera permission the scanner is not opened. When the system says no
        // rationale should be shown, the settings dialog appears instead of a request. Otherwise
        // the permission is requested, and once it is granted the user must tap scan again.
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                if (cameraDialog == null) {
                    cameraDialog = DialogHelper.showCameraDialog(this, cameraOnClickListener);
                } else {
                    cameraDialog.show();
                }
            } else {
                requestPermission(new String[]{Manifest.permission.CAMERA});
            }
            return;
        }
        // Scanner options: beep and vibrate on a hit, decode barcodes as well as QR codes, use
        // themed colours, and scan inside a frame rather than full screen.
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.colorPrimary);
        config.setFrameLineColor(R.color.white);
        config.setScanLineColor(R.color.colorPrimary);
        config.setFullScreenScan(false);
        // The scanner reads its settings from the zxingConfig extra.
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理扫描结果：保存扫描内容，网址则打开浏览页
         */
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // Only successful scans started by startScan() reach here. The decoded text arrives in
            // the codedContent extra, and an empty one is ignored.
            if (null != data) {
                String result = data.getStringExtra("codedContent");
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // Every scan is saved, URL or not, as the JSON of a ScanRes whose content is the
                // scanned text. The callback is null, so the outcome of the save is not handled.
                ScanRepository repository = new ScanRepository();
                ScanRes scanRes = new ScanRes();
                scanRes.content = result;
                repository.scanSave(new Gson().toJson(scanRes), null);
                // Only http URLs are opened, with an empty page title.
                if (StringUtil.isHttpUrl(result))
                    H5BrowerActivity.open(this, result, "");
            }
        }
    }

    /**
     * For 401 this sends the user to login and returns true. Callers take false to mean they must
     * report the error themselves.
     */
    public boolean checkTokenExpire(int code) {
        if (code == TOKEN_EXPIRE_CODE) {
            jumpToLogin();
            return true;
        }
        return false;
    }

    /**
     * This does not end the process; it only broadcasts the exit action that ExitReceiver
     * instances act on.
     */
    protected void killAppProcess() {
        sendBroadcast(new Intent(EXITACTION));
    }

    protected void jumpToSystemSetting() {
        try {
            Intent intent = new Intent();
            // From API 26 the package name is passed with the standard Settings extra; older
            // systems read the app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            // If no screen handles the notification settings intent, startActivity throws and the
            // general app details page opens instead.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    protected void hideSoftInput(final EditText et) {
        try {
            // Any failure, such as a null EditText, is logged and ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg, else backupMsg, else a generic retry text, and then runs the 401 check. An
     * expired login therefore still shows the toast before the move to login.
     */
    protected void showFailMsg(int code, String msg, String backupMsg) {
        if (!TextUtils.isEmpty(msg)) {
            CustomToastUtils.showShort(msg);
        } else if (!TextUtils.isEmpty(backupMsg)) {
            CustomToastUtils.showShort(backupMsg);
        } else if (TextUtils.isEmpty(backupMsg)) {
            CustomToastUtils.showShort("请稍后重试");
        }
        checkTokenExpire(code);
    }

    /**
     * Same message fallback without the token check, for callers that have no response code.
     */
    protected void showFailMsg(String msg, String backupMsg) {
        if (!TextUtils.isEmpty(msg)) {
            CustomToastUtils.showShort(msg);
        } else if (!TextUtils.isEmpty(backupMsg)) {
            CustomToastUtils.showShort(backupMsg);
        } else if (TextUtils.isEmpty(backupMsg)) {
            CustomToastUtils.showShort("请稍后重试");
        }
    }

    /**
     * Returns null, having set nothing, when the layout has no header_title_tv.
     */
    protected TextView setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.header_title_tv);
        if (tv != null) {
            tv.setText(title);
        }
        return tv;
    }

    /**
     * The default back button finishes the screen.
     */
    protected View setBackListener() {
        return setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows back_rl and attaches the listener when the layout has it; returns null otherwise.
     */
    protected View setBackListener(View.OnClickListener onClickListener) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.back_rl);
        if (rl != null) {
            rl.setVisibility(View.VISIBLE);
            rl.setOnClickListener(onClickListener);
            return rl;
        }
        return null;
    }

    protected TextView setHeaderRightListener(String rightText, View.OnClickListener onClickListener) {
        return setHeaderRightListener(rightText, R.color.colorHeaderRight, onClickListener);
    }

    /**
     * rightTextColor is a colour resource id resolved here, for example R.color.colorHeaderRight
     * from the shorter overload. Returns null when the layout has no header_right_rl.
     */
    protected TextView setHeaderRightListener(String rightText, int rightTextColor, View.OnClickListener onClickListener) {
        RelativeLayout headerRL = (RelativeLayout) findViewById(R.id.header_right_rl);
        if (headerRL != null) {
            headerRL.setVisibility(View.VISIBLE);
            headerRL.setOnClickListener(onClickListener);
            TextView tv = (TextView) headerRL.findViewById(R.id.header_right_tv);
            tv.setTextColor(getResources().getColor(rightTextColor));
            tv.setText(rightText);
            return tv;
        }
        return null;

    }
}
