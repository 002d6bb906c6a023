// Stand-in for the ll1024 blecontroller's IBleListener.
package com.ll1024.blecontroller.lnterface;

import com.ll1024.blecontroller.state.BleState;

public interface IBleListener {
    void onConnectStateChange(BleState bleState);
}
