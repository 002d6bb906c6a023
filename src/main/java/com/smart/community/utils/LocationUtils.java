package com.smart.community.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.smart.community.data.UserData;

/**
 * Locates the device with Baidu's LocationClient. Every fix is kept in UserData (latitude,
 * longitude and time) and then passed to the listener, if one was given.
 */
public class LocationUtils {

    private final LocationClient client;

    private LocationUtils(Context context, final BDAbstractLocationListener listener) {
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                UserData.getInstance().setLatitude(location.getLatitude());
                UserData.getInstance().setLongitude(location.getLongitude());
                UserData.getInstance().setLocationTime(System.currentTimeMillis());
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public static LocationUtils create(Context context) {
        return new LocationUtils(context, null);
    }

    public static LocationUtils create(Context context, BDAbstractLocationListener listener) {
        return new LocationUtils(context, listener);
    }

    /** Asks for a new fix; the client is restarted so that a running one locates again. */
    public void start() {
        client.stop();
        client.start();
    }

    /** Stops the client, so that it no longer reports to the screen that created it. */
    public void stop() {
        client.stop();
    }
}
