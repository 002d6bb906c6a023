/*
 * Implements d by keeping a callback and a CountDownLatch; each call to a(packet, track, content)
 * forwards those two with the packet, track and JSON content to aa.access$5000, and this class
 * never counts the latch down itself.
 */
package com.qiniu.droid.rtc.g;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import com.qiniu.droid.rtc.b.t;
import com.qiniu.droid.rtc.f.d;
import com.qiniu.droid.rtc.f.f;

final class ah implements d {
    private final aa.c      a;
    private final CountDownLatch b;

    private ah(aa.c callback, CountDownLatch latch) {
        this.a = callback;
        this.b = latch;
    }

    public static d a(aa.c callback, CountDownLatch latch) {
        return new ah(callback, latch);
    }

    @Override
    public void a(f packet, t track, JSONObject content) {
        aa.access$5000(a, b, packet, track, content);
    }
}
