/*
 * Runnable holding a controller and a raw List, built only by factory a, that on run forwards both
 * to o.access$4800.
 */
package com.qiniu.droid.rtc.g;

import java.util.List;

final class s implements Runnable {
    private final o a;
    private final List b;

    private s(o controller, List items) {
        this.a = controller;
        this.b = items;
    }

    public static Runnable a(o controller, List items) {
        return new s(controller, items);
    }

    @Override
    public void run() {
        o.access$4800(a, b);
    }
}
