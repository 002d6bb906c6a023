package com.smart.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRoomState;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.DeviceVideoActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.DoorGuardVideoActivity;

import org.junit.Test;

public class DoorVideoTest extends BaseVideoTest {
    @Test
    public void watchDoorCameraJoinsRoomAndLeavesOnHangup() {
        AppDriver app = enterApp();
        tapHomeApp(app, "智慧门禁");
        app.until(DoorAccessActivity.class);
        app.clickItem(R.id.recycler_view, 0);
        app.until(DoorGuardVideoActivity.class);
        assertTrue(app.shows("东门"));
        app.clickItem(R.id.recycler_view, 0);
        DeviceVideoActivity video = app.until(DeviceVideoActivity.class);
        QNRTCEngine engine = engine(video);
        app.until(() -> engine.getRoomState() == QNRoomState.CONNECTED);
        assertEquals("qn-client-1", roomToken(engine));
        assertTrue(server.last("/api/v2/user/doorguard/call").body.contains("\"deviceUuid\":\"dev-1\""));
        assertTrue(app.shows("东门"));
        app.click(R.id.view_hangup);
        app.until(DoorGuardVideoActivity.class);
        assertTrue(server.last("/api/v2/user/doorguard/handoff").body.contains("\"guid\":\"call-1\""));
        assertEquals(QNRoomState.IDLE, engine.getRoomState());
    }
}
