/*
 * Runs one video call with a property device. It reads the call data from the launching intent,
 * joins an RTC room with the call's token, publishes the local audio and camera tracks once
 * connected, and draws the remote video into the camera surface. A 45-second countdown starts when
 * a remote video track is subscribed and hangs up when it reaches zero. The call also ends from
 * the hang-up button, when the remote user leaves, or on a local hang-up broadcast with a matching
 * guid; each path leaves the room if it is connected and finishes the page 1.5 seconds later. A
 * second broadcast action shows a banner for another property-device call that can replace this
 * page.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.PushPropertyDeviceInfo;
import com.smart.community.net.entity.VideoConnectInfo;
import com.smart.community.net.req.PropertyDeviceCallConnectedRequest;
import com.smart.community.net.res.PropertyDeviceCallResponse;
import com.smart.community.net.res.VideoConnectInfoRes;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PlayerManager;
import com.smart.community.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 物业机视频通话页面
 */
public class PropertyDeviceVideoActivity extends BaseActivity implements OnClickListener {

    private KeyRepository keyRepository;
    private TextView door;
    private TextView location;
    private ImageView voiceModeImg;
    private TextView voiceModeTxt;
    private View hangOff;
    private View handsFree;
    private QNSurfaceView camera;
    private VideoConnectInfo videoConnectInfo;
    private Dialog passwordDialog;
    private View videoNewMsg;
    private QNTrackInfo localAudioTrack;
    private QNTrackInfo localVideoTrack;
    private QNRTCEngine engine;
    /**
     * Holds the local audio and video tracks built in initView, which are published together once
     * the room connects.
     */
    private List<QNTrackInfo> pushTrackList = new ArrayList<>();
    private MyProgressDialog myProgressDialog;
    private Chronometer chronometer;
    /**
     * Holds the seconds left on the countdown shown by the chronometer. It is reset to 45 on each
     * remote video subscription and goes down by one on each tick.
     */
    private int telTime = 45;
    /**
     * Any type other than 0 or 1 passes initData without reading call data and without joining a
     * room.
     */
    private int type = 0; //0 为参数错误，1 时从 Intent 读取呼叫数据
    private PlayerManager playerManager;
    /**
     * Holds the call data from the "data" extra when type is 1. Its token is used to join the
     * room, and its guid names the call in the hang-up request and in the check on hang-up
     * broadcasts.
     */
    private PropertyDeviceCallResponse callData;
    /**
     * Becomes true when the room reaches CONNECTED. After that, a late permission grant publishes
     * a new audio track at once.
     */
    private boolean hasPushAudio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_device_video);
        // Permissions are asked for before the engine exists. The result arrives after onCreate
        // returns, and by then initView has already created the engine used in
        // onRequestPermissionsResult.
        initPermission();
        initView();
        // initData must follow initView, because it may join the room through the engine and track
        // list that initView creates.
        initData();
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room only when it is connected or reconnected, then destroys the engine.
        // Setting engine to null makes the engine != null checks in handup's callbacks skip
        // leaveRoom afterwards.
        if (engine != null) {
            if (engine.getRoomState() == QNRoomState.CONNECTED
                    || engine.getRoomState() == QNRoomState.RECONNECTED) {
                engine.leaveRoom();
            }
            engine.destroy();
            engine = null;
        }
        if (camera != null) {
            camera.release();
        }
        // Any exception thrown while unregistering the receiver is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }

    }

    private void initView() {
        keyRepository = new KeyRepository();
        door = findViewById(R.id.door);
        location = findViewById(R.id.door_intro);
        camera = findViewById(R.id.camera);
        chronometer = findViewById(R.id.time);
        hangOff = findViewById(R.id.view_hangup);
        handsFree = findViewById(R.id.view_hf);
        voiceModeImg = findViewById(R.id.img_hf);
        voiceModeTxt = findViewById(R.id.txt_hf);
        hangOff.setOnClickListener(this);
        handsFree.setOnClickListener(this);
        // With auto subscribe on, remote tracks arrive in onSubscribed without explicit subscribe
        // calls.
        engine = QNRTCEngine.createEngine(getApplicationContext());
        //均为远端自动订阅
        engine.setAutoSubscribe(true);
        engine.setEventListener(listener);
        // Builds the audio track at 64000 bps, marked as master, the same way
        // onRequestPermissionsResult rebuilds it.
        localAudioTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setBitrate(64000)
                .setMaster(true)
                .create();
        localVideoTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.VIDEO_CAMERA)
                .setMaster(true)
                .create();
        pushTrackList.add(localAudioTrack);
        pushTrackList.add(localVideoTrack);

        // The player manager switches the audio route for the hands-free button.
        playerManager = PlayerManager.getManager();
        playerManager.init(this);
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        // Type 0 means the launch is invalid, so an error toast is shown and the page finishes.
        // Each finish here is followed by return, so nothing below runs on a closing page.
        if (type == 0) {
            CustomToastUtils.showShort("参数错误");
            finish();
            return;
        }
        if (type == 1) {
            callData = (PropertyDeviceCallResponse) getIntent().getSerializableExtra("data");
        }
        //当前房屋信息缺失时直接退出
        if (RoomsData.getInstance().getRoomInfo() == null) {
            finish();
            return;
        }
        if (RoomsData.getInstance().getRoomInfo().getHouseHolderId() == null) {
            finish();
            return;
        }
        String estateName = RoomsData.getInstance().getRoomInfo().getEstateName();
        if (!TextUtils.isEmpty(estateName)) {
            // Wraps the estate name in dashes, so "Park" becomes "- Park -". An empty name hides
            // the label but keeps its space, because the view is INVISIBLE rather than GONE.
            estateName = "- " + estateName + " -";
            location.setText(estateName);
        } else {
            location.setVisibility(View.INVISIBLE);
        }
        door.setText("物业机");
        door.setVisibility(View.INVISIBLE);
        if (type == 1) {
            // Joining is asynchronous. Tracks are published later, in onRoomStateChanged, when
            // CONNECTED is reported.
            videoConnect(callData.getClientQiniuToken());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies the token, guid, mac and room number of a connect response into a new
     * VideoConnectInfo, replacing the previous one.
     */
    private void saveVideoConnectInfo(VideoConnectInfoRes data) {
        videoConnectInfo = new VideoConnectInfo();
        videoConnectInfo.clientQiniuToken = data.clientQiniuToken;
        videoConnectInfo.guid = data.guid;
        videoConnectInfo.mac = data.mac;
        videoConnectInfo.roomNumber = data.roomNumber;
    }

    private void videoConnect(String qiniuToken) {
        engine.joinRoom(qiniuToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses the password dialog only if one has been created.
            case R.id.close: {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                break;
            }

            case R.id.view_hangup:
                // Both listeners are removed before hanging up, so more taps during the 1.5-second
                // wait cannot send a second hang-up request or change the audio route.
                hangOff.setOnClickListener(null);
                handsFree.setOnClickListener(null);
                handup();
                break;
            case R.id.view_hf:
                // Mode 0 switches to the earpiece, and any other mode switches to the speaker. The
                // image and text are then set to name the mode that the next tap would select.
                if (playerManager.getCurrentMode() == 0) {
                    playerManager.changeToEarpieceMode();
                    voiceModeImg.setBackgroundDrawable(getResources()
                            .getDrawable(R.mipmap.icon_voice));
                    voiceModeTxt.setText("免提");
                } else {
                    playerManager.changeToSpeakerMode();
                    voiceModeImg.setBackgroundDrawable(getResources()
                            .getDrawable(R.mipmap.icon_speak));
                    voiceModeTxt.setText("听筒");
                }
                break;
        }
    }

    /**
     * Sends the hang-up request with this call's guid. Success and failure are handled the same
     * way: leave the room if connected, show a toast, and finish after 1500 ms, so the page closes
     * even when the server cannot be reached.
     */
    private void handup() {
        PropertyDeviceCallConnectedRequest req = new PropertyDeviceCallConnectedRequest();
        req.setGuid(callData.getGuid());
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .propertyDeviceCallHangup(req)
                .enqueue(new Callback<AppRes>() {
                    @Override
                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                        if (engine != null && (engine.getRoomState() == QNRoomState.CONNECTED
                                || engine.getRoomState() == QNRoomState.RECONNECTED)) {
                            engine.leaveRoom();
                        }
                        CustomToastUtils.showShort("您已挂断");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);

                    }

                    @Override
                    public void onFailure(Call<AppRes> call, Throwable t) {
                        if (engine != null && (engine.getRoomState() == QNRoomState.CONNECTED
                                || engine.getRoomState() == QNRoomState.RECONNECTED)) {
                            engine.leaveRoom();
                        }
                        CustomToastUtils.showShort("您已挂断");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                });
    }

    private QNRTCEngineEventListener listener = new QNRTCEngineEventListener() {
        @Override
        public void onRoomStateChanged(QNRoomState qnRoomState) {
            // Only CONNECTED is handled here, and every other room state is ignored.
            switch (qnRoomState) {
                case CONNECTED:
                    //成功加入房间后，发布本地音视频 Track
                    hasPushAudio = true;
                    engine.publishTracks(pushTrackList);
                    break;
            }
        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> list) {

        }

        @Override
        public void onRemoteUserJoined(String userId, String userData) {

        }

        @Override
        public void onRemoteUserLeft(String userId) {
            // Leaving the room and the toast run on the UI thread. The finish is posted separately
            // on mainHandler and runs 1500 ms later, whether or not the room was connected.
            ThreadUtils.runOnUiThread(() -> {
                if (engine.getRoomState() == QNRoomState.CONNECTED
                        || engine.getRoomState() == QNRoomState.RECONNECTED) {
                    engine.leaveRoom();
                }
                CustomToastUtils.showLong("对方已掉线或离开房间");
            });
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);

        }

        @Override
        public void onRemotePublished(String userId, List<QNTrackInfo> list) {

        }

        @Override
        public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            // Only video tracks are handled here; remote audio needs no render window.
            for (
                    QNTrackInfo info : trackInfoList) {
                if (info.getTrackKind().equals(QNTrackKind.VIDEO)) {
                    engine.setRenderWindow(info, camera);
                    // Each video subscription binds the track to the camera surface and restarts
                    // the countdown, replacing the previous tick listener.
                    telTime = 45;
                    chronometer.setText("00:" + telTime);
                    chronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            // The countdown starts at "00:45", becomes "00:44" on the first tick,
                            // is zero-padded from 9 ("00:09"), and at 0 shows "00:00", stops, and
                            // hangs up.
                            telTime = telTime - 1;
                            if (telTime < 10) {
                                chronometer.setText("00:0" + telTime);
                            } else {
                                chronometer.setText("00:" + telTime);
                            }
                            if (telTime == 0) {
                                chronometer.stop();
                                handup();
                            }
                        }
                    });
                    chronometer.start();
                }
            }
        }

        @Override
        public void onRemoteUnpublished(String userId, List<QNTrackInfo> list) {

        }

        @Override
        public void onMessageReceived(QNCustomMessage qnCustomMessage) {

        }

        @Override
        public void onRemoteUserMuted(String userId, List<QNTrackInfo> list) {

        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {

        }

        @Override
        public void onError(int errorCode, String desc) {

        }


        @Override
        public void onCreateMergeJobSuccess(String jobId) {

        }

        @Override
        public void onKickedOut(String reason) {


        }

        @Override
        public void onAudioRouteChanged(QNAudioDevice device) {

        }
    };

    //注册广播
    private void registerBroadcast() {
        // Listens for two actions on the local broadcast manager, so only broadcasts sent inside
        // this app reach the receiver.
        IntentFilter filter = new IntentFilter("com.action.hangup.pd");
        filter.addAction("com.action.video.pd");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.action.video.pd":
                        // The banner view and its ignore button are looked up on the first video
                        // broadcast only. Tapping ignore just hides the banner.
                        if (videoNewMsg == null) {
                            videoNewMsg = findViewById(R.id.video_new_view);
                            ((TextView) findViewById(R.id.video_ignore)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoNewMsg.setVisibility(View.GONE);
                                }
                            });
                        }
                        if (videoNewMsg == null) {
                            videoNewMsg = findViewById(R.id.video_new_view);
                            ((TextView) findViewById(R.id.video_ignore)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoNewMsg.setVisibility(View.GONE);
                                }
                            });
                        }
                        PushPropertyDeviceInfo pDeviceInfo = (PushPropertyDeviceInfo) intent.getSerializableExtra("data");
                        TextView textView = findViewById(R.id.video_msg);
                        TextView textView1 = findViewById(R.id.video_confirm);
                        // The message is the prefix, then the estate name if present, then the
                        // device and call suffixes. When the broadcast carries no info, only the
                        // prefix is shown.
                        String message = "来自";
                        if (pDeviceInfo != null) {
                            if (!TextUtils.isEmpty(pDeviceInfo.getEstateName())) {
                                message += pDeviceInfo.getEstateName();
                            }
                            message += "物业机";
                            message += "的呼叫";
                        }
                        textView.setText(message);
                        // Each video broadcast sets a new confirm listener, so the confirm button
                        // acts on the most recent broadcast's intent.
                        textView1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (engine.getRoomState() == QNRoomState.CONNECTED
                                        || engine.getRoomState() == QNRoomState.RECONNECTED) {
                                    engine.leaveRoom();
                                }
                                // Reuses the received intent, so its "data" extra travels with it
                                // under the new action inside this app's package. The page then
                                // hides the banner and finishes, and the new call screen takes
                                // over.
                                intent.setAction("com.smart.action.pdmsg");
                                intent.setPackage(getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                videoNewMsg.setVisibility(View.GONE);
                                finish();
                            }
                        });
                        videoNewMsg.setVisibility(View.VISIBLE);
                        break;
                    case "com.action.hangup.pd": {
                        PushPropertyDeviceInfo data = (PushPropertyDeviceInfo) intent.getSerializableExtra("data");
                        // Only a hangup whose guid matches this call's data from the intent closes the
                        // page. Hangups for other calls return without effect.
                        if (callData == null || !TextUtils.equals(data.getGuid(), callData.getGuid())) {
                            return;
                        }
                        // Shows the hang-up toast and leaves the room if it is connected. The page
                        // then finishes after the same 1500 ms delay as the other hang-up paths.
                        CustomToastUtils.showShort("对方已挂断");
                        if (engine.getRoomState() == QNRoomState.CONNECTED
                                || engine.getRoomState() == QNRoomState.RECONNECTED) {
                            engine.leaveRoom();
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                        break;
                    }

                }
            }
        }
    };

    @Override
    public void initPermission() {
        String[] permissions = new String[]{
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };
        List<String> mPermissionList = new ArrayList<>();
        // Collects only the permissions not yet granted, so nothing is requested when all three
        // are already held.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // The array is sized to the list so that toArray fills it rather than allocating a new
        // one. Request code 123 is used for the request.
        String[] denyPermissions = new String[mPermissionList.size()];
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(denyPermissions), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and results are not read; only the two audio permissions are checked,
        // and the camera permission is not. When both are granted, the audio track is rebuilt with
        // the same settings as in initView.
        if (PermissionUtils.isGranted(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO)) {
            localAudioTrack = engine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setBitrate(64000)
                    .setMaster(true)
                    .create();
            // If the room has already connected, the new audio track is published on its own.
            // Before that point, nothing more happens here.
            if (hasPushAudio) {
                engine.publishTracks(Arrays.asList(localAudioTrack));
            }

        }
    }
}
