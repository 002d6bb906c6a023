/*
 * Handles a tapped system push notification through the push SDK's popup callback, choosing an
 * action by the notification title. Door-open requests and property-device video requests are
 * saved from the extras map through PushCommon and opened as video screens. Hang-up notices simply
 * close. Any other title is checked for a fee-type extra that opens a payment screen, and
 * otherwise falls back to the message screen. Every branch of onSysNoticeOpened finishes the
 * activity.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.net.entity.PushPropertyDeviceInfo;
import com.smart.community.push.aliyun.PushCommon;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    static private final String TAG = "PopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    /**
     * Joins every key and value into one log line. For example, a bundle holding only a=1 logs
     * "getIntent内容：Bundle{ a => 1; }Bundle".
     */
    public void showBundleData(Bundle bundle) {
        String bundleContent = "Bundle{";
        for (String key : bundle.keySet()) {
            bundleContent += " " + key + " => " + bundle.get(key) + ";";
        }
        bundleContent += " }Bundle";
        Log.d(TAG, "getIntent内容：" + bundleContent);
    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extMap) {
        Log.d(TAG, "onSysNoticeOpened, title: " + title + ", content: " + content + ", extMap: " + extMap);

        // Titles must match these exact strings; TextUtils.equals also tolerates a null title,
        // which then falls to the last branch.
        if (TextUtils.equals("请求开门", title)) {
            PushDeviceInfo deviceInfo = PushCommon.savePushDeviceInfo(extMap);

            PushCommon.jumpToVideo(getApplicationContext(), deviceInfo);
            finish();
        } else if (TextUtils.equals("通话已挂断", title)) {
            // 挂断通知不做处理
            finish();
        } else if (TextUtils.equals("物业机请求与APP视频", title)) {
            PushPropertyDeviceInfo propertyDeviceInfo = PushCommon.savePushPropertyDeviceInfo(extMap);

            PushCommon.jumpToPropertyDeviceVideo(getApplicationContext(), propertyDeviceInfo);
            finish();
        } else {

            // A missing map or a map without "extraType" skips straight to the message screen.
            if (extMap != null && extMap.containsKey("extraType")) {

                // extraType：1—物业费缴费   2—停车缴费
                try {
                    // Integer.valueOf and Long.valueOf throw on a missing or non-numeric value.
                    // The catch logs the error and control falls through to the message screen. An
                    // extraType other than 1 or 2 also falls through. Both matched types pass
                    // houseHoldId and from="push" to the opened screen.
                    int extraType = Integer.valueOf(extMap.get("extraType"));
                    Long houseHoldId = Long.valueOf(extMap.get("houseHoldId"));
                    if (extraType == 1) {
                        Intent intent = new Intent();
                        intent.setClass(this, PropertyFeeActivity.class);
                        intent.putExtra("houseHoldId", houseHoldId);
                        intent.putExtra("from", "push");
                        startActivity(intent);
                        finish();
                        return;
                    }else if(extraType == 2){
                        Intent intent = new Intent();
                        intent.setClass(this, ParkCardActivity.class);
                        intent.putExtra("houseHoldId", houseHoldId);
                        intent.putExtra("from", "push");
                        startActivity(intent);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "阿里云推送解析错误：" + e.getMessage());
                }
            }


            // Reached when there is no extraType key, when parsing failed, or when the type
            // matched neither 1 nor 2.
            PushCommon.jumpToMessage(getApplicationContext());
            finish();
        }
    }
}
