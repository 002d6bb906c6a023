/*
 * Runs the settings screen: it keeps a notification switch in step with the system's notification
 * permission, starts an update check, sends the user to payment-password setup or management,
 * drives account cancellation and opens the about page, with logout on the header button. onResume
 * reads the system state and flips the switch itself, raising nonActive first so the switch
 * listener can tell that change from a user tap. The payment entry uses cached user extended info
 * when it is valid and otherwise fetches it behind a progress dialog. Cancellation takes two
 * requests: one fetches the current state, which chooses the dialog wording, and one submits the
 * chosen operation.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.manager.UploadManager;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.req.UserCancelReq;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.SwitchButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends XUtilsBaseActivity {
    /**
     * Raised just before a programmatic setChecked so that the next change callback consumes and
     * clears it instead of opening system settings.
     */
    private boolean nonActive = false;    //某些情况下控制按钮状态的判断标识
    /**
     * True only until the end of the first onResume.
     */
    private boolean init = true;
    private SwitchButton notifyButton;
    private int applyState = -1;    //用户注销状态（-1状态异常，0允许注销，1待处理）
    /**
     * Called for every change of notifyButton, whether it comes from a tap or from setChecked in
     * onResume.
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(SwitchButton btn, boolean checked) {
            if (nonActive) {    //防止进入系统设置后，返回时系统设置控件状态修改
                nonActive = false;
            }
            else {
                // The switch only mirrors the system setting, so a user toggle hands off to
                // jumpToSystemSetting, and onResume brings the switch back in line when the user
                // returns.
                jumpToSystemSetting();
            }
        }
    };

    /**
     * Passed to UploadManager.checkUpdate on both permission paths; only the no-update case gives
     * feedback here, and a cancel is ignored.
     */
    private UploadManager.UpdateListener updateListener = new UploadManager.UpdateListener() {
        @Override
        public void onNoUpdate() {
            CustomToastUtils.showShort("当前已是最新版本");
        }

        @Override
        public void onCancel() {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        intiView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, including the return from system settings, so the switch always
        // shows the current permission.
        boolean status = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (status) {
            // setChecked is called only when the switch disagrees with the system, so nonActive is
            // raised only together with a real state change.
            if (!notifyButton.isChecked()) {
                if (init == false) {
                    nonActive = true;
                }
                else {
                    // Every resume marks this change, so syncing the switch on to an already
                    // enabled setting does not open system settings again.
                    nonActive = true;
                }
                notifyButton.setChecked(true);
            }
        }
        else {
            if (notifyButton.isChecked()) {
                nonActive = true;
                notifyButton.setChecked(false);
            }
        }
        // From here on init stays false for the life of the activity.
        init = false;
    }


    private void intiView() {
        setHeaderRightListener("退出登录", R.color.colorHeaderRightLogout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLogin();
            }
        });
        // Bound in onCreate, which runs before the first onResume reads notifyButton.
        notifyButton = (SwitchButton) findViewById(R.id.switch_button);
        notifyButton.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Event(value = {R.id.check_version, R.id.pay_verify_mgr_rl, R.id.cancel_rl, R.id.about_community})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_version:
                // Write access to external storage must be granted before the update check starts.
                String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, };
                if(!PermissionUtils.isGranted(permissions)) {
                    PermissionUtils.permission(permissions)
                            .callback(new PermissionUtils.SimpleCallback() {

                                @Override
                                public void onGranted() {
                                    UploadManager.checkUpdate(SettingActivity.this, updateListener);
                                }

                                @Override
                                public void onDenied() {

                                }
                            })
                            .request();
                    // This return skips the immediate check, so the update check then runs only
                    // from onGranted; a denial leaves the screen unchanged with no message.
                    return;
                }
                UploadManager.checkUpdate(this, updateListener);


                break;
            case R.id.pay_verify_mgr_rl:    //支付方式设置
                UserExtInfo userExtInfo = UserData.getInstance().getUserExtInfo();
                int state = UserData.getInstance().getUserExtInfoState();
                //如果缓存信息有效，直接跳转，否则刷新
                if (userExtInfo == null || state <= 0) {    //需要刷新,请求用户扩展信息
                    commonProgressDialog.show();
                    UserData.getInstance().requestUserExtInfo(new UserData.UserExtInfoCallBack() {
                        @Override
                        public void callBack(UserExtInfo info) {
                            commonProgressDialog.dismiss();
                            alertPayPwdTips(info);
                        }

                        @Override
                        public void networkError() {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("网络错误，获取支付设置状态失败，请稍后重试");
                            // On either error path the whole settings screen closes after the
                            // toast.
                            finish();
                        }

                        @Override
                        public void serviceError() {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("服务错误，获取支付设置状态失败，请稍后重试");
                            finish();
                        }
                    });
                }
                else {
                    alertPayPwdTips(userExtInfo);
                }
                break;
            case R.id.cancel_rl:
                // A cancellation dialog appears only after this state request returns code 0.
                requestCancelState();
                break;
            case R.id.about_community:
                startActivity(new Intent(this, AboutActivity.class));

                break;
            default:
                break;
        }
    }

    /**获取用户注销状态*/
    private void requestCancelState() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("获取中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().userCancelState().enqueue(new Callback<AppRes<Integer>>() {
            @Override
            public void onResponse(Call<AppRes<Integer>> call, Response<AppRes<Integer>> response) {
                commonProgressDialog.dismiss();
                AppRes<Integer> res = response.body();
                // Retrofit returns a null body for a non-2xx response, so that case is reported as
                // a network error.
                if (res == null) {
                    CustomToastUtils.showLong("网络错误");
                    return;
                }
                if (res.getCode() == 0) {
                    // The server value is stored and passed on; by the field's meaning 1 is a
                    // pending request and 0 allows a new one.
                    applyState = res.getData();
                    showCancelDialog(applyState);
                }
                else {
                    // The server message is shown only when checkTokenExpire returns false for
                    // this code.
                    if (!checkTokenExpire(res.getCode())) {
                        CustomToastUtils.showLong(res.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<Integer>> call, Throwable t) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showLong("网络错误");
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; 1 selects the revoke wording, and any
     * other value, including -1, selects a new cancellation.
     */
    private void showCancelDialog(final int applyState) {
        String title, btnTxt, tips;
        if (applyState == 1) {
            title = "撤销注销申请";
            btnTxt = "撤销";
            tips = "撤销您当前存在的注销申请。";
        }
        else {
            title = "注销用户";
            btnTxt = "注销";
            tips = "注销处理将在您提交申请后的第3个工作日到第7个工作日之间处理，在此之前您可以随时撤销注销申请，注销内容包括APP用户的用户信息、使用信息等，不包括涉及物业服务的相关信息，注销也不影响人脸、刷卡等开门方式。";
        }
        DialogCreater.alertDialog(SettingActivity.this, title, R.color.colorBlack, tips, R.color.colorDarkGray, btnTxt, "取消", new DialogCreater.DialogAlertCallBack() {
            @Override
            public void confirm(final Dialog dialog) {
                // The progress dialog is shown while the alert is still open; each callback below
                // dismisses the alert.
                commonProgressDialog.show();
                commonProgressDialog.setTitle("请求中...");
                UserCancelReq req = new UserCancelReq();
                req.setApplyRemark("");
                // optState 0 revokes the pending request (state 1); 1 confirms a new cancellation.
                req.setOptState(applyState == 1 ? 0 : 1);
                SmartCommunityRestClient.getClient().getSmartCommunityService().userCancelOpt(req).enqueue(new Callback<AppRes>() {
                    @Override
                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                        // The alert closes on every response, before the body is checked.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppRes res = response.body();
                        if (res == null) {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showLong("网络错误");
                            return;
                        }
                        if (res.getCode() == 0) {
                            // On success the progress dialog ends through finish with a success
                            // text rather than a plain dismiss.
                            commonProgressDialog.finish("操作成功");
                        }
                        else {
                            commonProgressDialog.dismiss();
                            if (!checkTokenExpire(res.getCode())) {
                                CustomToastUtils.showLong(res.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes> call, Throwable t) {
                        commonProgressDialog.dismiss();
                        CustomToastUtils.showLong("网络错误");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void cancel(Dialog dialog) {
                // Cancelling only closes the alert; no request is sent.
                dialog.dismiss();
            }
        }).show();
    }

    /**支付密码状态处理*/
    private void alertPayPwdTips(UserExtInfo userExtInfo) {
        // A passwordStatus of 0 opens the setup page; any other value opens the management page.
        if (userExtInfo.getPasswordStatus() == 0) {    //未设置支付密码
            Intent intent = new Intent(this, PayPwdSetActivity.class);
            intent.putExtra("type", 0);    //设置密码页面
            startActivity(intent);
        }
        else {    //已设置支付密码，进入密码管理页面
            startActivity(new Intent(this, PayPwdMgrActivity.class));
        }
    }






}
