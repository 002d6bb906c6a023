/*
 * Follows an advert on the key tab from request to report: AdData counts each showing and click,
 * and the next MainActivity uploads the counts and empties the list once the server accepts them.
 * A refused upload keeps the pending reports, and new counts are added after them. Each test
 * starts from Screens.freshRoutes.
 */
package com.smart.community.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.AdData;
import com.smart.community.entity.AdReport;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.MainActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdTest extends BackendTestBase {

    @Before
    public void newProcess() throws Exception {
        Screens.freshRoutes();
    }

    @Test
    public void keyAdIsCountedWhenShownAndClickedAndReportedByTheNextMain() {
        AppDriver app = enterApp();
        app.click(R.id.tab_key);
        app.until(() -> server.last("/api/v2/user/key/ad") != null);
        // The ad request names the current household, 101, as its first parameter.
        assertTrue(server.last("/api/v2/user/key/ad").query.startsWith("houseHoldId=101&"));
        app.until(() -> app.shows("广告"));
        app.click(R.id.key_main);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        // Clicking the ad opens its address in the browser page under the ad's title.
        assertEquals("https://ad.community.example/buy", page.getIntent().getStringExtra("webUrl"));
        assertEquals("社区团购", page.getIntent().getStringExtra("title"));
        page.finish();
        app.until(MainActivity.class);

        // Shown when it came, clicked, and shown again on the return to the key tab.
        AppDriver later = new AppDriver();
        later.start(MainActivity.class);
        later.until(() -> server.last("/api/v2/user/upload/ad/ata") != null);
        assertEquals("[{\"id\":7,\"showTimes\":2,\"clickTimes\":1}]", server.last("/api/v2/user/upload/ad/ata").body);
        // The list empties only after the upload has been answered.
        later.until(() -> AdData.getInstance().getAdReportList().isEmpty());
    }

    @Test
    public void aScanAdStartsTheScannerAndRefusedReportsAreKept() throws Exception {
        // jumpUrl holds the route home_scan, so a click goes through the route table instead of a
        // web page.
        answer("GET_api_v2_user_key_ad", "{\"code\":0,\"ad\":{\"id\":8,\"jumpType\":0,\"jumpUrl\":\"home_scan\"}}");
        // The upload is refused with code 500, so the report added next stays in the list.
        answer("POST_api_v2_user_upload_ad_ata", "{\"code\":500,\"msg\":\"busy\"}");
        // A report waiting from before: id 5, shown 3 times, clicked 0 times.
        AdData.getInstance().addAdReport(new AdReport(5, 3, 0));
        AppDriver app = Screens.onMain(server);
        app.until(() -> server.last("/api/v2/user/upload/ad/ata") != null);
        app.click(R.id.tab_key);
        app.until(() -> server.last("/api/v2/user/key/ad") != null);
        // Gives the ad answer time to be shown before the click.
        app.run(200);
        app.view(R.id.key_main).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The refused report stays first and the new ad, shown once and clicked once, follows it.
        assertEquals("[{\"id\":5,\"showTimes\":3,\"clickTimes\":0},{\"id\":8,\"showTimes\":1,\"clickTimes\":1}]",
                new Gson().toJson(AdData.getInstance().getAdReportList()));
    }
}
