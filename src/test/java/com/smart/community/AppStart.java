/*
 * Runs the app from its splash screen against a BackendServer serving stubs/server/data. It lets
 * the app go on in 3 s slices until no new screen has come on top, then prints that screen's
 * description and saves its picture as target/start.png.
 */
package com.smart.community;

import com.smart.community.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.BackendServer;

/**
 * The app's start (not a test): the backend stand-in on a free port with stubs/server/data, then
 * SplashActivity as the device would launch it, followed until a screen waits for the user.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static {
        // Retrofit hands answers to the main thread only on Android's VM, as the device does.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port. Its address is put in community.api.url
        // before any screen starts.
        BackendServer server = new BackendServer(new File("stubs/server/data"), 0);
        System.setProperty("community.api.url", server.url());
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        Object shown;
        // Stops at the first 3 s slice that ends on the same top activity it began with. A screen
        // that changes on every slice keeps the loop going.
        do {
            shown = app.top();
            app.run(3000);
        } while (shown != app.top());
        System.out.println("Screen: " + app.describe());
        File png = new File("target/start.png");
        app.screenshot(png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
