/*
 * Opens a door over Bluetooth LE by connecting to one GATT device, discovering its services, and
 * writing one characteristic from the main thread. The outcome reaches the BleStateListener as
 * BLE_STATE_SUCCESS or BLE_STATE_FAIL. A Timer races the whole attempt. Each timer task is tagged
 * with the static currentTaskNumber: openDoor adds 10 and releaseBle adds 1, so a timer reports
 * FAIL only if neither has run since it was scheduled. Call setBleStateListener before openDoor to
 * receive results, and call release when done.
 */
package com.smart.community.tools;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.smart.community.app.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class HlBleTools {

    /**
     * Counts failed connection-status callbacks since the last openDoor, which resets it to 0.
     */
    private int retryCnt = 0;
    /**
     * Static, so it is shared by every instance. A newer openDoor or releaseBle on any instance
     * also silences this instance's pending timer. Example: 0, then openDoor makes it 10 and the
     * timer is tagged 10; a later release makes it 11, so that timer stays silent.
     */
    private static int currentTaskNumber = 0;

    private static final int maxRetryCnt = 3; //最大的重试次数
    public static final int BLE_STATE_SUCCESS = 0x01;
    public static final int BLE_STATE_FAIL = 0x02;
    /**
     * Main-looper handler, recreated in each openDoor; it carries the characteristic write off the
     * GATT callback thread.
     */
    private Handler handler;
    private HeliBluetoothGattCallback mGattCallback;
    private BluetoothGatt bluetoothGatt;
    private Timer timer;

    private BluetoothDevice mDevice;
    private Context mContext;
    private BleStateListener bleStateListener;
    /**
     * Values 7, 9 or 10 make the write set a fixed four-byte payload first.
     */
    private int doorDeviceType; // 设备类型

    /**
     * Only stores its arguments; no connection starts until openDoor.
     */
    public HlBleTools(Context context, BluetoothDevice device, int doorDeviceType) {
        this.mDevice = device;
        this.mContext = context;
        this.doorDeviceType = doorDeviceType;
    }


    public void setBleStateListener(BleStateListener listener) {
        this.bleStateListener = listener;
    }

    public void openDoor(int timeoutMs) {
        // 建立连接
        if (this.bluetoothGatt != null) {
            // Releasing the previous connection also bumps the counter by 1, so its timer cannot
            // report.
            releaseBle();
        }
        currentTaskNumber = currentTaskNumber + 10;
        this.retryCnt = 0;
        handler = new Handler(mContext.getMainLooper());
        mGattCallback = new HeliBluetoothGattCallback();
        // autoConnect is false; the callback drives everything from here on.
        bluetoothGatt = mDevice.connectGatt(mContext, false, mGattCallback);
        // 创建超时timer
        timer = new Timer();
        // One-shot timeout after timeoutMs; it reports FAIL only if the counter still equals this
        // task's tag.
        timer.schedule(new BleTimerTask(currentTaskNumber), timeoutMs);
    }

    public void releaseBle() { // 释放蓝牙连接
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Bumped even when no connection exists, so a timer scheduled earlier stays silent.
        currentTaskNumber = currentTaskNumber + 1;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.mGattCallback = null;
        this.handler = null;
    }

    /**
     * Also nulls mDevice and mContext, so openDoor must not be called on this instance afterwards.
     */
    public void release() { // 释放资源
        releaseBle();
        this.mDevice = null;
        this.mContext = null;
        this.bleStateListener = null;
    }

    private void stateChanged(int state) {
        if(bleStateListener != null) {
            bleStateListener.onStateChanged(state);
        }
    }


    class BleTimerTask extends TimerTask {

        private int taskNumber = 0;

        public BleTimerTask(int taskNumber) {
            this.taskNumber = taskNumber;
        }

        @Override
        public void run() {
          // A mismatch means release or a newer openDoor ran after this task was scheduled.
          if(this.taskNumber == HlBleTools.currentTaskNumber) {
                if(bleStateListener != null) {
                    bleStateListener.onStateChanged(BLE_STATE_FAIL);
                }
          }
        }
    }

    public interface BleStateListener {
        void onStateChanged(int bleCode);
    }


    private class HeliBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {//成功
                if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功并发现服务
                    bluetoothGatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//连上然后断开蓝牙
                    if(bleStateListener != null) {
                        bleStateListener.onStateChanged(BLE_STATE_FAIL);
                    }
                }
            } else {// 失败就重连
                retryCnt++;
                // With the > test, failures 1 to 3 each reconnect and failure 4 reports FAIL.
                if (retryCnt > maxRetryCnt) { // 超过最大的重试次数，退出开门流程
                    if(bleStateListener != null) {
                        bleStateListener.onStateChanged(BLE_STATE_FAIL);
                    }
                } else { // 重试次数没达到最大数，继续连接
                    // Reconnects on the same gatt object, so this callback keeps receiving events.
                    gatt.connect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A non-success status reports nothing here; only the timeout timer reports failure
            // then.
            if (status == BluetoothGatt.GATT_SUCCESS) {//BLE服务发现成功
                // 开闸
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattService service = bluetoothGatt.getService(Constants.BLE_SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(Constants.BLE_WRITE_NOTIFY_UUID);
                            // A missing characteristic reports nothing, leaving the timer to
                            // report failure.
                            if (characteristic != null) {
                                // Other device types write whatever value the characteristic
                                // already holds.
                                if (doorDeviceType == 7 || doorDeviceType == 9 || doorDeviceType == 10) {
                                    byte[] bytes = new byte[]{(byte) 0x03, (byte) 0x01, (byte) 0x15, (byte) 0x00};
                                    characteristic.setValue(bytes);
                                }
                                // False means the write was not started, so FAIL is reported at
                                // once; true means the result arrives in onCharacteristicWrite.
                                boolean success = bluetoothGatt.writeCharacteristic(characteristic);
                                if (!success) { // 当特征值写入失败时退出开门失败
                                    if(bleStateListener != null) {
                                        bleStateListener.onStateChanged(BLE_STATE_FAIL);
                                    }
                                }
                            }
                        } else {
                            if(bleStateListener != null) {
                                bleStateListener.onStateChanged(BLE_STATE_FAIL);
                            }
                        }
                    }
                });

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Success is reported only for GATT_SUCCESS, otherwise failure. release() then bumps the
            // task number, so the timeout stays silent.
            stateChanged(status == BluetoothGatt.GATT_SUCCESS ? BLE_STATE_SUCCESS : BLE_STATE_FAIL);
            release();
        }

        /**
         * Notifications are never enabled here; these overrides only call super.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
