/*
 * Both checkCardKey overloads apply the same rule to the two device types: the device counts as
 * card-capable only if both cardKey and mcuMac are non-empty.
 */
package com.smart.community.utils;

import android.text.TextUtils;

import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.PushDeviceInfo;

/**
 * 设备能力检测
 */

public class DeviceUtil {


    public static boolean checkCardKey(DeviceInfo deviceInfo) {
        return !TextUtils.isEmpty(deviceInfo.cardKey) && !TextUtils.isEmpty(deviceInfo.mcuMac);
    }

    public static boolean checkCardKey(PushDeviceInfo deviceInfo) {
        return !TextUtils.isEmpty(deviceInfo.cardKey) && !TextUtils.isEmpty(deviceInfo.mcuMac);
    }


    public String getMobileVersion() {
        return "";
    }

}
