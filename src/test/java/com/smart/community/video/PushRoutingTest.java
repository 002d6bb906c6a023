package com.smart.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.ui.activity.DeviceVideoActivity;
import com.smart.community.ui.activity.DeviceVideoPushActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.DoorGuardVideoActivity;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.ParkCardActivity;
import com.smart.community.ui.activity.PopupPushActivity;
import com.smart.community.ui.activity.PropertyDevicePushVideoActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushRoutingTest extends BaseVideoTest {
    private static final String DOOR_CALL = "{\"clientQiniuToken\":\"qn-call-1\",\"guid\":\"call-1\",\"mac\":\"AA:BB\",\"roomNumber\":\"101\","
            + "\"deviceName\":\"西门\",\"estateName\":\"幸福小区\",\"mcuMac\":\"A1B2C3D4E5F6\",\"cardKey\":\"00112233445566778899AABBCCDDEEFF\",\"keyExpireMinute\":\"5\"}";

    @Test
    public void tappedNoticesOpenTheMessagesOrTheBillTheyAreAbout() {
        AppDriver app = enterApp();
        push(app, "opened", "社区通知", "{}", null);
        app.until(MessageActivity.class);
        app.until(() -> app.shows("周六停水"));
        tapPopup(app, "物业费账单", "{\"extraType\":\"1\",\"houseHoldId\":\"102\"}");
        app.until(PropertyFeeActivity.class);
        app.until(() -> app.shows("小区房号：幸福小区2栋202"));
        assertEquals("{\"houseHoldId\":102}", server.last("/api/v2/user/propertyFeeBill/unpaidPropertyFeeBillSummary").body);
    }

    @Test
    public void vendorPopupRoutesEachKindOfNotice() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        tapPopup(app, "停车月卡到期", "{\"extraType\":\"2\",\"houseHoldId\":\"102\"}");
        app.until(ParkCardActivity.class);
        app.until(() -> server.last("/api/v2/user/parkCard/list") != null);
        assertEquals("{\"houseHoldId\":102}", server.last("/api/v2/user/parkCard/list").body);
        tapPopup(app, "物业费账单", "{\"extraType\":\"1\"}");
        app.until(MessageActivity.class);
        tapPopup(app, "通话已挂断", "{\"guid\":\"call-1\"}");
        app.until(MessageActivity.class);
        tapPopup(app, "请求开门", DOOR_CALL);
        app.until(DeviceVideoPushActivity.class);
        assertTrue(app.shows("西门"));
        app.run(500);
        app.click(R.id.view_hangup);
        app.until(MessageActivity.class);
        tapPopup(app, "物业机请求与APP视频", "{\"estateName\":\"幸福小区\",\"guid\":\"pd-1\",\"timestamp\":\"" + System.currentTimeMillis()
                + "\",\"clientQiniuToken\":\"qn-pd-1\"}");
        app.until(PropertyDevicePushVideoActivity.class);
        assertTrue(app.shows("- 幸福小区 -"));
    }

    @Test
    public void notificationTapsWithoutActionAndOpenedDoorCalls() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        push(app, "clickedWithNoAction", "请求开门", DOOR_CALL, null);
        push(app, "opened", "通话已挂断", "{}", null);
        app.run(300);
        assertTrue(app.top() instanceof DoorAccessActivity);
        push(app, "clickedWithNoAction", "物业费账单", "{}", null);
        app.until(MessageActivity.class);
        push(app, "opened", "请求开门", DOOR_CALL, null);
        DeviceVideoPushActivity call = app.until(DeviceVideoPushActivity.class);
        PushDeviceInfo info = call.getIntent().getParcelableExtra("key_push_deviceinfo");
        assertEquals("00112233445566778899AABBCCDDEEFF", info.cardKey);
        assertEquals(5, info.keyExpireMinute);
        assertTrue(app.shows("西门"));
    }

    @Test
    public void doorCallWhileWatchingACameraIsOfferedAndTakenOver() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorGuardVideoActivity.class);
        answer("POST_api_v2_user_doorguard_call", "{\"code\":0,\"msg\":\"ok\",\"guid\":\"watch-1\",\"roomNumber\":\"101\",\"mac\":\"AA:BB\",\"clientQiniuToken\":\"qn-watch\"}");
        app.clickItem(R.id.recycler_view, 0);
        app.until(DeviceVideoActivity.class);
        push(app, null, "请求开门", DOOR_CALL, null);
        assertTrue(app.shows("来自幸福小区西门的呼叫"));
        app.click(R.id.video_confirm);
        app.until(DeviceVideoPushActivity.class);
        app.run(500);
        app.click(R.id.view_hangon);
        app.until(() -> server.last("/api/v2/user/doorguard/connected") != null);
        assertTrue(server.last("/api/v2/user/doorguard/connected").body.contains("\"guid\":\"call-1\""));
    }

    /** The user taps a notification that the push service shows through its vendor channel (PopupPushActivity). */
    private static void tapPopup(AppDriver app, String title, String extraMap) {
        app.start(new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", title).putExtra("summary", title).putExtra("extraMap", extraMap));
        app.run(100);
    }
}
