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

    @Test
    public void refusedConnectionShowsTheMessageAndTheCameraViewOpensTheDoor() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorGuardVideoActivity.class);
        answer("POST_api_v2_user_doorguard_call", "{\"code\":1,\"msg\":\"设备离线\"}");
        app.clickItem(R.id.recycler_view, 0);
        app.until(() -> toasts().contains("设备离线"));
        assertTrue(app.top() instanceof DoorGuardVideoActivity);

        answer("POST_api_v2_user_doorguard_call", "{\"code\":0,\"msg\":\"ok\",\"guid\":\"call-1\",\"roomNumber\":\"101\",\"mac\":\"AA:BB\",\"clientQiniuToken\":\"qn-client-1\"}");
        app.run(500);
        app.clickItem(R.id.recycler_view, 0);
        app.until(DeviceVideoActivity.class);
        app.click(R.id.view_open);
        app.until(() -> app.shows("开门成功"));
        assertTrue(server.last("/api/v2/user/doorguard/open").body.contains("\"guid\":\"call-1\""));
        answer("POST_api_v2_user_doorguard_open", "{\"code\":1,\"msg\":\"\"}");
        app.run(800);
        app.click(R.id.view_open);
        app.until(() -> toasts().contains("开门失败"));
    }
}
