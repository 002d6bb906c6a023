// Stand-in for the ll1024 blecontroller's BleState: an operation and its state, as reported to IBleListener.
package com.ll1024.blecontroller.state;

public class BleState {
    public final BleStateCodeOrder order;
    public final BleStateCodeState state;

    public BleState(BleStateCodeOrder order, BleStateCodeState state) {
        this.order = order;
        this.state = state;
    }
}
