package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smart.community.BackendTestBase;
import com.smart.community.ui.activity.SplashActivity;
import com.smart.community.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class StartTest extends BackendTestBase {
    @Test
    public void firstStartChecksForUpdateThenShowsWelcomePages() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> server.last("/api/v2/user/appupdate/check") != null);
        // the splash stays at least 1.5 s
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
