// Stand-in for the ll1024 blecontroller's BleClient; no door device exists. bleConnect reports CS_BLE_CONNECT ING, then FINISH when an enabled adapter
// and a valid address are there (else FAILURE); bleOpenTheDoor reports WS_开门测试 RESPONSE when connected, else FAILURE. Reports come on the main thread.
package com.ll1024.blecontroller.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ll1024.blecontroller.lnterface.IBleListener;
import com.ll1024.blecontroller.state.BleState;
import com.ll1024.blecontroller.state.BleStateCodeOrder;
import com.ll1024.blecontroller.state.BleStateCodeState;

import java.util.Date;

public class BleClient {
    public IBleListener iBleListener;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String connectedMac;

    public BleClient(Context context) {
        this.context = context;
    }

    public void bleConnect(String mac) {
        report(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.ING);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        boolean ok = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(mac);
        connectedMac = ok ? mac : null;
        report(BleStateCodeOrder.CS_BLE_CONNECT, ok ? BleStateCodeState.FINISH : BleStateCodeState.FAILURE);
    }

    /** id, expiry, authorization code and the lock's MCU MAC would go to the lock; here only the connection is checked. */
    public void bleOpenTheDoor(byte[] id, Date expiry, byte[] authorizationCode, String mac) {
        boolean ok = connectedMac != null;
        report(BleStateCodeOrder.WS_开门测试, ok ? BleStateCodeState.RESPONSE : BleStateCodeState.FAILURE);
    }

    /** Disconnects; reports not yet delivered are dropped. */
    public void close(boolean release) {
        connectedMac = null;
        main.removeCallbacksAndMessages(null);
    }

    private void report(BleStateCodeOrder order, BleStateCodeState state) {
        final BleState bleState = new BleState(order, state);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (iBleListener != null) iBleListener.onConnectStateChange(bleState);
            }
        });
    }
}
