package com.smart.community.ui;

import static org.junit.Assert.assertTrue;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.ui.activity.SplashActivity;
import com.smart.community.ui.activity.WelcomeActivity;

import org.junit.Test;

public class StartTest extends BackendTestBase {
    @Test
    public void firstStartChecksForUpdateThenShowsWelcomePages() {
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        app.until(WelcomeActivity.class);
        assertTrue(server.last("/api/v2/user/appupdate/check") != null);
    }
}
