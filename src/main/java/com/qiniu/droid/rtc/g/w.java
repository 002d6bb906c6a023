/*
 * Implements c by capturing a string key, a callback and a CountDownLatch; each a(packet, content)
 * call forwards those three plus the packet and JSON content to o.access$5500. Field a, not b,
 * holds the key.
 */
package com.qiniu.droid.rtc.g;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import com.qiniu.droid.rtc.f.c;
import com.qiniu.droid.rtc.f.f;

final class w implements c {
    private final aa.c b;
    private final CountDownLatch c;
    private final String a;

    private w(String key, aa.c callback, CountDownLatch latch) {
        this.a = key;
        this.b = callback;
        this.c = latch;
    }

    public static c a(String key, aa.c callback, CountDownLatch latch) {
        return new w(key, callback, latch);
    }

    @Override
    public void a(f packet, JSONObject content) {
        o.access$5500(a, b, c, packet, content);
    }
}
