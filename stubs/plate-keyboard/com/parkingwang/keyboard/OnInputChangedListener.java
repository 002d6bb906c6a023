// Stand-in for the parkingwang keyboard's OnInputChangedListener: the plate number after each key, and on the OK key.
package com.parkingwang.keyboard;

public interface OnInputChangedListener {
    void onChanged(String number, boolean isCompleted);

    void onCompleted(String number, boolean isAutoCompleted);
}
