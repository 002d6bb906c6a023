/*
 * Runnable holding a controller and a raw List, built only by factory a, that on run forwards both
 * to o.access$5400.
 */
package com.qiniu.droid.rtc.g;

import java.util.List;

final class v implements Runnable {
    private final o a;
    private final List b;

    private v(o controller, List items) {
        this.a = controller;
        this.b = items;
    }

    public static Runnable a(o controller, List items) {
        return new v(controller, items);
    }

    @Override
    public void run() {
        o.access$5400(a, b);
    }
}
