/*
 * Abstract base activity that, on creation, injects views with xUtils, sends the user to login
 * when no one is logged in, tints the status bar, wires the header back button, and registers for
 * both the exit broadcast and EventBus events; onDestroy undoes both registrations. Login is
 * rechecked on every resume. A session reset goes through jumpToLogin, which clears user and room
 * data and then broadcasts the exit action so that every registered instance finishes. startScan
 * and onActivityResult form the QR flow: camera permission, the scanner activity, then dispatch of
 * the decoded text to a payment page, a web page or JumpManager.
 */
package com.smart.community.base;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.ScanRepository;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.ScanRes;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.ScanQrPayActivity;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.CommonEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.PermissionPageUtils;
import com.smart.community.utils.StatusBarUtil;
import com.smart.community.utils.StringUtil;
import com.smart.community.vo.ScanObj;
import com.smart.community.widget.MyProgressDialog;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public abstract class XUtilsBaseActivity extends FragmentActivity {
    /**
     * Bound to the main looper so posted work can touch views; onDestroy removes every pending
     * callback and message so nothing runs after the activity is gone.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read in onCreate and onResume, so a subclass must set it to false before super.onCreate
     * runs, for example in a field initializer, to skip the login check.
     */
    protected boolean checkLoginFlag = true;

    protected boolean checkPermissionFlag = true;

    /**
     * Assigned when camera permission is denied in startScan; cameraOnClickListener dismisses it
     * and relies on that assignment having happened.
     */
    protected Dialog cameraDialog;

    protected MyProgressDialog commonProgressDialog = null;

    /**
     * Ties the scanner launch in startScan to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1;

    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * Serves the denied-camera dialog: the alert button dismisses it and opens the app's
     * permission settings, the close button only dismisses it, and other view IDs are ignored.
     */
    protected View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.alert_button) {
                cameraDialog.dismiss();
                PermissionPageUtils.goIntentSetting(XUtilsBaseActivity.this);
            } else if (i == R.id.close) {
                cameraDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setBackListener so the header lookup can find views from the injected
        // layout; without such a view setBackListener just returns null.
        x.view().inject(this);

        if (checkLoginFlag) {
            // When no one is logged in this reaches jumpToLogin; onCreate still carries on with
            // the steps below once it returns.
            checkLogin();
        }
        setStatusBar();
        registerBroadcast();
        setBackListener();
        // Created here but never shown by this class.
        commonProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "加载中...");

        // Paired with unregister in onDestroy; EventBus registration needs a @Subscribe method,
        // which commonEvent provides.
        EventBus.getDefault().register(this);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action string killAppProcess broadcasts.
        intentFilter.addAction("action.exit");
        registerReceiver(exitReceiver, intentFilter);
    }

    /**
     * 检查是否登录
     */
    private void checkLogin() {
        if (!UserData.getInstance().isLogin()) {
            jumpToLogin();
        }
    }

    public void jumpToLogin() {
        // Clears the push binding, the stored login and both room holders before leaving, so the
        // next screen starts with no session.
        PushServiceFactory.getCloudPushService().unbindAccount(null);
        UserData.getInstance().setLoginInfo(null);
        RoomsData.getInstance().setRoomInfo(null);
        RoomsData.getInstance().setRoomsRes(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity at the top of the task
        // instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Broadcasts the exit action, so this activity and every other one with a registered
        // ExitReceiver finishes.
        killAppProcess();
    }

    public void jumpToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes activities stacked above an existing MainActivity; finish() below
        // also closes this one when it is not among them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rechecked on resume so a session cleared while this screen was in the background sends
        // the user to login.
        if (checkLoginFlag) {
            checkLogin();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any failure here is ignored.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBar() {
        // Protected so subclasses can override it with a different status bar color.
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.colorStatusBarDefault), 0, true);
    }

    /**
     * Without camera permission this requests it, launches the scanner only from onGranted and
     * returns at once; with permission it launches directly. Both paths build the same
     * ZxingConfig, so a change to scanner settings must be made in both.
     */
    public void startScan(){
        String[] permission = new String[]{Manifest.permission.CAMERA};
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(XUtilsBaseActivity.this, CaptureActivity.class);
                    /*ZxingConfig是配置类
                     *可以设置是否显示底部布局，闪光灯，相册，
                     * 是否播放提示音  震动
                     * 设置扫描框颜色等
                     * 也可以不传这个参数
                     * */
                    ZxingConfig config = new ZxingConfig();
                    config.setPlayBeep(true);
                    config.setShake(true);
                    config.setDecodeBarCode(true);
                    config.setReactColor(R.color.colorPrimary);//设置扫描框四个角的颜色 默认为白色
                    config.setFrameLineColor(R.color.white);//设置扫描框边框颜色 默认无色
                    config.setScanLineColor(R.color.colorPrimary);//设置扫描线的颜色 默认白色
                    config.setFullScreenScan(false);//是否全屏扫描  默认为true  设为false则只会在扫描框中扫描
                    intent.putExtra("zxingConfig", config);
                    // The decoded text comes back in onActivityResult under REQUEST_CODE_SCAN.
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }

                @Override
                public void onDenied() {
                    // Kept in the field so cameraOnClickListener can dismiss it.
                    cameraDialog = DialogHelper.showCameraDialog(XUtilsBaseActivity.this, cameraOnClickListener);
                }
            }).request();
            return;
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            /*ZxingConfig是配置类
             *可以设置是否显示底部布局，闪光灯，相册，
             * 是否播放提示音  震动
             * 设置扫描框颜色等
             * 也可以不传这个参数
             * */
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);
            config.setShake(true);
            config.setDecodeBarCode(true);
            config.setReactColor(R.color.colorPrimary);//设置扫描框四个角的颜色 默认为白色
            config.setFrameLineColor(R.color.white);//设置扫描框边框颜色 默认无色
            config.setScanLineColor(R.color.colorPrimary);//设置扫描线的颜色 默认白色
            config.setFullScreenScan(false);//是否全屏扫描  默认为true  设为false则只会在扫描框中扫描
            intent.putExtra("zxingConfig", config);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //扫描结果回调
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // A cancelled scan, a missing intent or empty text ends here without feedback.
            if(data==null){
                return;
            }
            // The scanner activity returns the decoded text under this extra key.
            String scanResult = data.getStringExtra("codedContent");
            if(TextUtils.isEmpty(scanResult)){
                return;
            }
            // Every non-empty scan is recorded as a JSON-wrapped ScanRes before it is acted on;
            // the callback is null, so the result of saving is not observed.
            ScanRepository scanRepository = new ScanRepository();
            ScanRes res = new ScanRes();
            res.content = scanResult;

            Gson gson = new Gson();
            String json = gson.toJson(res);

            scanRepository.scanSave(json,null);

            // Text is routed three ways: URLs with the payment QR prefix open ScanQrPayActivity,
            // other URLs open in the in-app browser, and anything else is parsed as a ScanObj.
            if(StringUtil.isHttpUrl(scanResult)){
                String userId = null;
                // Both the http and https forms of the prefix are accepted; the https check runs
                // first, and the http one runs only while userId is still empty.
                if(scanResult.startsWith("https://api.door.community.example/qr/qR?")||scanResult.startsWith("http://api.door.community.example/qr/qR?")){
                    if(StringUtils.isTrimEmpty(userId)&&scanResult.startsWith("https://api.door.community.example/qr/qR?")){
                        userId = parseBizUserId(scanResult,"https://api.door.community.example/qr/qR?");
                    }
                    if(StringUtils.isTrimEmpty(userId)&&scanResult.startsWith("http://api.door.community.example/qr/qR?")){
                        userId = parseBizUserId(scanResult,"http://api.door.community.example/qr/qR?");
                    }
                    // A prefix match with no value after '=' stops here with a toast.
                    if(StringUtils.isTrimEmpty(userId)){
                        CustomToastUtils.showShort("参数错误");
                        return;
                    }
                    Intent intent = new Intent(this, ScanQrPayActivity.class);
                    intent.putExtra("bizUserId",userId);
                    ActivityUtils.startActivity(intent);
                }else{
                    H5BrowerActivity.open(this, scanResult,"");
                }
            }else{
                ScanObj scanObj = null;
                try {
                    // Malformed JSON is caught, so scanObj stays null and the toast below is shown
                    // instead of a crash.
                    scanObj = GsonUtils.fromJson(scanResult,ScanObj.class);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(scanObj != null){
                    // JumpManager picks the destination from the parsed object.
                    JumpManager.jump(scanObj,this);
                }else{
                    CustomToastUtils.showLong("无法识别，请重试");
                }
            }
        }
    }

    /**
     * Strips the prefix and splits the rest on '=', returning the second piece: a remainder of
     * bizUserId=123 gives 123. With no '=' there is one piece and null is returned; the key name
     * is never checked.
     */
    private String parseBizUserId(String scanResult,String subfix){
        String bizJsonStr = scanResult.substring(subfix.length());
        String[] kv = bizJsonStr.split("=");
        if(kv!=null && kv.length>=2){
            return kv[1];
        }
        return null;
    }

    /**
     * When code is 401 (HTTP unauthorized) this runs jumpToLogin and returns true so callers can
     * stop handling the response; any other code returns false with no side effect.
     */
    public boolean checkTokenExpire(int code) {
        if (code == 401) {
            jumpToLogin();
            return true;
        }
        return false;
    }

    /**
     * Sends the exit broadcast; each activity whose ExitReceiver is still registered finishes
     * itself. No process is ended in this method.
     */
    protected void killAppProcess() {
        Intent intent = new Intent("action.exit");
        sendBroadcast(intent);
    }

    /**
     * Tries the app notification settings screen first; if starting it throws, for example because
     * no activity handles the intent, it falls back to the app details page. Android O and later
     * get EXTRA_APP_PACKAGE, older versions the app_package and app_uid extras.
     */
    protected void jumpToSystemSetting(){
        try{
            Intent localIntent = new Intent();
            // 直接跳转到应用通知设置的代码：
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra("app_package", getPackageName());
                localIntent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(localIntent);
        }catch(Exception e){
            e.printStackTrace();

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Any exception, such as from a null editText, is caught and only printed.
     */
    protected void hideSoftInput(EditText editText) {
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg if non-empty, otherwise defaultMsg, otherwise a generic retry text; it then checks
     * the code, so a 401 also clears the session and goes to login.
     */
    protected void showFailMsg(int code, String msg, String defaultMsg) {
        if (!TextUtils.isEmpty(msg)) {
            CustomToastUtils.showShort(msg);
        } else if (!TextUtils.isEmpty(defaultMsg)) {
            CustomToastUtils.showShort(defaultMsg);
        } else if (TextUtils.isEmpty(defaultMsg)) {
            CustomToastUtils.showShort("请稍后重试");
        }
        checkTokenExpire(code);
    }

    /**
     * Same message choice as the overload above, without the token check.
     */
    protected void showFailMsg(String msg, String defaultMsg) {
        if (!TextUtils.isEmpty(msg)) {
            CustomToastUtils.showShort(msg);
        } else if (!TextUtils.isEmpty(defaultMsg)) {
            CustomToastUtils.showShort(defaultMsg);
        } else if (TextUtils.isEmpty(defaultMsg)) {
            CustomToastUtils.showShort("请稍后重试");
        }
    }

    /**
     * 设置标题
     */
    protected TextView setTitle(String title) {
        // Returns null when the layout has no header title view.
        TextView tv = (TextView) this.findViewById(R.id.header_title_tv);
        if (tv != null) {
            tv.setText(title);
        }
        return tv;
    }

    /**
     * 设置返回监听
     */
    protected View setBackListener() {
        // Default back action, installed from onCreate, finishes this activity; subclasses replace
        // it by calling the one-argument overload.
        return setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置返回监听
     */
    protected View setBackListener(View.OnClickListener listener) {
        // The back area is shown only if the layout has one; otherwise nothing changes and null is
        // returned.
        RelativeLayout backRl = (RelativeLayout) this.findViewById(R.id.back_rl);
        if (backRl != null) {
            backRl.setVisibility(View.VISIBLE);
            backRl.setOnClickListener(listener);
            return backRl;
        }
        return null;
    }

    /**
     * 设置增加监听
     */
    protected void setAddListener(View.OnClickListener listener) {
        // Does nothing when the layout has no add area.
        RelativeLayout addRl = (RelativeLayout) this.findViewById(R.id.add);
        if (addRl != null) {
            addRl.setVisibility(View.VISIBLE);
            addRl.setOnClickListener(listener);
        }
    }

    protected TextView setAddAddressListener(View.OnClickListener listener) {
        return setHeaderRightListener("添加地址", listener);
    }

    protected TextView setDeleteAddressListener(View.OnClickListener listener) {
        return setHeaderRightListener("删除", R.color.colorHeaderRightDeleteAddress, listener);
    }

    protected TextView setHeaderRightListener(String text, View.OnClickListener listener) {
        return setHeaderRightListener(text, R.color.colorHeaderRight, listener);
    }

    /**
     * The header_right_rl container must hold a header_right_tv, because the text view is used
     * without a null check; color is a color resource ID, not an ARGB value.
     */
    protected TextView setHeaderRightListener(String text, int color, View.OnClickListener listener) {
        RelativeLayout addRl = (RelativeLayout) this.findViewById(R.id.header_right_rl);
        if (addRl != null) {
            addRl.setVisibility(View.VISIBLE);
            addRl.setOnClickListener(listener);
            TextView textView = (TextView) addRl.findViewById(R.id.header_right_tv);
            textView.setTextColor(getResources().getColor(color));
            textView.setText(text);
            return textView;
        }
        return null;
    }

    protected TextView setHeaderRightChooseListener(String text, View.OnClickListener listener) {
        return setHeaderRightChooseListener(text, R.color.colorHeaderRight, listener);
    }

    /**
     * Works like setHeaderRightListener but on the header's choose area and its header_choose_tv.
     */
    protected TextView setHeaderRightChooseListener(String text, int color, View.OnClickListener listener) {
        RelativeLayout addRl = (RelativeLayout) this.findViewById(R.id.header_choose_rl);
        if (addRl != null) {
            addRl.setVisibility(View.VISIBLE);
            addRl.setOnClickListener(listener);
            TextView textView = (TextView) addRl.findViewById(R.id.header_choose_tv);
            textView.setTextColor(getResources().getColor(color));
            textView.setText(text);
            return textView;
        }
        return null;
    }

    protected void setQuestionListener(View.OnClickListener listener) {
        // Does nothing when the layout has no question area.
        RelativeLayout questionRl = (RelativeLayout) this.findViewById(R.id.header_question_rl);
        if (questionRl != null) {
            questionRl.setVisibility(View.VISIBLE);
            questionRl.setOnClickListener(listener);
        }
    }

    /**
     * Runs on the main thread. An event finishes this activity only when its type is 1 and its
     * target list holds all or the runtime class's full name, so a subclass is targeted by its own
     * name, not by this base class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commonEvent(CommonEvent event) {
        if (event == null) {
            return;
        }

        boolean flag = false;
        boolean targetAll = StringUtil.checkStringInArray(event.getTarget(), "all");
        boolean targetClass = StringUtil.checkStringInArray(event.getTarget(), this.getClass().getName());
        if (targetClass || targetAll) {
            flag = true;
        }
        if (flag && event.getType() == 1) {//退出当前
            finish();
        }
    }

    protected void initCheckPay() {
        initCheckPay("您需要开通支付会员才可使用该功能");
    }

    /**
     * Types -3, -2 and -1 only show msg. Type 1 with canOpen false asks the user to open a payment
     * membership and opens the in-app browser on confirm; canOpen true and any other type do
     * nothing. The dialog parameter shadows the cameraDialog field, so dismiss acts on this alert.
     */
    protected void initCheckPay(String tip) {
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int type, String msg, boolean canOpen, AipMemberEntity member) {
                switch (type) {
                    case -3:
                        CustomToastUtils.showShort(msg);
                        break;
                    case -2:
                        CustomToastUtils.showShort(msg);
                        break;
                    case -1:
                        CustomToastUtils.showShort(msg);
                        break;
                    case 1:
                        if (!canOpen) {
                            DialogCreater.alertDialog(XUtilsBaseActivity.this, "提示", R.color.colorBlack
                                    , tip, R.color.colorTextDefault, "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {
                                        @Override
                                        public void confirm(Dialog cameraDialog) {
                                            cameraDialog.dismiss();
                                            H5BrowerActivity.open(XUtilsBaseActivity.this, "https://app-web.community.example/", "开通支付");
                                        }

                                        @Override
                                        public void cancel(Dialog cameraDialog) {
                                            cameraDialog.dismiss();
                                        }
                                    }).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * An inner, non-static class so it can finish its enclosing activity; any intent it receives
     * does that, and the intent's content is ignored.
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            XUtilsBaseActivity.this.finish();
        }
    }
}
