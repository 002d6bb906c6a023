/*
 * Handles Aliyun push callbacks and dispatches on the exact title text. A door-request or
 * property-device video notification builds device info and hands it to PushCommon's jump methods.
 * On arrival the info comes from the extras map, and on open it is decoded with Gson from the
 * extras JSON string. A hang-up message is decoded from its content and sent as a local broadcast,
 * and the remaining callbacks only log.
 */
package com.smart.community.push.aliyun;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.net.entity.PushPropertyDeviceInfo;

import java.util.Map;

public class PushMessageReceiver extends MessageReceiver {
    public static final String TAG = "PushMessageReceiver";

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // extraMap 含有令牌等敏感数据，不写入日志
        Log.e(TAG, "Receive notification, title: " + title + ", summary: " + summary);
        // TextUtils.equals is null-safe, so a null title matches neither branch and nothing
        // happens.
        if (TextUtils.equals("请求开门", title)) {
            PushDeviceInfo pushDeviceInfo = PushCommon.savePushDeviceInfo(extraMap);
            PushCommon.jumpToVideo(context, pushDeviceInfo);
        } else if (TextUtils.equals("物业机请求与APP视频", title)) {
            PushPropertyDeviceInfo deviceInfo = PushCommon.savePushPropertyDeviceInfo(extraMap);
            PushCommon.jumpToPropertyDeviceVideo(context, deviceInfo);
        }
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e(TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", openType:" + openType +
                ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * 推送通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e(TAG, "onNotificationRemoved");
    }

    /**
     * 收到消息时的回调
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // 消息内容含有令牌等敏感数据，不写入日志
        Log.e(TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle());
        // Only a message titled with the hang-up text is acted on. All other messages are logged
        // and dropped.
        if (TextUtils.equals("通话已挂断", cPushMessage.getTitle())) {
            // The message content must be JSON whose names match PushDeviceInfo's fields. Unknown
            // names are ignored and missing ones stay at their defaults.
            PushDeviceInfo deviceInfo = new Gson().fromJson(cPushMessage.getContent(), PushDeviceInfo.class);
            // The com.action.hangup broadcast reaches only receivers registered through
            // LocalBroadcastManager in this process.
            Intent intent = new Intent("com.action.hangup");
            intent.putExtra("key_push_deviceinfo", deviceInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 通知点开回调
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary);
        if (TextUtils.equals("请求开门", title)) {
            // Here extraMap is a JSON string that Gson decodes directly, without going through
            // savePushDeviceInfo. The fallback of 3 for keyExpireMinute is therefore not applied
            // on this path.
            PushDeviceInfo pushDeviceInfo = new Gson().fromJson(extraMap, PushDeviceInfo.class);
            PushCommon.jumpToVideo(context, pushDeviceInfo);
        } else if (TextUtils.equals("通话已挂断", title)) {
            // 不需要任何操作
        } else if (TextUtils.equals("物业机请求与APP视频", title)) {
            PushPropertyDeviceInfo deviceInfo = new Gson().fromJson(extraMap, PushPropertyDeviceInfo.class);
            PushCommon.jumpToPropertyDeviceVideo(context, deviceInfo);
        } else {
            // Any other title, including null, opens MessageActivity.
            PushCommon.jumpToMessage(context);
        }
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e(TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary);
        // Clicking a door-request or hang-up notification does nothing. Every other title, null
        // included, opens the message list.
        if (TextUtils.equals("请求开门", title)) {
            // 不需要任何操作
        } else if (TextUtils.equals("通话已挂断", title)) {
            // 不需要任何操作
        } else {
            PushCommon.jumpToMessage(context);
        }
    }
}
