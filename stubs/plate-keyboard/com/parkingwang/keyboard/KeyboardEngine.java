// Stand-in for the parkingwang keyboard engine: only the OK-key switch is kept.
package com.parkingwang.keyboard;

public class KeyboardEngine {
    boolean hideOKKey;

    public void setHideOKKey(boolean hideOKKey) {
        this.hideOKKey = hideOKKey;
    }
}
