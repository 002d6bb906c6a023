/*
 * Runs a timed live view of a door camera over a Qiniu RTC room. onCreate checks the connection
 * info, builds the engine with the event listener and joins; onSubscribed binds the door's video
 * track to the surface and starts the countdown. Hang-up, timeout and the door leaving all end in
 * finish, and onDestroy does the teardown: unregistering the receiver, stopping the timer, leaving
 * the room if still in it and destroying the engine. The open-door and hang-up requests both send
 * connectInfo serialized as JSON.
 */
package com.smart.community.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.net.entity.VideoConnectInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PlayerManager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Watches a door camera. DoorGuardVideoActivity passes the device ("key_device") and the call's
 * connection info ("key_connect_info"); the screen joins that RTC room at once and shows the
 * door's video for 45 seconds. Hang-up, the countdown or the door leaving closes it, and the room
 * is left on close. A call from a door meanwhile ("com.action.video") shows a banner to take it.
 */
@ContentView(R.layout.activity_device_video)
public class DeviceVideoActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.camera)
    private QNSurfaceView camera;
    @ViewInject(R.id.door)
    private TextView door;
    @ViewInject(R.id.door_intro)
    private TextView location;
    @ViewInject(R.id.time)
    private Chronometer chronometer;
    @ViewInject(R.id.img_hf)
    private ImageView voiceModeImg;
    @ViewInject(R.id.txt_hf)
    private TextView voiceModeTxt;
    @ViewInject(R.id.video_new_view)
    private View videoNewMsg;
    @ViewInject(R.id.video_msg)
    private TextView videoMsg;

    /**
     * Set once in onCreate; without a usable token the screen finishes before any engine exists,
     * so engine can still be null in onDestroy.
     */
    private VideoConnectInfo connectInfo;
    private QNRTCEngine engine;
    private KeyRepository keyRepository = new KeyRepository();
    private PlayerManager playerManager = PlayerManager.getManager();
    /**
     * The latest "com.action.video" broadcast; accepting forwards it as the incoming-call intent.
     */
    private Intent newCall;
    /**
     * Seconds left in the view; it drops by one per chronometer tick and is reset to 45 on each
     * subscribed video track.
     */
    private int telTime = 45;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectInfo = getIntent().getParcelableExtra("key_connect_info");
        // A missing extra or an empty token cannot join a room, so the screen toasts and closes
        // before creating the engine or registering the receiver.
        if (connectInfo == null || TextUtils.isEmpty(connectInfo.clientQiniuToken)) {
            CustomToastUtils.showShort("参数错误");
            finish();
            return;
        }
        DeviceInfo device = getIntent().getParcelableExtra("key_device");
        // The device extra is optional; without it the door name stays blank.
        door.setText(device != null ? device.deviceName : "");
        HouseHolderInfo room = RoomsData.getInstance().getRoomInfo();
        if (room != null && !TextUtils.isEmpty(room.getEstateName())) {
            location.setText("- " + room.getEstateName() + " -");
        }
        engine = QNRTCEngine.createEngine(getApplicationContext());
        // Auto-subscribe makes the engine subscribe to the door's tracks by itself, which is what
        // brings the onSubscribed callback below.
        engine.setAutoSubscribe(true);
        // The listener is attached before joinRoom so no room event is missed.
        engine.setEventListener(listener);
        engine.joinRoom(connectInfo.clientQiniuToken);
        playerManager.init(this);
        // Only local broadcasts with this action reach the receiver; it stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.action.video"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        chronometer.stop();
        // engine is null when onCreate returned early; it is cleared after destroy so this
        // teardown runs at most once.
        if (engine != null) {
            leaveRoom();
            engine.destroy();
            engine = null;
        }
        camera.release();
    }

    private void leaveRoom() {
        // Leaves only from CONNECTED or RECONNECTED; in any other state onDestroy destroys the
        // engine without a leave call.
        if (engine.getRoomState() == QNRoomState.CONNECTED || engine.getRoomState() == QNRoomState.RECONNECTED) {
            engine.leaveRoom();
        }
    }

    @Event({R.id.view_hangup, R.id.view_open, R.id.view_hf, R.id.video_ignore, R.id.video_confirm})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.view_hangup:
                hangup();
                break;
            case R.id.view_open:
                // The progress dialog stays up until the server answers: code 0 closes it with a
                // success message, any other code dismisses it and shows the server's code and msg
                // with a fallback text, and a failed request closes it with a network error.
                commonProgressDialog.show();
                keyRepository.videoOpendoor(new Gson().toJson(connectInfo), new ResponseCallback<CommonRes>() {
                    @Override
                    public void onSuccess(CommonRes res) {
                        if (res.code == 0) {
                            commonProgressDialog.finish("开门成功");
                        } else {
                            commonProgressDialog.dismiss();
                            showFailMsg(res.code, res.msg, "开门失败");
                        }
                    }

                    @Override
                    public void onFail(CommonRes res) {
                        commonProgressDialog.finish("网络异常");
                    }
                });
                break;
            case R.id.view_hf:
                // The label names the mode the next tap switches to.
                if (playerManager.getCurrentMode() == 0) {
                    // A current mode of 0 switches to the earpiece; any other value switches to
                    // the speaker, and the icon and label swap to match.
                    playerManager.changeToEarpieceMode();
                    voiceModeImg.setBackgroundResource(R.mipmap.icon_voice);
                    voiceModeTxt.setText("免提");
                } else {
                    playerManager.changeToSpeakerMode();
                    voiceModeImg.setBackgroundResource(R.mipmap.icon_speak);
                    voiceModeTxt.setText("听筒");
                }
                break;
            case R.id.video_ignore:
                // Ignoring only hides the banner; newCall is kept until the next broadcast
                // replaces it.
                videoNewMsg.setVisibility(View.GONE);
                break;
            case R.id.video_confirm:
                // Takes the new call: its intent goes on to DeviceVideoPushActivity.
                newCall.setAction("com.smart.action.msg");
                // setPackage limits the intent to this app's own components, and CLEAR_TOP removes
                // anything above an existing instance of the target.
                newCall.setPackage(getPackageName());
                newCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newCall);
                // Finishing this view runs onDestroy, which leaves the current room.
                finish();
                break;
        }
    }

    /**
     * Tells the server the view ended and closes; the room is left in onDestroy.
     */
    private void hangup() {
        // The callback is null, so the result is not awaited and the screen closes at once.
        keyRepository.videoHandoff(new Gson().toJson(connectInfo), null);
        CustomToastUtils.showShort("您已挂断");
        finish();
    }

    /**
     * Only subscription and the remote user leaving are handled; every other engine event is
     * ignored.
     */
    private QNRTCEngineEventListener listener = new QNRTCEngineEventListener() {
        @Override
        public void onRoomStateChanged(QNRoomState state) {
        }

        @Override
        public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            for (QNTrackInfo info : trackInfoList) {
                if (info.getTrackKind().equals(QNTrackKind.VIDEO)) {
                    // Only video tracks are bound to the surface; audio tracks need no window and
                    // are skipped.
                    engine.setRenderWindow(info, camera);
                    // Each video track restarts the 45-second countdown; at 0 the view hangs up.
                    telTime = 45;
                    chronometer.setText("00:45");
                    // The listener overwrites the chronometer's elapsed-time text with the
                    // countdown: after 36 ticks telTime is 9 and the text reads 00:09, and on the
                    // 45th tick it reaches 0, stops the timer and hangs up.
                    chronometer.setOnChronometerTickListener(c -> {
                        telTime--;
                        c.setText(telTime < 10 ? "00:0" + telTime : "00:" + telTime);
                        if (telTime == 0) {
                            c.stop();
                            hangup();
                        }
                    });
                    chronometer.start();
                }
            }
        }

        @Override
        public void onRemoteUserLeft(String remoteUserId) {
            // The door side leaving ends the view; onDestroy then leaves the room and destroys the
            // engine.
            CustomToastUtils.showShort("对方已挂断");
            finish();
        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
        }

        @Override
        public void onRemoteUserJoined(String remoteUserId, String userData) {
        }

        @Override
        public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        }

        @Override
        public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        }

        @Override
        public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {
        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport report) {
        }

        @Override
        public void onAudioRouteChanged(QNAudioDevice device) {
        }

        @Override
        public void onCreateMergeJobSuccess(String mergeJobId) {
        }

        @Override
        public void onKickedOut(String userId) {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast replaces the pending call, so accepting always takes the most recent
            // one.
            newCall = intent;
            PushDeviceInfo push = intent.getParcelableExtra("key_push_deviceinfo");
            String text = "来自";
            // Null names count as empty: estateName A with no deviceName gives 来自A的呼叫, and with no
            // push extra the banner reads just 来自.
            if (push != null) {
                text += (push.estateName == null ? "" : push.estateName) + (push.deviceName == null ? "" : push.deviceName) + "的呼叫";
            }
            videoMsg.setText(text);
            videoNewMsg.setVisibility(View.VISIBLE);
        }
    };
}
