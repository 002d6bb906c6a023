/*
 * Door-station call tests: a push carrying the call's JSON opens the call screen, and each test
 * drives it to an end. Each test checks the screen, the RTC engine's room state and the requests
 * sent to the backend. CALL is the shared payload, and ringing() brings a logged-in user on the
 * door-access screen to a ringing call for most tests to continue from. Answering, opening and
 * hanging up are each checked against the backend request they cause.
 */
package com.smart.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.Ringtone;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRoomState;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.DeviceVideoPushActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;

import org.junit.Test;

import fun.keer.accessencryption.DoorKeyHelper;
import fun.keer.accessencryption.util.DataUtil;

public class DoorCallTest extends BaseVideoTest {
    /**
     * The guid ties the connected, handoff and hang-up messages to this call, and clientQiniuToken
     * is the room token the engine joins with. mcuMac, cardKey and keyExpireMinute feed the door
     * open and its offline code.
     */
    private static final String CALL = "{\"clientQiniuToken\":\"qn-call-1\",\"guid\":\"call-1\",\"mac\":\"AA:BB\",\"roomNumber\":\"101\","
            + "\"deviceName\":\"东门\",\"estateName\":\"幸福小区\",\"mcuMac\":\"A1B2C3D4E5F6\",\"cardKey\":\"00112233445566778899AABBCCDDEEFF\",\"keyExpireMinute\":\"5\"}";

    @Test
    public void doorStationCallRingsIsAnsweredOpensTheDoorAndHangsUp() {
        phoneHasRingtone();
        AppDriver app = enterApp();
        // Sent with a null type and the payload as extraMap, the shape a call push arrives in.
        push(app, null, "请求开门", CALL, null);
        DeviceVideoPushActivity call = app.until(DeviceVideoPushActivity.class);
        assertTrue(app.shows("东门") && app.shows("- 幸福小区 -"));
        // After running 1200, the ringtone set up by phoneHasRingtone is expected to be playing.
        app.run(1200);
        assertTrue(((Ringtone) field(call, "defaultRingtone")).isPlaying());

        app.click(R.id.view_hangon);
        QNRTCEngine engine = engine(call);
        // Joining the room completes later, so the test waits for CONNECTED before checking the
        // token and the connected request.
        app.until(() -> engine.getRoomState() == QNRoomState.CONNECTED);
        assertEquals("qn-call-1", roomToken(engine));
        assertTrue(server.last("/api/v2/user/doorguard/connected").body.contains("\"guid\":\"call-1\""));
        // Answering stops the ring and clears the defaultRingtone field.
        assertNull(field(call, "defaultRingtone"));

        // The pauses of 500 between taps give each action time to finish before the next one.
        app.run(500);
        app.click(R.id.view_hf);
        assertTrue(app.shows("免提"));
        app.run(500);
        app.click(R.id.view_open);
        app.until(() -> app.shows("开门成功"));
        // The open request must carry the mcuMac from CALL.
        assertTrue(server.last("/api/v2/user/doorguard/open").body.contains("\"mcuMac\":\"A1B2C3D4E5F6\""));

        app.run(500);
        app.click(R.id.view_hangup);
        // Hanging up returns to the screen the call came over: MainActivity here, and
        // DoorAccessActivity in the tests that use ringing().
        app.until(MainActivity.class);
        assertTrue(server.last("/api/v2/user/doorguard/handoff").body.contains("\"guid\":\"call-1\""));
        assertEquals(QNRoomState.IDLE, engine.getRoomState());
    }

    @Test
    public void hangUpPushEndsOnlyTheCallItNames() throws Exception {
        AppDriver app = ringing();
        DeviceVideoPushActivity call = app.top(DeviceVideoPushActivity.class);
        app.click(R.id.view_hangon);
        QNRTCEngine engine = engine(call);
        app.until(() -> engine.getRoomState() == QNRoomState.CONNECTED);
        // A hang-up push naming another guid (call-9) must leave this call connected, checked
        // after running 1600.
        push(app, "message", "通话已挂断", null, "{\"guid\":\"call-9\"}");
        app.run(1600);
        assertEquals(QNRoomState.CONNECTED, engine.getRoomState());
        // The matching guid ends the call: a toast, the engine back to IDLE, and a return to the
        // door-access screen.
        push(app, "message", "通话已挂断", null, "{\"guid\":\"call-1\"}");
        assertTrue(toasts().contains("对方已挂断"));
        assertEquals(QNRoomState.IDLE, engine.getRoomState());
        app.until(DoorAccessActivity.class);
    }

