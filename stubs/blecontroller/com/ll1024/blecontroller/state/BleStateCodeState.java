// Stand-in for the ll1024 blecontroller's BleStateCodeState: how far that operation got.
package com.ll1024.blecontroller.state;

public enum BleStateCodeState {
    ING, FINISH, CANCEL, FAILURE, RESPONSE
}
