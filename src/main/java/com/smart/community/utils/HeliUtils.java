/*
 * Asks the server whether the current member may pay and reports the outcome through
 * CheckPayMemberItf as a code, a message, a flag and the member data. Code -2 means an HTTP error
 * and -3 a network failure. Code -1 means any non-zero business code other than 401. Code 1 comes
 * with ret true only when signContractFlag equals 1. Code 401 goes through checkTokenExpire, which
 * clears push, login and room state, opens LoginActivity and broadcasts "action.exit". Also
 * formats bank card numbers for display.
 */
package com.smart.community.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.ui.activity.LoginActivity;

import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 合利宝相关统一工具
 */
public class HeliUtils {

    /**
     * itf may be null; every callback is guarded, so the request still runs without one.
     */
    public static void canPay(CheckPayMemberItf itf) {
        SmartCommunityRestClient.getClient().getSmartCommunityService().getMemberInfoResult().enqueue(new Callback<AppRes<AipMemberEntity>>() {
            @Override
            public void onResponse(Call<AppRes<AipMemberEntity>> call, Response<AppRes<AipMemberEntity>> response) {
                if (!response.isSuccessful()) {
                    if (itf != null) {
                        itf.check(-2, "服务器异常", false, null);
                    }
                    return;
                }

                AppRes<AipMemberEntity> res = response.body();
                if (res == null) {
                    // An empty body shows a toast and invokes no callback at all.
                    CustomToastUtils.showShort("请求错误");
                    return;
                }

                if (res.getCode() == 0) {

                    // The null checks come first because signContractFlag is boxed, and comparing
                    // a null value with 1 would throw on unboxing.
                    if (res.getData() != null && res.getData().getSignContractFlag() != null && res.getData().getSignContractFlag() == 1) {
                        if (itf != null) {
                            itf.check(1, "成功", true, res.getData());
                        }
                    } else {
                        if (itf != null) {
                            itf.check(1, "未签约", false, res.getData());
                        }
                    }

                } else {
                    // Code 401 has sent the user to login; any other non-zero code reports -1.
                    if (checkTokenExpire(res.getCode())) {
                        return;
                    }

                    if (itf != null) {
                        itf.check(-1, "业务异常：" + res.getMsg(), false, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AipMemberEntity>> call, Throwable t) {
                if (itf != null) {
                    itf.check(-3, "网络异常", false, null);
                }
            }
        });
    }


    public interface CheckPayMemberItf {
        void check(int retCode, String msg, boolean ret, AipMemberEntity aipMemberEntity);
    }

    /**
     * "123456789" gives "6789". Null, blank, or four-or-fewer-character input is returned
     * unchanged.
     */
    public static String tailBankCardNo(String bankCardNo) {
        if (StringUtils.isTrimEmpty(bankCardNo)) {
            return bankCardNo;
        }
        if (bankCardNo.length() <= 4) {
            return bankCardNo;
        }
        return bankCardNo.substring(bankCardNo.length() - 4);

    }

    public static String formatBankCardNo(String bankCardNo) {
        if (StringUtils.isTrimEmpty(bankCardNo)) {
            return bankCardNo;
        }
        if (bankCardNo.length() <= 4) {
            return bankCardNo;
        }
        // "123456789" gives "····\t····\t····\t6789": three masked groups separated by tabs, then
        // the last four digits.
        return "····\t····\t····\t" + bankCardNo.substring(bankCardNo.length() - 4);
    }

    /**
     * Only 401 returns true, after the redirect to login has already started.
     */
    public static boolean checkTokenExpire(int code) {
        if (code == 401) {
            jumpToLogin();
            return true;
        }
        return false;
    }

    /**
     * 无context时自动跳转登入
     */
    public static void jumpToLogin() {
        // Uses the application registered with xUtils; if none is registered, no navigation
        // happens.
        Application context = x.app();
        if (context != null) {
            jumpToLogin(context);
        }
    }

    public static void jumpToLogin(Context context) {
        if (context == null) {
            return;
        }
        // The push account is unbound and the cached login and room data are cleared before the
        // login screen starts.
        PushServiceFactory.getCloudPushService().unbindAccount(null);
        UserData.getInstance().setLoginInfo(null);
        RoomsData.getInstance().setRoomInfo(null);
        RoomsData.getInstance().setRoomsRes(null);
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity and finishes any activities
        // above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // 非Activity的context启动界面需要新任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        context.sendBroadcast(new Intent("action.exit"));
    }
}
