/*
 * Runnable that captures a manager and a track through the static factory a, the only way to build
 * it, and on run passes both unchanged to aa.access$4900.
 */
package com.qiniu.droid.rtc.g;

import com.qiniu.droid.rtc.b.t;

final class ae implements Runnable {
    private final aa      a;
    private final t            b;

    private ae(aa manager, t track) {
        this.a = manager;
        this.b = track;
    }

    public static Runnable a(aa manager, t track) {
        return new ae(manager, track);
    }

    @Override
    public void run() {
        aa.access$4900(a, b);
    }
}
