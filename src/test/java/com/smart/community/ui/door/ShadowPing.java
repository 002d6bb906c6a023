/*
 * Robolectric shadow of the NetworkUtils ping: each call logs the host and returns the flag the
 * test set, so no real network is touched.
 */
package com.smart.community.ui.door;

import com.blankj.utilcode.util.NetworkUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Answers the app's ping of the door host without leaving this machine: reachable or not, as the test says. */
@Implements(NetworkUtils.class)
public class ShadowPing {
    public static boolean reachable;
    /**
     * Every host pinged, in call order.
     */
    public static final List<String> hosts = new ArrayList<>();

    @Implementation
    public static boolean isAvailableByPing(String host) {
        hosts.add(host);
        return reachable;
    }
}
