/*
 * Tests what the home screen's first shortcut does with each kind of scanned text. A payee link
 * opens the payment screen. Plain links and JSON scan codes open a web page or a route. Other text
 * is refused with a toast. A refused camera permission leads to the app's settings page. scan()
 * taps the shortcut, puts the scanned text on the scanner intent that was started but has not run
 * yet, and runs the app 300 ms. The route map is cleared before each test.
 */
package com.smart.community.home;

import static com.smart.community.home.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.net.res.ScanRes;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.ScanQrPayActivity;
import com.smart.community.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScanTest extends BackendTestBase {
    /**
     * A payee link whose x parameter, BIZ42, becomes the bizUserId extra of the payment screen.
     */
    private static final String PAYEE = "https://api.door.community.example/qr/qR?x=BIZ42";

    @Before
    public void newProcess() throws Exception {
        Screens.freshRoutes();
    }

    @Test
    public void scanningAPayeeCodeSavesItAndOpensThePayment() {
        AppDriver app = enterApp();
        scan(app, PAYEE);
        ScanQrPayActivity pay = app.until(ScanQrPayActivity.class);
        assertEquals("BIZ42", pay.getIntent().getStringExtra("bizUserId"));
        // Each scan is also saved. The body's content is the raw scanned text, and the request
        // carries the user's token.
        assertEquals(PAYEE, new Gson().fromJson(server.last("/api/v2/user/scan/save").body, ScanRes.class).content);
        assertEquals("token-1", server.last("/api/v2/user/scan/save").token);
        app.until(() -> app.shows("付款给楼下超市"));
    }

    @Test
    public void scannedLinksPagesAndRoutesOpenAndOtherTextIsRefused() throws Exception {
        AppDriver app = Screens.onMain(server);
        scan(app, "https://news.example/today");
        assertEquals("https://news.example/today", app.until(H5BrowerActivity.class).getIntent().getStringExtra("webUrl"));
        back(app);

        // scanType 1 opens scanUrl as a page, with the title trimmed of its spaces.
        scan(app, "{\"scanType\":1,\"scanUrl\":\"https://act.example/1\",\"scanTitle\":\" 抽奖 \"}");
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("https://act.example/1", page.getIntent().getStringExtra("webUrl"));
        assertEquals("抽奖", page.getIntent().getStringExtra("title"));
        back(app);

        // scanType 0 treats scanUrl as a route name, here the settings screen.
        scan(app, "{\"scanType\":0,\"scanUrl\":\"mine_setting\",\"scanTitle\":\"设置\"}");
        app.until(SettingActivity.class);
        back(app);

        scan(app, "hello");
        assertEquals("无法识别，请重试", toast());
        // A payee link with no value for x is refused with a different toast, and the app stays on
        // Main.
        scan(app, "https://api.door.community.example/qr/qR?x");
        assertEquals("参数错误", toast());
        assertTrue(app.top() instanceof MainActivity);
        // All five scans are saved, the two refused ones included.
        assertEquals(5, server.requests.stream().filter(r -> r.path.equals("/api/v2/user/scan/save")).count());
    }

    @Test
    public void refusedCameraLeadsToTheAppSettings() throws Exception {
        AppDriver app = Screens.onMain(server);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shortcut(app, 0);
        UtilsTransActivity ask = app.until(UtilsTransActivity.class);
        // The permission answer, denied, is fed to the permission activity by hand.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        app.until(MainActivity.class);
        assertTrue(app.shows("需要相机权限，请前往设置开启"));
        app.click(R.id.alert_button);
        app.run(100);
        // The alert button's intent is taken as the last one recorded in app.outside.
        Intent settings = app.outside.get(app.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    /** The user taps Scan on the home screen and the scanner reads the content. */
    private static void scan(AppDriver app, String content) {
        shortcut(app, 0);
        // peekNextStartedActivity leaves the intent queued, so the extra added here goes with the
        // intent when it is started later.
        shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().putExtra("codedContent", content);
        app.run(300);
    }

    private static void shortcut(AppDriver app, int position) {
        RecyclerView shortcuts = app.view(R.id.header_rv);
        // Position 0 of the header shortcuts is the one scan uses. The row must be bound, or
        // findViewHolderForAdapterPosition returns null.
        shortcuts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void back(AppDriver app) {
        app.top().finish();
        app.until(MainActivity.class);
    }
}
