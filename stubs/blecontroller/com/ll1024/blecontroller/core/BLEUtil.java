// Stand-in for the ll1024 blecontroller's BLEUtil (a Kotlin object): initBLE checks that the device has a Bluetooth adapter.
package com.ll1024.blecontroller.core;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public final class BLEUtil {
    public static final BLEUtil INSTANCE = new BLEUtil();

    public enum BLEError {
        初始化成功, 设备不支持蓝牙
    }

    private BLEUtil() {
    }

    public BLEError initBLE(Activity activity) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null ? BLEError.初始化成功 : BLEError.设备不支持蓝牙;
    }
}