    @Test
    public void refusedOrUnansweredCallsEndWithoutJoiningTheRoom() throws Exception {
        // With the connected route answering a non-zero code, answering shows its msg as a toast
        // and the engine never joins.
        answer("POST_api_v2_user_doorguard_connected", "{\"code\":1,\"msg\":\"呼叫已结束\"}");
        AppDriver app = ringing();
        DeviceVideoPushActivity call = app.top(DeviceVideoPushActivity.class);
        app.click(R.id.view_hangon);
        app.until(() -> toasts().contains("呼叫已结束"));
        assertEquals(QNRoomState.IDLE, engine(call).getRoomState());
        app.run(500);
        app.click(R.id.view_hangup);
        app.until(DoorAccessActivity.class);
        // No handoff is sent for a call that was never joined.
        assertNull(server.last("/api/v2/user/doorguard/handoff"));
    }

    @Test
    public void doorOpenFallsBackToTheDoorKeyCodeWithoutNetwork() throws Exception {
        AppDriver app = ringing();
        // Set after ringing(), so the call itself still comes in and only the open request fails.
        answer("POST_api_v2_user_doorguard_open", "{\"code\":500,\"msg\":\"鉴权失败，请联系物业\"}");
        app.click(R.id.view_open);
        app.until(() -> toasts().contains("鉴权失败，请联系物业"));
        // A refused open keeps the call screen up.
        assertTrue(app.top() instanceof DeviceVideoPushActivity);

        // Stopping the server makes the next open fail on the network, and the screen shows the
        // door code dialog instead.
        server.stop();
        app.run(500);
        app.click(R.id.view_open);
        app.until(() -> app.shows("开门密码"));
        // The expected code is the TOTP over the mcuMac bytes and the first twelve hex digits of
        // CALL's cardKey, with 5 from keyExpireMinute. %05d pads it to five digits, so 42 would
        // show as 00042.
        int code = DoorKeyHelper.totp(DataUtil.INSTANCE.hexStringToBytes("A1B2C3D4E5F6"), DataUtil.INSTANCE.hexStringToBytes("001122334455"), (char) 5);
        assertTrue(app.shows(String.format("%05d", code)));
        app.click(R.id.close);
        assertFalse(app.shows("开门密码"));
        app.run(500);
        app.click(R.id.view_hangup);
        app.until(DoorAccessActivity.class);

        // Without a cardKey no offline code can be made, so opening ends with a timeout toast and
        // the call screen closes.
        push(app, null, "请求开门", CALL.replace("\"cardKey\":\"00112233445566778899AABBCCDDEEFF\",", ""), null);
        app.until(DeviceVideoPushActivity.class);
        app.click(R.id.view_open);
        app.until(() -> toasts().contains("开门超时"));
        app.until(DoorAccessActivity.class);
    }

    @Test
    public void callForALoggedOutUserIsDropped() {
        // No login here, so the app starts on LoginActivity.
        AppDriver app = new AppDriver();
        app.start(LoginActivity.class);
        push(app, null, "请求开门", CALL, null);
        app.run(1500);
        // After running 1500 the login screen is still on top, so no call screen opened.
        assertTrue(app.top() instanceof LoginActivity);
    }

    /** Logged in on the door-access screen when a door station calls. */
    private AppDriver ringing() throws Exception {
        loggedInWithRoom();
        AppDriver app = new AppDriver();
        app.start(DoorAccessActivity.class);
        push(app, null, "请求开门", CALL, null);
        app.until(DeviceVideoPushActivity.class);
        // Running 400 lets the call screen settle before the tests tap it.
        app.run(400);
        return app;
    }
}
