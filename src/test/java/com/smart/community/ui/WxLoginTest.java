/*
 * Drives WeChat sign-in end to end against the test backend. An AppDriver starts screens, canned
 * server answers are registered under method-and-path keys, and WeChat's reply reaches the app as
 * an intent built from a SendAuth response. The first test covers the toast shown without WeChat,
 * then the 510 path that binds a phone with an SMS code. The second covers a cancelled reply, a
 * 510 without openId, and a known user. Every reply is fed in only after the auth type has been
 * put into SPUtils by hand.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

public class WxLoginTest extends BackendTestBase {
    @Test
    public void wechatLoginBindsAPhoneOnFirstUseThenLogsIn() throws Exception {
        AppDriver app = agreedLogin();
        app.start(LoginActivity.class);
        app.click(R.id.wechat_login);
        // No WeChat app here: the app says so and stays on the login screen.
        assertEquals("用户未安装微信", AgreementTest.toast(app));
        assertTrue(app.top() instanceof LoginActivity);

        // With WeChat installed the app stores the auth type, sends the request and closes the
        // login screen; WeChat then answers through WXEntryActivity.
        app.top().finish();
        // Letting the looper run clears the finished screen, so the reply below starts with
        // nothing on top, as after a real request.
        app.run(100);
        // Set by hand, as the uninstalled path above stopped before storing it.
        SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 1);
        // A 510 that carries an openId makes the app ask for a phone number, and that openId must
        // come back in the bind request below.
        answer("GET_api_v2_user_wechat_login", "{\"code\":510,\"msg\":\"未绑定手机号\",\"openId\":\"open-1\"}");
        answer("POST_api_v2_user_bindmobile", "{\"code\":0,\"msg\":\"ok\",\"mobile\":\"13800138000\",\"token\":\"token-wx\",\"hash\":\"hash-wx\"}");
        app.start(wechatAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        app.until(() -> app.top() instanceof LoginActivity && app.shows("请您绑定手机号码"));
        // The WeChat code must be the first query parameter: "code=wx-code-1&..." split on "&"
        // gives "code=wx-code-1".
        assertEquals("code=wx-code-1", server.last("/api/v2/user/wechat/login").query.split("&")[0]);

        // The same input field takes the phone number first and, once the code prompt shows, the
        // SMS code.
        app.type(R.id.phone, "13800138000");
        app.click(R.id.button_send);
        app.until(() -> app.shows("请输入验证码"));
        assertTrue(server.last("/api/v2/user/authcode").body.contains("\"mobile\":\"13800138000\""));
        app.run(1600);
        app.type(R.id.phone, "123456");
        app.click(R.id.button_send);
        app.until(RoomChangeActivity.class); // MainActivity asks for a room first
        String bind = server.last("/api/v2/user/bindmobile").body;
        // All three values must reach the bind call: the typed code, the typed phone and the
        // openId from the 510 answer.
        assertTrue(bind.contains("\"authCode\":\"123456\"") && bind.contains("\"mobile\":\"13800138000\"") && bind.contains("\"openId\":\"open-1\""));
        assertEquals("token-wx", UserData.getInstance().getLoginInfo().token);
    }

    @Test
    public void cancelledOrUnboundAnswersDoNotLogInAKnownUserDoes() throws Exception {
        AppDriver app = agreedLogin();
        SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 1);
        // The user cancels in WeChat: nothing is asked of the server and no screen opens.
        app.start(wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        app.run(300);
        // A cancelled answer leaves no screen on top and sends no login call, so the entry screen
        // has closed itself.
        assertNull(app.top());
        assertNull(server.last("/api/v2/user/wechat/login"));

        // 510 without an openId (as any code but 0 and 510) is a failed login.
        answer("GET_api_v2_user_wechat_login", "{\"code\":510,\"msg\":\"未绑定手机号\"}");
        app.start(wechatAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-2"));
        // The failure toast comes with the login screen reopened showing the WeChat button, and no
        // login info is stored.
        assertEquals("登录失败", AgreementTest.toast(app));
        assertTrue(app.top() instanceof LoginActivity && app.shows("微信登录"));
        assertNull(UserData.getInstance().getLoginInfo());

        // Tried again (the login screen closes as the request goes to WeChat): a known user is in,
        // under the phone number the server gives.
        app.top().finish();
        app.run(100);
        // Code 0 logs in at once; the stored phone is the server's mobile, since nothing was
        // typed.
        answer("GET_api_v2_user_wechat_login", "{\"code\":0,\"msg\":\"ok\",\"mobile\":\"13900139000\",\"token\":\"token-wx\",\"hash\":\"h\"}");
        app.start(wechatAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-3"));
        app.until(RoomChangeActivity.class);
        assertEquals("13900139000", UserData.getInstance().getLoginInfo().phone);
    }

    /**
     * Marks the agreement dialog as shown and agreed before the driver is built, so every test
     * starts past it.
     */
    private static AppDriver agreedLogin() {
        SPUtils.getInstance().put("SP_KEY_AGREEMENT_DIALOG_SHOW", true);
        SPUtils.getInstance().put("SP_AGREE_STATE", true);
        return new AppDriver();
    }

    /** WeChat's answer to a SendAuth request. */
    private static Intent wechatAnswer(int errCode, String code) {
        // Only errCode, code and state are set; the cancel case passes a null code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo";
        return wechat(resp);
    }
}
