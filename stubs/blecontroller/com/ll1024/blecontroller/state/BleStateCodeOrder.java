// Stand-in for the ll1024 blecontroller's BleStateCodeOrder: which operation a BleState is about.
package com.ll1024.blecontroller.state;

public enum BleStateCodeOrder {
    CS_BLE_CONNECT, WS_开门测试
}
