/*
 * Exercises MainActivity after login. It covers push binding, loading the user, tab switching, the
 * key tab's full-screen mode and the double-back exit. It also covers uploading queued ad reports
 * and offline door logs at start, the overdue fee prompt, and dropping a room the server no longer
 * lists. onMain starts MainActivity directly with a stored login and last room, room reads the
 * first valid room from the rooms fixture, and db opens the app's xUtils database by the name and
 * version in Constants.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.app.Constants;
import com.smart.community.data.AdData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.AdReport;
import com.smart.community.net.entity.OpenDoorLog;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.RoomChangeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

public class MainShellTest extends BackendTestBase {
    @Test
    public void mainBindsPushLoadsTheUserAndSwitchesTabs() throws Exception {
        AppDriver app = enterApp();
        // The push service's account is bound to the login token.
        assertEquals("token-1", pushAccount());
        assertEquals("token-1", server.last("/mall/user/expand/user").token);
        // Once the room is known, the fee parameters for household 101 are fetched.
        app.until(() -> server.last("/api/v2/user/propertyFeeBill/estateParam/101") != null);

        ViewPager pager = app.view(R.id.pager);
        int[] tabs = {R.id.tab_home, R.id.tab_life, R.id.tab_key, R.id.tab_community, R.id.tab_me};
        // Visits the tabs in the order 1, 3, 4, 0 so each click leaves a different tab. Each
        // chosen tab's title must switch to colorPrimary and the pager must follow.
        for (int i : new int[]{1, 3, 4, 0}) {
            app.click(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            TextView title = app.view(tabs[i]).findViewById(R.id.tab_title);
            assertEquals(app.top().getResources().getColor(R.color.colorPrimary), title.getCurrentTextColor());
        }
        // The room has door devices: the key tab takes the whole screen, back returns to home.
        app.click(R.id.tab_key);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, app.view(R.id.tab_view).getVisibility());
        app.top().onBackPressed();
        app.run(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, app.view(R.id.tab_view).getVisibility());
        // Two quick backs leave the app.
        app.top().onBackPressed();
        // The first back only arms the exit, and a second back finishes the activity.
        assertTrue(!app.top().isFinishing());
        app.top().onBackPressed();
        assertTrue(app.top().isFinishing());
    }

    @Test
    public void queuedAdReportsAndOfflineDoorOpensAreSentOnStart() throws Exception {
        // The constructor arguments 7, 3 and 1 must appear in the upload body as id 7, showTimes 3
        // and clickTimes 1.
        AdData.getInstance().addAdReport(new AdReport(7, 3, 1));
        OpenDoorLog log = new OpenDoorLog();
        log.setUuid("log-1");
        log.setDeviceUuid("dev-1");
        log.setHouseHoldId(101L);
        log.setOpenDoorDate(new Date(1700000000000L));
        log.setOpenType(1);
        log.setStatus(1);
        db().save(log);
        // Both uploads are refused with non-zero codes, so the queued reports and logs must be
        // kept.
        answer("POST_api_v2_user_upload_ad_ata", "{\"code\":500,\"msg\":\"稍后再试\"}");
        answer("POST_api_v2_user_doorguard_open_log_upload", "{\"code\":4,\"msg\":\"稍后再试\"}");

        AppDriver app = onMain(room());
        app.until(() -> server.last("/api/v2/user/doorguard/open/log/upload") != null && server.last("/api/v2/user/upload/ad/ata") != null);
        // Gives the refusals 300 ms to be handled before the queues are checked.
        app.run(300);
        String ads = server.last("/api/v2/user/upload/ad/ata").body;
        assertTrue(ads, ads.contains("\"id\":7") && ads.contains("\"showTimes\":3") && ads.contains("\"clickTimes\":1"));
        String logs = server.last("/api/v2/user/doorguard/open/log/upload").body;
        assertTrue(logs, logs.contains("\"uuid\":\"log-1\"") && logs.contains("\"deviceUuid\":\"dev-1\""));
        // The refused ad reports and door logs stay queued.
        assertEquals(1, AdData.getInstance().getAdReportList().size());
        assertEquals(1, db().findAll(OpenDoorLog.class).size());

        // At a later start the server accepts the door logs: they are gone.
        answer("POST_api_v2_user_doorguard_open_log_upload", "{\"code\":0,\"msg\":\"ok\",\"data\":\"1\"}");
        app.top().finish();
        app.run(100);
        // Clears the request log so that last only sees requests from the second start.
        server.requests.clear();
        app.start(MainActivity.class);
        app.until(() -> server.last("/api/v2/user/doorguard/open/log/upload") != null);
        app.run(300);
        assertTrue(db().findAll(OpenDoorLog.class).isEmpty());
    }

    @Test
    public void overdueFeesPromptToPay() throws Exception {
        // Copies the fee fixture and sets both overdue and unpaid to 1. The replace changes
        // nothing unless the fixture holds exactly that text without spaces.
        String params = new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_propertyFeeBill_estateParam_101.json")), "UTF-8");
        answer("GET_api_v2_user_propertyFeeBill_estateParam_101", params.replace("\"overdueStatus\":0,\"unpaidStatus\":0", "\"overdueStatus\":1,\"unpaidStatus\":1"));
        AppDriver app = onMain(room());
        app.until(() -> app.shows("存在逾期的物业费账单，是否前往缴费"));
        app.click(R.id.confirm_tv);
        app.until(PropertyFeeActivity.class);
    }

    @Test
    public void aRoomNoLongerListedIsDroppedAndTheChooserOpens() throws Exception {
        RoomDetail gone = room();
        // Household 999 is not in the rooms list, so the stored room is cleared, the room chooser
        // opens and no fee request is made for it.
        gone.houseHoldId = 999;
        AppDriver app = onMain(gone);
        app.until(RoomChangeActivity.class);
        assertNull(RoomsData.getInstance().getRoomInfo());
        assertNull(server.last("/api/v2/user/propertyFeeBill/estateParam/999"));
    }

    private static RoomDetail room() throws Exception {
        RoomsRes rooms = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_rooms.json")), "UTF-8"), RoomsRes.class);
        return rooms.validList.get(0);
    }

    /** A later start: MainActivity as a logged-in user whose last room was this one. */
    private static AppDriver onMain(RoomDetail lastRoom) {
        // Stores a login for this phone and token so the app starts already logged in.
        login("13800138000", "token-1");
        RoomsData.getInstance().setRoomInfo(lastRoom);
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return app;
    }

    private static DbManager db() throws Exception {
        // Uses the app's own database name and version, so the test reads and writes the same
        // table as the app.
        return x.getDb(new DbManager.DaoConfig().setDbName(Constants.DB_NAME).setDbVersion(Constants.DB_LEVEL));
    }

    private static Object pushAccount() throws Exception {
        Object service = PushServiceFactory.getCloudPushService();
        // Reads the private field account by reflection, so this works only while the push service
        // class keeps a field of that name.
        Field f = service.getClass().getDeclaredField("account");
        f.setAccessible(true);
        return f.get(service);
    }
}
