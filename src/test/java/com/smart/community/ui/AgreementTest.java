/*
 * Drives the app from the splash screen to login through AppDriver, against the test server from
 * BackendTestBase. It checks that the agreement dialog's links open the right pages and that
 * consent is stored under SP_KEY_AGREEMENT_DIALOG_SHOW. It also checks that the agreement checkbox
 * must be ticked before an auth-code request or WeChat login goes ahead. Preferences persist
 * across toLogin calls within a test, and the second test depends on that.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.tools.SPTools;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AgreementTest extends BackendTestBase {
    @Test
    public void agreementLinksOpenThePagesAndTheBoxGatesBothLogins() {
        AppDriver app = toLogin();
        assertTrue(app.shows("请充分阅读并理解我们的《服务协议》和《隐私协议》"));
        // Index 1 is the privacy link, so the page opened must carry the privacy URL.
        link(app, 1);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("https://community.example/service/privacy/index.html", page.getIntent().getStringExtra("webUrl"));
        // Finishing the page returns to login, where the agreement dialog is still open.
        page.finish();
        app.until(LoginActivity.class);
        // Confirming in the dialog is what stores the consent flag checked next.
        app.click(R.id.confirm_tv);
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_AGREEMENT_DIALOG_SHOW", false));

        app.type(R.id.phone, "13800138000");
        app.click(R.id.button_send);
        // With the checkbox unticked, sending a code is refused with a toast instead of a request.
        assertEquals("请阅读并勾选页面协议", toast(app));
        // The toast is cleared so the WeChat check cannot pass on the earlier toast.
        ShadowToast.reset();
        app.click(R.id.wechat_login);
        assertEquals("请阅读并勾选页面协议", toast(app));
        // Time is given for any stray request to reach the server before asserting that none
        // arrived.
        app.run(300);
        assertNull(server.last("/api/v2/user/authcode"));

        app.click(R.id.agree_cb);
        app.click(R.id.button_send);
        // Once the box is ticked, the same tap must reach the server; until waits for it.
        app.until(() -> server.last("/api/v2/user/authcode") != null);
        // The login page's own service link opens the service agreement, a different URL from the
        // dialog's privacy page.
        app.click(R.id.service_link);
        assertEquals("https://community.example/app_user_services.html",
                app.until(H5BrowerActivity.class).getIntent().getStringExtra("webUrl"));
    }

    @Test
    public void refusingTwiceExitsAndAgreeingOnceIsKept() {
        AppDriver app = toLogin();
        app.click(R.id.cancel_tv);
        assertTrue(app.shows("退出应用"));
        app.run(400); // xUtils drops a second tap within 300 ms
        app.click(R.id.cancel_tv);
        app.run(100);
        // The second refusal exits the app, leaving no top activity or one that is finishing, and
        // consent stays unstored.
        assertTrue(app.top() == null || app.top().isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("SP_KEY_AGREEMENT_DIALOG_SHOW", false));

        // Next start: refused once, then agreed in the second dialog; the start after that asks no more.
        app = toLogin();
        app.click(R.id.cancel_tv);
        app.run(400);
        app.click(R.id.confirm_tv);
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_AGREEMENT_DIALOG_SHOW", false));
        // The dialog record is cleared so that a null below means the next start showed no
        // agreement dialog.
        ShadowDialog.reset();
        app = toLogin();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static AppDriver toLogin() {
        // The app is marked as not on its first start before launch, so the splash screen leads to
        // login, which the helper then waits for.
        SPTools.saveValueBool("first_start", false);
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        app.until(LoginActivity.class);
        return app;
    }

    /** Taps the n-th link (0 service, 1 privacy) in the agreement text. */
    private static void link(AppDriver app, int n) {
        TextView text = app.view(R.id.content_tv);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        spans[n].onClick(text);
    }

    /** The text of the app's toast, once it shows. */
    static String toast(AppDriver app) {
        // The toast uses a custom view, so its text is read from that view's content_tv rather
        // than from a plain toast message.
        app.until(() -> ShadowToast.getLatestToast() != null);
        TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv);
        return content.getText().toString();
    }
}
