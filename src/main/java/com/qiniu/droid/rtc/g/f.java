/*
 * Runnable built only by the static factory a that holds a controller, a raw List and a boolean
 * flag, and on run forwards all three to a_2.access$4800.
 */
package com.qiniu.droid.rtc.g;

import java.util.List;

final class f implements Runnable {
    private final a_2      a;
    private final List b;
    private final boolean               c;

    private f(a_2 controller, List items, boolean flag) {
        this.a = controller;
        this.b = items;
        this.c = flag;
    }

    public static Runnable a(a_2 controller, List items, boolean flag) {
        return new f(controller, items, flag);
    }

    @Override
    public void run() {
        a_2.access$4800(a, b, c);
    }
}
