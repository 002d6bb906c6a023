/*
 * Runnable holding a controller and a track, created only through factory a, that on run forwards
 * both to a_2.access$5500.
 */
package com.qiniu.droid.rtc.g;

import com.qiniu.droid.rtc.b.t;

final class j implements Runnable {
    private final a_2      a;
    private final t b;

    private j(a_2 controller, t track) {
        this.a = controller;
        this.b = track;
    }

    public static Runnable a(a_2 controller, t track) {
        return new j(controller, track);
    }

    @Override
    public void run() {
        a_2.access$5500(a, b);
    }
}
