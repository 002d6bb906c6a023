package com.smart.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.Ringtone;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRoomState;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PropertyDevicePushVideoActivity;
import com.smart.community.ui.activity.PropertyDeviceVideoActivity;

import org.junit.Test;

public class PropertyVideoTest extends BaseVideoTest {
    @Test
    public void callPropertyTerminalJoinsRoomAndHangsUp() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        app.clickItem(R.id.recycler_view, 8);
        PropertyDeviceVideoActivity call = app.until(PropertyDeviceVideoActivity.class);
        assertTrue(server.last("/api/v2/user/propertydevice/call").body.contains("\"houseHoldId\":101"));
        QNRTCEngine engine = engine(call);
        app.until(() -> engine.getRoomState() == QNRoomState.CONNECTED);
        assertEquals("qn-pd-1", roomToken(engine));
        assertTrue(app.shows("- 幸福小区 -"));
        app.click(R.id.view_hf);
        assertTrue(app.shows("免提"));
        app.click(R.id.view_hangup);
        app.until(DoorAccessActivity.class);
        assertEquals("{\"guid\":\"pd-1\"}", server.last("/api/v2/user/propertydevice/handup").body);
        assertEquals(QNRoomState.IDLE, engine.getRoomState());
    }

    @Test
    public void propertyTerminalCallRingsIsAnsweredAndHungUp() throws Exception {
        phoneHasRingtone();
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        push(app, null, "物业机请求与APP视频", propertyCall("pd-2", System.currentTimeMillis() - 5000), null);
        PropertyDevicePushVideoActivity call = app.until(PropertyDevicePushVideoActivity.class);
        assertTrue(app.shows("- 幸福小区 -") && app.shows("00:2") && !app.shows("开门"));
        app.run(1200);
        assertTrue(((Ringtone) field(call, "defaultRingtone")).isPlaying());

        app.click(R.id.view_hangon);
        QNRTCEngine engine = engine(call);
        app.until(() -> engine.getRoomState() == QNRoomState.CONNECTED);
        assertEquals("qn-pd-2", roomToken(engine));
        assertEquals("{\"guid\":\"pd-2\"}", server.last("/api/v2/user/propertydevice/connected").body);
        app.run(500);
        app.click(R.id.view_hf);
        assertTrue(app.shows("免提"));
        app.run(500);
        app.click(R.id.view_hangup);
        app.until(DoorAccessActivity.class);
        assertEquals("{\"guid\":\"pd-2\"}", server.last("/api/v2/user/propertydevice/handup").body);
        assertEquals(QNRoomState.IDLE, engine.getRoomState());
    }

    @Test
    public void refusedPropertyCallShowsTheReasonOrAsksToLogInAgain() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        answer("POST_api_v2_user_propertydevice_call", "{\"code\":1,\"msg\":\"物业机不在线\"}");
        app.clickItem(R.id.recycler_view, 8);
        app.until(() -> toasts().contains("业务异常：物业机不在线"));
        assertTrue(app.top() instanceof DoorAccessActivity);
        answer("POST_api_v2_user_propertydevice_call", "{\"code\":401,\"msg\":\"token失效\"}");
        app.run(300);
        app.clickItem(R.id.recycler_view, 8);
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());
    }

    @Test
    public void propertyCallCanOnlyBeAnsweredWithinThirtySeconds() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        push(app, null, "物业机请求与APP视频", propertyCall("pd-3", System.currentTimeMillis() - 31000), null);
        app.until(() -> toasts().contains("该呼叫已无效"));
        app.until(DoorAccessActivity.class);

        push(app, null, "物业机请求与APP视频", propertyCall("pd-4", System.currentTimeMillis() - 28000), null);
        shown(app.until(PropertyDevicePushVideoActivity.class));
        app.until(() -> toasts().contains("接听时限已到"));
        app.until(DoorAccessActivity.class);
        assertNull(server.last("/api/v2/user/propertydevice/connected"));
    }

    @Test
    public void secondPropertyCallDuringACallIsOfferedAndTakenOver() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        push(app, null, "物业机请求与APP视频", propertyCall("pd-5", System.currentTimeMillis()), null);
        PropertyDevicePushVideoActivity first = app.until(PropertyDevicePushVideoActivity.class);
        push(app, null, "物业机请求与APP视频", propertyCall("pd-6", System.currentTimeMillis()), null);
        assertTrue(app.shows("来自幸福小区物业机的呼叫"));
        app.click(R.id.video_confirm);
        app.until(() -> app.top() instanceof PropertyDevicePushVideoActivity && app.top() != first);
        app.run(500);
        app.click(R.id.view_hangon);
        app.until(() -> server.last("/api/v2/user/propertydevice/connected") != null);
        assertEquals("{\"guid\":\"pd-6\"}", server.last("/api/v2/user/propertydevice/connected").body);
    }

    private static String propertyCall(String guid, long timestamp) {
        return "{\"estateId\":\"11\",\"estateName\":\"幸福小区\",\"houseHoldId\":\"101\",\"name\":\"物业中心\",\"guid\":\"" + guid
                + "\",\"timestamp\":\"" + timestamp + "\",\"expireTime\":\"0\",\"propertyDeviceQiniuToken\":\"qn-pd-dev\",\"clientQiniuToken\":\"qn-" + guid + "\"}";
    }
}
