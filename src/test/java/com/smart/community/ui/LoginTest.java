/*
 * Checks phone-and-code login against the test backend. enterApp runs the whole login, while the
 * other tests start LoginActivity directly through loginScreen with the agreement flags already
 * set. codeRequests counts every auth code request in server.requests rather than reading only the
 * last one, so a test can wait for a new request and check the resend path.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends BackendTestBase {
    @Test
    public void phoneAndCodeLoginKeepsTheTokenAndOpensMain() {
        AppDriver app = enterApp();
        // enterApp requests a code for the number and then logs in with the code sent in the
        // password field.
        assertTrue(server.last("/api/v2/user/authcode").body.contains("\"mobile\":\"13800138000\""));
        assertTrue(server.last("/api/v2/user/login").body.contains("\"password\":\"123456\""));
        assertEquals("token-1", UserData.getInstance().getLoginInfo().token);
        assertEquals("token-1", server.last("/api/v2/user/info").token);
        // Householder id 101 comes from the rooms fixture and is loaded after login.
        assertEquals(Integer.valueOf(101), RoomsData.getInstance().getRoomInfo().getHouseHolderId());
    }

    @Test
    public void shortPhoneAndEmptyCodeAreRefusedAndTheCodeCanBeResentAfterTheCountdown() {
        AppDriver app = loginScreen();
        // Ten digits is one short, so the app refuses the number locally and no request is sent.
        app.type(R.id.phone, "1380013800");
        app.click(R.id.button_send);
        assertEquals("请输入11位手机号码", AgreementTest.toast(app));
        assertNull(server.last("/api/v2/user/authcode"));

        app.run(1600);
        requestCode(app);
        assertTrue(app.shows("验证码已发送至 13800138000"));
        assertTrue(app.shows("s后可重新发送"));
        app.run(1600);
        // Pressing the button with no code typed must not send a login request.
        app.click(R.id.button_send);
        app.run(300);
        assertNull(server.last("/api/v2/user/login"));

        // Idles the main looper for 61 seconds, past the resend countdown, so the resend link can
        // be used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.click(R.id.resend_verify_tv);
        app.until(() -> codeRequests() == 2);
        // Once the code has been resent, the link is hidden again.
        assertEquals(View.GONE, app.view(R.id.resend_verify_tv).getVisibility());
    }

    @Test
    public void refusedAnswersShowTheirMessageAndKeepTheUserOut() throws Exception {
        AppDriver app = loginScreen();
        // A non-zero code makes the app show its own retry toast instead of the server message,
        // and the button keeps its original text.
        answer("POST_api_v2_user_authcode", "{\"code\":1,\"msg\":\"发送太频繁\"}");
        app.type(R.id.phone, "13800138000");
        app.click(R.id.button_send);
        app.until(() -> codeRequests() == 1);
        assertEquals("请稍后重试", AgreementTest.toast(app));
        assertTrue(app.shows("发送验证码"));

        answer("POST_api_v2_user_authcode", "{\"code\":0,\"msg\":\"ok\"}");
        answer("POST_api_v2_user_login", "{\"code\":1002,\"msg\":\"验证码错误\"}");
        app.run(1600);
        requestCode(app);
        app.run(1600);
        // The reset ensures the toast checked below comes from the login refusal.
        ShadowToast.reset();
        // At the code step the same phone field takes the code.
        app.type(R.id.phone, "654321");
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/login") != null);
        // A refused login shows the server's message, leaves the user on LoginActivity and stores
        // no login info.
        assertEquals("验证码错误", AgreementTest.toast(app));
        assertTrue(app.top() instanceof LoginActivity);
        assertNull(UserData.getInstance().getLoginInfo());
    }

    /** The login screen after the agreement was accepted and its box ticked on an earlier start. */
    private static AppDriver loginScreen() {
        SPUtils.getInstance().put("SP_KEY_AGREEMENT_DIALOG_SHOW", true);
        SPUtils.getInstance().put("SP_AGREE_STATE", true);
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class);
        return app;
    }

    private void requestCode(AppDriver app) {
        // Counts before typing, so the wait is for a new request even when earlier ones exist.
        int before = codeRequests();
        app.type(R.id.phone, "13800138000");
        app.click(R.id.button_send);
        // Also waits for the code prompt, so the caller's next input goes into the code step.
        app.until(() -> codeRequests() > before && app.shows("请输入验证码"));
    }

    private int codeRequests() {
        // Matching the end of the path makes the count independent of any path prefix.
        return (int) server.requests.stream().filter(r -> r.path.endsWith("/api/v2/user/authcode")).count();
    }
}
