package com.smart.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.Ringtone;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRoomState;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.DoorAccessActivity;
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
        push(app, null, "物业机请求与APP视频", "{\"estateId\":\"11\",\"estateName\":\"幸福小区\",\"houseHoldId\":\"101\",\"name\":\"物业中心\","
                + "\"guid\":\"pd-2\",\"timestamp\":\"" + (System.currentTimeMillis() - 5000) + "\",\"expireTime\":\"0\","
                + "\"propertyDeviceQiniuToken\":\"qn-pd-dev\",\"clientQiniuToken\":\"qn-pd-2\"}", null);
        PropertyDevicePushVideoActivity call = app.until(PropertyDevicePushVideoActivity.class);
        assertTrue(app.shows("- 幸福小区 -") && app.shows("00:2"));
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
}
