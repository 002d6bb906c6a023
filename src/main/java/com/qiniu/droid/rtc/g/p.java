/*
 * Runnable that binds a controller, a JSON message and a sender through the static factory a, its
 * only entry point, and on run passes all three unchanged to o.access$4700.
 */
package com.qiniu.droid.rtc.g;

import org.json.JSONObject;

import com.qiniu.droid.rtc.f.f;

final class p implements Runnable {
    private final o a;
    private final JSONObject b;
    private final f c;

    private p(o controller,
              JSONObject message,
              f sender) {
        this.a = controller;
        this.b = message;
        this.c = sender;
    }

    public static Runnable a(o controller, JSONObject message, f sender) {
        return new p(controller, message, sender);
    }

    @Override
    public void run() {
        o.access$4700(a, b, c);
    }
}
