/*
 * Drives the settings screen end to end against the test backend: a version check, a round trip to
 * the pay-password screen, applying for and then revoking account cancellation, and logout. Each
 * step waits on a screen, a toast or a recorded request before asserting. The two cancellation
 * steps depend on the canned cancelstate answer being swapped between the tap that applies and the
 * tap that revokes, which is what changes the dialog the same row opens.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PayPwdMgrActivity;
import com.smart.community.ui.activity.SettingActivity;

import org.junit.Test;

/** Update check, pay settings, account cancellation apply and revoke, logout. */
public class SettingsTest extends BackendTestBase {
    @Test
    public void settingsCheckUpdatePaySettingsCancellationAndLogout() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.setting);
        app.until(SettingActivity.class);

        // Request count taken before the tap, so the assertion below proves the check made a new
        // request rather than finding one left from app start.
        int checks = server.requests.size();
        Steps.tap(app, R.id.check_version);
        app.until(() -> "当前已是最新版本".equals(Steps.toast()));
        assertTrue(server.requests.size() > checks && server.last("/api/v2/user/appupdate/check") != null);

        Steps.tap(app, R.id.pay_verify_mgr_rl);
        app.until(PayPwdMgrActivity.class).finish();
        app.until(SettingActivity.class);

        // A cancel state of 0 makes the row offer cancellation, and confirming it sends optState
        // 1.
        answer("POST_api_v2_user_cancelstate", "{\"code\":0,\"msg\":\"ok\",\"data\":0}");
        Steps.tap(app, R.id.cancel_rl);
        app.until(() -> app.shows("注销用户"));
        app.click(R.id.confirm_tv);
        app.until(() -> server.last("/api/v2/user/cancelopt") != null);
        assertTrue(server.last("/api/v2/user/cancelopt").body, server.last("/api/v2/user/cancelopt").body.contains("\"optState\":1"));
        app.until(() -> app.shows("操作成功"));

        // With state 1 the same row offers revoking instead; the second of time lets the first
        // dialog and its toast pass before the next tap.
        answer("POST_api_v2_user_cancelstate", "{\"code\":0,\"msg\":\"ok\",\"data\":1}");
        app.run(1000);
        Steps.tap(app, R.id.cancel_rl);
        app.until(() -> app.shows("撤销注销申请"));
        app.click(R.id.confirm_tv);
        // Waits for a second cancelopt request, since last() alone would still find the first one.
        app.until(() -> server.requests.stream().filter(r -> r.path.endsWith("/cancelopt")).count() == 2);
        assertTrue(server.last("/api/v2/user/cancelopt").body.contains("\"optState\":0"));

        // The header's right button logs out, and both the login info and the current room must be
        // cleared by it.
        app.click(R.id.header_right_rl);
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());
        assertEquals(null, com.smart.community.data.RoomsData.getInstance().getRoomInfo());
    }
}
