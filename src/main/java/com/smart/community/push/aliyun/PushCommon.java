/*
 * Turns the key/value extras of a push into device-info objects and routes them to a screen. The
 * two save methods copy named entries out of the map, and the two video jump methods then look at
 * the top activity. If a video screen of the matching kind is already showing, the info goes out
 * as a local broadcast so that screen can react. Otherwise an activity is started by action name,
 * limited to this app's package. PushMessageReceiver calls a save method and then the matching
 * jump method for each call notification.
 */
package com.smart.community.push.aliyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.net.entity.PushPropertyDeviceInfo;
import com.smart.community.ui.activity.DeviceVideoActivity;
import com.smart.community.ui.activity.DeviceVideoPushActivity;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.PropertyDevicePushVideoActivity;
import com.smart.community.ui.activity.PropertyDeviceVideoActivity;

import java.util.Map;

public class PushCommon {
    /**
     * A key missing from the map leaves its field null. Only keyExpireMinute gets a fallback
     * value.
     */
    public static PushDeviceInfo savePushDeviceInfo(Map<String, String> extraMap) {
        PushDeviceInfo deviceInfo = new PushDeviceInfo();
        deviceInfo.clientQiniuToken = extraMap.get("clientQiniuToken");
        deviceInfo.guid = extraMap.get("guid");
        deviceInfo.mac = extraMap.get("mac");
        deviceInfo.roomNumber = extraMap.get("roomNumber");
        deviceInfo.pic = extraMap.get("pic");
        deviceInfo.mcuMac = extraMap.get("mcuMac");
        deviceInfo.cardKey = extraMap.get("cardKey");
        deviceInfo.deviceName = extraMap.get("deviceName");
        deviceInfo.estateName = extraMap.get("estateName");
        String keyExpireMinuteStr = extraMap.get("keyExpireMinute");
        // TextUtils.isEmpty does not trim, so a padded value reaches Integer.valueOf and fails
        // there. "10" gives 10, while "", a missing key, "abc" or " 5" all end with 3.
        if(!TextUtils.isEmpty(keyExpireMinuteStr)) {
            try {
                deviceInfo.keyExpireMinute = Integer.valueOf(keyExpireMinuteStr);
            } catch (Exception e) {
                deviceInfo.keyExpireMinute = 3;
            }
        } else {
            deviceInfo.keyExpireMinute = 3;
        }

        return deviceInfo;
    }

