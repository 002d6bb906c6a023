/*
 * Drives the app's web screens: H5ListActivity shows links from its JSON extra and opens the
 * chosen one in H5BrowerActivity, and the browser hands the page the login token and decides which
 * links leave the WebView. Call and payment links go out as ACTION_VIEW intents, mall links load
 * inside with the current page as Referer, and other links are left to the WebView.
 */
package com.smart.community.home;

import static com.smart.community.home.Screens.tap;
import static com.smart.community.home.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.H5ListActivity;
import com.smart.community.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class H5Test extends BackendTestBase {

    @Before
    public void newProcess() throws Exception {
        Screens.freshRoutes();
    }

    @Test
    public void linkListOpensTheChosenPage() {
        AppDriver app = enterApp();
        app.until(() -> app.shows("常用链接"));
        tap(app, "常用链接");
        app.until(H5ListActivity.class);
        assertTrue(app.shows("水费"));
        tap(app, "电费");
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        // The page loads the address of the chosen link and shows its name as the title.
        assertEquals("https://pay.community.example/power", shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl());
        assertTrue(app.shows("电费"));
    }

    @Test
    public void aLinkListThatCannotBeReadIsRefused() {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        // The extra is not valid JSON, so the list cannot be built.
        app.start(new Intent(RuntimeEnvironment.getApplication(), H5ListActivity.class).putExtra("key_jump_extra", "{broken"));
        app.run(100);
        assertEquals("参数错误", toast());
        // After the refusal the screen is finishing or already gone.
        assertTrue(app.top() == null || app.top().isFinishing());
    }

    @Test
    public void webPageGetsTheTokenAndHandsCallsPaymentsAndMallLinksOn() {
        AppDriver app = enterApp();
        app.until(() -> app.shows("社区活动"));
        tap(app, "社区活动");
        app.until(H5BrowerActivity.class);
        assertTrue(app.shows("社区活动"));
        WebView web = app.view(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://app-web.community.example/act", shadow.getLastLoadedUrl());
        // The token reaches the page only when loading hits 100, through a javascript: URL calling
        // getToken.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("javascript:getToken('token-1')", shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // Returning true keeps the WebView from loading the tel: link; the app starts a viewing
        // intent for it instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
        app.run(100);
        assertEquals(Intent.ACTION_VIEW, app.outside.get(app.outside.size() - 1).getAction());
        assertEquals("tel:4008001234", app.outside.get(app.outside.size() - 1).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        app.run(100);
        assertEquals("weixin://wap/pay?prepayid=wx1", app.outside.get(app.outside.size() - 1).getDataString());
        // Sets the page the mall link is followed from, which becomes its Referer.
        web.loadUrl("https://app-web.community.example/act/list");
        assertTrue(client.shouldOverrideUrlLoading(web, "http://partner.mall.example/mall/item/9"));
        assertEquals("http://partner.mall.example/mall/item/9", shadow.getLastLoadedUrl());
        assertEquals("https://app-web.community.example/act/list", shadow.getLastAdditionalHttpHeaders().get("Referer"));
        // false leaves an ordinary https link to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://news.example/today"));
    }
}
