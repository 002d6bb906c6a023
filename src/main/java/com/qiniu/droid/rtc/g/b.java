/*
 * Runnable that binds a controller, a JSON message and a sender when built through the static
 * factory a, and on run passes all three unchanged to a_2.access$4700; the private constructor
 * leaves the factory as the only entry point.
 */
package com.qiniu.droid.rtc.g;

import org.json.JSONObject;

import com.qiniu.droid.rtc.f.f;

final class b implements Runnable {
    private final a_2  a;
    private final JSONObject        b;
    private final f      c;

    private b(a_2 controller,
              JSONObject message,
              f sender) {
        this.a = controller;
        this.b = message;
        this.c = sender;
    }

    public static Runnable a(a_2 controller, JSONObject message, f sender) {
        return new b(controller, message, sender);
    }

    @Override
    public void run() {
        a_2.access$4700(a, b, c);
    }
}