    /**
     * 保存推送包含的数据到PushPropertyDeviceInfo中
     */
    public static PushPropertyDeviceInfo savePushPropertyDeviceInfo(Map<String, String> extraMap) {
        // Each field is set only when its value is non-blank after trimming, so blank entries
        // leave the object's defaults. The numeric parses have no catch here, so a non-numeric
        // estateId, houseHoldId, liveStatus, customerType, timestamp or expireTime throws
        // NumberFormatException to the caller.
        PushPropertyDeviceInfo deviceInfo = new PushPropertyDeviceInfo();
        String estateId = extraMap.get("estateId");
        if (!StringUtils.isTrimEmpty(estateId)) {
            deviceInfo.setEstateId(Long.parseLong(estateId));
        }
        String estateName = extraMap.get("estateName");
        if (!StringUtils.isTrimEmpty(estateName)) {
            deviceInfo.setEstateName(estateName);
        }
        // The map key is spelled houseHoldId, with a capital H in the middle, and it must match
        // that spelling exactly.
        String householdId = extraMap.get("houseHoldId");
        if (!StringUtils.isTrimEmpty(householdId)) {
            deviceInfo.setHouseHoldId(Long.parseLong(householdId));
        }
        String name = extraMap.get("name");
        if (!StringUtils.isTrimEmpty(name)) {
            deviceInfo.setName(name);
        }
        String headerPic = extraMap.get("headerPic");
        if (!StringUtils.isTrimEmpty(headerPic)) {
            deviceInfo.setHeaderPic(headerPic);
        }
        String mobile = extraMap.get("mobile");
        if (!StringUtils.isTrimEmpty(mobile)) {
            deviceInfo.setMobile(mobile);
        }
        String liveStatus = extraMap.get("liveStatus");
        if (!StringUtils.isTrimEmpty(liveStatus)) {
            deviceInfo.setLiveStatus(Integer.parseInt(liveStatus));
        }
        String customerType = extraMap.get("customerType");
        if (!StringUtils.isTrimEmpty(customerType)) {
            deviceInfo.setCustomerType(Integer.parseInt(customerType));
        }
        String liveAddress = extraMap.get("liveAddress");
        if (!StringUtils.isTrimEmpty(liveAddress)) {
            deviceInfo.setLiveAddress(liveAddress);
        }
        String guid = extraMap.get("guid");
        if (!StringUtils.isTrimEmpty(guid)) {
            deviceInfo.setGuid(guid);
        }
        String time = extraMap.get("timestamp");
        if (!StringUtils.isTrimEmpty(time)) {
            deviceInfo.setTimestamp(Long.parseLong(time));
        }
        String expireTime = extraMap.get("expireTime");
        if (!StringUtils.isTrimEmpty(expireTime)) {
            deviceInfo.setExpireTime(Long.parseLong(expireTime));
        }
        String propertyDeviceQiniuToken = extraMap.get("propertyDeviceQiniuToken");
        if (!StringUtils.isTrimEmpty(propertyDeviceQiniuToken)) {
            deviceInfo.setPropertyDeviceQiniuToken(propertyDeviceQiniuToken);
        }
        String clientQiniuToken = extraMap.get("clientQiniuToken");
        if (!StringUtils.isTrimEmpty(clientQiniuToken)) {
            deviceInfo.setClientQiniuToken(clientQiniuToken);
        }
        return deviceInfo;
    }

    /**
     * The choice depends on ActivityUtils.getTopActivity(), so the same push is delivered
     * differently depending on what screen is in front when it arrives.
     */
    public static void jumpToVideo(Context context, PushDeviceInfo deviceInfo) {
        Activity activity = ActivityUtils.getTopActivity();
        // When either device video screen is on top, the info is broadcast to it instead of
        // opening a second call screen.
        if(activity instanceof DeviceVideoPushActivity || activity instanceof DeviceVideoActivity) {
            //此时正在视频通话中，发送广播通知
            Intent intent = new Intent("com.action.video");
            intent.putExtra("key_push_deviceinfo", deviceInfo);
            // LocalBroadcastManager delivers only to receivers registered with it inside this
            // process, so a listener for com.action.video must register through the same manager.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.smart.action.msg");
            // Setting the package makes the implicit com.smart.action.msg intent resolve only to
            // activities in this app.
            intent.setPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is required because the context may be a receiver context
            // rather than an Activity. CLEAR_TOP removes activities above an existing instance of
            // the target.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_push_deviceinfo", deviceInfo);
            context.startActivity(intent);
        }
    }

    /**
     * Follows the same pattern as jumpToVideo but for property-device calls, using action
     * com.action.video.pd or com.smart.action.pdmsg. The extra key here is "data" rather than
     * key_push_deviceinfo.
     */
    public static void jumpToPropertyDeviceVideo(Context context, PushPropertyDeviceInfo deviceInfo) {
        Activity activity = ActivityUtils.getTopActivity();
        if(activity instanceof PropertyDevicePushVideoActivity || activity instanceof PropertyDeviceVideoActivity) {
            //此时正在视频通话中，发送广播通知
            Intent intent = new Intent("com.action.video.pd");
            intent.putExtra("data", deviceInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.smart.action.pdmsg");
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("data",deviceInfo);
            // Only the started-activity path adds the int extra type = 2. The broadcast path does
            // not include it.
            intent.putExtra("type", 2);
            context.startActivity(intent);
        }
    }

    /**
     * Uses an explicit component, so no package restriction is needed. The flags let it start from
     * a non-Activity context.
     */
    public static void jumpToMessage(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
