/*
 * Implements c by capturing a string key, a callback and a CountDownLatch; each call to a(packet,
 * content) forwards those three plus the packet and JSON content to the static a_2.access$5600.
 * The field letters do not follow constructor order: field a holds the key.
 */
package com.qiniu.droid.rtc.g;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import com.qiniu.droid.rtc.f.c;
import com.qiniu.droid.rtc.f.f;

final class k implements c {
    private final aa.c  b;
    private final CountDownLatch    c;
    private final String            a;

    private k(String key,
              aa.c callback,
              CountDownLatch latch) {
        this.a = key;
        this.b = callback;
        this.c = latch;
    }

    public static c a(String key,
                      aa.c callback,
                      CountDownLatch latch) {
        return new k(key, callback, latch);
    }

    @Override
    public void a(f packet, JSONObject content) {
        a_2.access$5600(a, b, c, packet, content);
    }
}
