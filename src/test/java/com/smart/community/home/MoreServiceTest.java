/*
 * Drives the community tab's more-services page through AppDriver against the test server. One
 * test walks an authorised user through the estate's service list: the entry-list request, a web
 * entry, a settings entry, entries that open their own screens, the link list and the scanner. The
 * other test puts a bare estate in place of the room, checks the intro page and its toast, and
 * then opens only the consumer category. Before each test the JumpManager route map is cleared, so
 * routes are built again for the current application.
 */
package com.smart.community.home;

import static com.smart.community.home.Screens.tap;
import static com.smart.community.home.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.H5ListActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MoreServiceActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.SettingActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreServiceTest extends BackendTestBase {

    @Before
    public void newProcess() throws Exception {
        // Without this, the static route map would still hold the routes an earlier test built.
        Screens.freshRoutes();
    }

    @Test
    public void moreServicesListsTheEstatesEntriesAndOpensThem() {
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        app.click(R.id.more);
        app.until(MoreServiceActivity.class);
        app.until(() -> app.shows("水电缴费"));
        assertTrue(app.shows("便民服务"));
        // The entry list is requested for the entered estate, 11, with category 1. The consumer
        // button in the second test asks for category 2 instead.
        assertEquals("{\"estateId\":11,\"category\":1}", server.last("/api/v2/user/index/appfunconfig").body);
        tap(app, "水电缴费");
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        // A web entry passes its configured link to the browser screen in the webUrl extra.
        assertEquals("https://pay.community.example/bill", page.getIntent().getStringExtra("webUrl"));
        page.finish();
        app.until(MoreServiceActivity.class);
        tap(app, "设置");
        app.until(SettingActivity.class).finish();
        app.until(MoreServiceActivity.class);
        // Entries whose route needs the screen open as they do from the home grid.
        tap(app, "物业缴费");
        app.until(PropertyFeeActivity.class).finish();
        app.until(MoreServiceActivity.class);
        tap(app, "常用链接");
        app.until(H5ListActivity.class);
        // The link-list screen shows both links named in its answer.
        assertTrue(app.shows("水费") && app.shows("电费"));
        app.top().finish();
        app.until(MoreServiceActivity.class);
        // press is used rather than tap: the scanner is only checked as the next intent started,
        // and the app is not run on into it.
        Screens.press(app, "扫一扫");
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAuthorisationOnlyConsumerServicesOpen() throws Exception {
        AppDriver app = Screens.onMain(server);
        Estate estate = new Estate();
        estate.estateId = 13;
        estate.estateName = "绿城";
        // A bare Estate in RoomsData gives the user an estate with no room of theirs in it. The
        // page treats that as unauthorised.
        RoomsData.getInstance().setRoomInfo(estate);
        app.click(R.id.tab_community);
        app.click(R.id.more);
        app.until(FuncIntroActivity.class);
        assertEquals("您暂无授权，如果您是小区的业主或租户，请申请授权", toast());
        app.top().finish();
        app.until(MainActivity.class);
        // The page's buttons ignore a tap that comes within 300 ms of the last one.
        app.run(300);
        app.click(R.id.more_shopping_service);
        app.until(MoreServiceActivity.class);
        app.until(() -> app.shows("消费服务"));
        // The consumer button asks for category 2 of the estate set above, 13.
        assertEquals("{\"estateId\":13,\"category\":2}", server.last("/api/v2/user/index/appfunconfig").body);
    }
}
