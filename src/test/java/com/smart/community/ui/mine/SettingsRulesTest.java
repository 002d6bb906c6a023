/*
 * Drives two Settings entries against stubbed replies. settings() signs in and opens
 * SettingActivity, and each test swaps the reply between taps to see both outcomes.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PayPwdSetActivity;
import com.smart.community.ui.activity.SettingActivity;

import org.junit.Test;

public class SettingsRulesTest extends BackendTestBase {
    private AppDriver settings() {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(SettingActivity.class);
        return app;
    }

    @Test
    public void paySettingsServerErrorClosesWithItsMessageAndUnsetPasswordOpensTheSetPage() throws Exception {
        answer("GET_mall_user_expand_user", "{\"code\":500,\"msg\":\"busy\"}");
        AppDriver app = settings();
        Steps.tap(app, R.id.pay_verify_mgr_rl);
        // On a server error the screen closes itself, so the top activity is gone or finishing.
        app.until(() -> app.top() == null || app.top().isFinishing());
        assertEquals("服务错误，获取支付设置状态失败，请稍后重试", Steps.toast());

        answer("GET_mall_user_expand_user", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"passwordStatus\":0}}");
        // The closed screen is started again, now with the new reply.
        app.start(SettingActivity.class);
        Steps.tap(app, R.id.pay_verify_mgr_rl);
        // passwordStatus 0 opens the set page with type 0; the default of -1 catches a missing
        // extra.
        assertEquals(0, app.until(PayPwdSetActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void cancellationStateErrorShowsTheServerMessageAnd401ForcesLogin() throws Exception {
        answer("POST_api_v2_user_cancelstate", "{\"code\":3,\"msg\":\"有未完成的订单\"}");
        AppDriver app = settings();
        Steps.tap(app, R.id.cancel_rl);
        app.until(() -> "有未完成的订单".equals(Steps.toast()));
        // The cancellation check is sent with the login token.
        assertTrue(server.last("/api/v2/user/cancelstate").token.equals("token-1"));

        // A 401 on the same call must send the user to login.
        answer("POST_api_v2_user_cancelstate", "{\"code\":401,\"msg\":\"expired\"}");
        Steps.tap(app, R.id.cancel_rl);
        app.until(LoginActivity.class);
    }
}
