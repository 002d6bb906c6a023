// Stand-in for the parkingwang KeyboardInputController: the plate type (7 or 8 characters) and the input listeners.
package com.parkingwang.keyboard;

import com.parkingwang.keyboard.view.InputView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardInputController {
    final List<OnInputChangedListener> listeners = new ArrayList<>();
    InputView inputView;

    /** No debug output exists, so this has no effect. */
    public KeyboardInputController setDebugEnabled(boolean debugEnabled) {
        return this;
    }

    /** Switching plate type is never verified, so this has no effect. */
    public KeyboardInputController setSwitchVerify(boolean verify) {
        return this;
    }

    public KeyboardInputController addOnInputChangedListener(OnInputChangedListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Shows number as a normal (7) or new-energy (8 characters) plate, cut to that length. */
    public void updateNumberLockType(String number, boolean newEnergy) {
        if (inputView != null) inputView.set(number, newEnergy ? 8 : 7);
    }
}
