/*
 * Runnable holding a controller and a raw List, created only through factory a, that on run
 * forwards both to a_2.access$5300.
 */
package com.qiniu.droid.rtc.g;

import java.util.List;

final class h implements Runnable {
    private final a_2      a;
    private final List b;

    private h(a_2 controller, List items) {
        this.a = controller;
        this.b = items;
    }

    public static Runnable a(a_2 controller, List items) {
        return new h(controller, items);
    }

    @Override
    public void run() {
        a_2.access$5300(a, b);
    }
}
