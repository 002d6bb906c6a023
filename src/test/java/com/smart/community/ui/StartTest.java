/*
 * Follows SplashActivity through the update check. On the first start it goes to the welcome pages
 * and stores first_start as false. Later starts, set up by later, show an update dialog when the
 * answer carries a download address, and updateType 1 makes that update forced. update builds this
 * answer with the apk hosted on the test server, so the download itself shows up as a request.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.tools.SPTools;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.SplashActivity;
import com.smart.community.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends BackendTestBase {
    @Test
    public void firstStartChecksForUpdateThenShowsWelcomePages() {
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        app.until(WelcomeActivity.class);
        assertTrue(server.last("/api/v2/user/appupdate/check") != null);
        assertTrue(app.view(R.id.tv_guide_skip).isShown());
        // The guide pager is the first child of banner_guide_content; it has three pages, and the
        // enter button is on the last one.
        ViewPager pages = (ViewPager) ((ViewGroup) app.view(R.id.banner_guide_content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        app.click(R.id.btn_guide_enter);
        app.until(LoginActivity.class);
        // The default is true, so reading false proves the flag was saved.
        assertFalse(SPTools.getValueBool("first_start", true));
    }

    @Test
    public void newerVersionAsksAndCancellingGoesOnToLogin() throws Exception {
        update(0);
        AppDriver app = later();
        app.until(() -> app.shows("是否升级到2.5.0版本？"));
        assertTrue(app.shows("新版本大小：12M"));
        // Cancelling lets the start go on; with no stored login, that leads to LoginActivity.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.until(LoginActivity.class);
    }

    @Test
    public void forcedUpdateCannotBeSkippedAndDownloadsTheApk() throws Exception {
        update(1);
        AppDriver app = later();
        app.until(() -> app.shows("是否升级到2.5.0版本？"));
        // A forced update hides the cancel button, and back does not close the dialog, so after 2
        // s the app is still on SplashActivity.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog().onBackPressed();
        app.run(2000);
        assertTrue(dialog().isShowing());
        assertTrue(app.top() instanceof SplashActivity);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting downloads the apk from the test server and hands it out in an intent with the
        // package archive MIME type.
        app.until(() -> !app.outside.isEmpty());
        assertTrue(server.last("/app-2.5.0.apk") != null);
        Intent install = app.outside.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void laterStartWithoutUsableUpdateOpensMainWhenLoggedIn() throws Exception {
        // A higher version without a download address is no update.
        answer("GET_api_v2_user_appupdate_check", "{\"code\":0,\"msg\":\"ok\",\"appUpdate\":{\"versionCode\":51,\"versionName\":\"2.5.0\",\"updateUrl\":\"\",\"updateType\":1}}");
        // With a login stored and no usable update, the start goes straight to MainActivity
        // without an AlertDialog.
        login("13800138000", "token-1");
        AppDriver app = later();
        app.until(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private void update(int type) throws Exception {
        // type becomes updateType: 0 gives a cancellable dialog and 1 a forced one.
        answer("GET_api_v2_user_appupdate_check", "{\"code\":0,\"msg\":\"ok\",\"appUpdate\":{\"versionCode\":51,\"versionName\":\"2.5.0\",\"updateUrl\":\""
                + server.url() + "/app-2.5.0.apk\",\"updateSize\":\"12M\",\"updateContent\":\"修复问题\",\"updateType\":" + type + "}}");
    }

    private static AppDriver later() {
        // Marks the first start as done, so the splash screen skips the welcome pages.
        SPTools.saveValueBool("first_start", false);
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        return app;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
