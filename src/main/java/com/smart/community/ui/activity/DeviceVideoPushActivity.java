/*
 * Shows an incoming door-intercom call described by a PushDeviceInfo from the launching intent: it
 * rings and lets the user answer, hang up, open the door or switch the audio route. Answering
 * sends the push info to the server through KeyRepository, then joins the RTC room with the token
 * from the push; once the room connects a local audio track is published, and each subscribed
 * video track is rendered with a 45-second countdown that hangs up at zero. When opening the door
 * fails, the code may instead show a one-time password computed locally from the push data. A
 * local broadcast receiver ends the call when a matching hangup arrives, or offers to leave for a
 * newer call. The ringtone, RTC engine, surface and receiver are released in onDestroy.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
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
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.PushDeviceInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.VideoConnectedRes;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DeviceUtil;
import com.smart.community.utils.PlayerManager;
import com.smart.community.utils.RingtoneUtil;
import com.smart.community.widget.MyProgressDialog;

import fun.keer.accessencryption.DoorKeyHelper;
import fun.keer.accessencryption.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is set through the xUtils ContentView annotation, and each field marked ViewInject is
 * bound from it by view id.
 */
@ContentView(R.layout.activity_device_video_push)
public class DeviceVideoPushActivity extends XUtilsBaseActivity {

    private static final String TAG = "DeviceVideoPushActivity";

    /**
     * Surface that remote video is rendered into from onSubscribed; released in onDestroy.
     */
    @ViewInject(R.id.camera)
    private QNSurfaceView camera;
    /**
     * Answer button, shown by initData and hidden once the server accepts the answer request.
     */
    @ViewInject(R.id.view_hangon)
    private View handsOn;
    @ViewInject(R.id.view_hangup)
    private View hangOff;
    @ViewInject(R.id.view_open)
    private View openDoor;
    /**
     * Made visible only after a successful answer, so its visibility also serves as the "call
     * answered" flag the hang-up branch checks.
     */
    @ViewInject(R.id.view_hf)
    private View handsFree;
    /**
     * Used as a countdown display: the tick listener writes its text, so the chronometer's own
     * elapsed time is never shown.
     */
    @ViewInject(R.id.time)
    private Chronometer chronometer;
    @ViewInject(R.id.door)
    private TextView door;
    @ViewInject(R.id.door_intro)
    private TextView location;
    @ViewInject(R.id.pic)
    private ImageView pic;
    @ViewInject(R.id.img_hf)
    private ImageView voiceModeImg;
    @ViewInject(R.id.txt_hf)
    private TextView voiceModeTxt;

    /**
     * Banner for a second incoming call; the broadcast receiver looks it up again by id when this
     * field is null.
     */
    @ViewInject(R.id.video_new_view)
    private View videoNewMsg;


    /**
     * Shown during each server request and closed with either finish(message) or dismiss,
     * depending on the outcome.
     */
    private MyProgressDialog myProgressDialog;
    /**
     * Current call; serialized to JSON with Gson for every server request and matched by guid
     * against hangup broadcasts. Replaced in onNewIntent.
     */
    private PushDeviceInfo pushDeviceInfo;
    private QNRTCEngine engine;
    private Dialog passwordDialog;
    /**
     * Seconds left in the call countdown; reset to 45 on each subscribed video track and lowered
     * once per chronometer tick.
     */
    private int telTime = 45;

    private KeyRepository keyRepository;

    /**
     * Microphone track, built in initViews and rebuilt after audio permissions are granted.
     */
    private QNTrackInfo localAudioTrack;

    /**
     * Set to null whenever a call action or subscription stops it, so onResume and the delayed
     * start in initData do not ring again.
     */
    private Ringtone defaultRingtone;
    private PlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");
        initPermission();
        initViews();
        initData();
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy()");
        if (defaultRingtone != null){
            defaultRingtone.stop();
            defaultRingtone = null;
        }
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
        // Any exception from unregistering the receiver is logged rather than thrown.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            Log.e(TAG,""+e.getMessage());
        }
    }

    /**
     * Without a push or its room token there is nothing to join, so the activity finishes before
     * the engine and key repository are created.
     */
    private void initViews() {
        pushDeviceInfo = getIntent().getParcelableExtra("key_push_deviceinfo");
        if (pushDeviceInfo == null || TextUtils.isEmpty(pushDeviceInfo.clientQiniuToken)){
            Log.d(TAG,"推送信息为null，退出 "+pushDeviceInfo);
            Log.d(TAG,"推送信息 "+(pushDeviceInfo != null ? pushDeviceInfo.toString() : ""));
            finish();
            return;
        }
        keyRepository = new KeyRepository();
        engine = QNRTCEngine.createEngine(getApplicationContext());
        // With automatic subscription on, remote tracks reach onSubscribed after joining without
        // an explicit subscribe call.
        engine.setAutoSubscribe(true); // 可以在进房前设置该接口来默认是否自动订阅远端音视频流；若设置为 true，用户成功进房后便会自动订阅远端音视频流
        engine.setEventListener(listener);
        // 64 * 1000 gives a bitrate of 64000 bits per second for the audio track.
        localAudioTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setBitrate(64 * 1000)
                .setMaster(true)
                .create();
        myProgressDialog = new MyProgressDialog(this,R.style.CustomDialog,"请稍后");
        playerManager = PlayerManager.getManager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG,"onNewIntent()");
        pushDeviceInfo = intent.getParcelableExtra("key_push_deviceinfo");
        initData();
    }

    /**
     * Resets the buttons to the unanswered state, checks that there is a token and a logged-in
     * user (finishing otherwise), fills the picture and labels, and schedules the ringtone.
     */
    private void initData() {
        if (handsFree != null) {
            handsFree.setVisibility(View.INVISIBLE);
        } else {
            Log.d(TAG, "handsFree 为null");
        }
        if (handsOn != null) {
            handsOn.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "handsOn 为null");
        }
        if (pushDeviceInfo == null || TextUtils.isEmpty(pushDeviceInfo.clientQiniuToken)){
            finish();
            return;
        }
        if (!UserData.getInstance().isLogin()){
            finish();
            return;
        }
        if (!TextUtils.isEmpty(pushDeviceInfo.pic)) {
            ImagManager.loadImg(this, pushDeviceInfo.pic, pic, R.color.colorBlack);
        }
        // Fetched again on every call, so a repeated push replaces the previous ringtone
        // reference.
        defaultRingtone = RingtoneUtil.getDefaultRingtone(this,RingtoneManager.TYPE_RINGTONE);
        // Playback starts on an IO thread after a delay of 1 * 1000 = 1000 ms.
        ThreadUtils.executeByIoWithDelay(new ThreadUtils.SimpleTask<Void>() {
            @Nullable
            @Override
            public Void doInBackground() throws Throwable {
                Log.d(TAG,"播放铃声1");
                if (DeviceVideoPushActivity.this != null){
                    Log.d(TAG,"播放铃声2");
                    // The null check lets an action taken during that first second (answer, hang
                    // up, open door) prevent the ring, since those actions clear the field.
                    if (defaultRingtone != null){
                        Log.d(TAG,"播放铃声3");
                        defaultRingtone.play();
                        Log.d(TAG,"播放铃声4");
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                Log.d(TAG,"延迟播放铃声成功11");
            }
        },1 * 1000,TimeUnit.MILLISECONDS,10);
        if (!TextUtils.isEmpty(pushDeviceInfo.estateName)) {
            // The estate name is framed with dashes, e.g. "Garden" becomes "- Garden -".
            String temp = "- " + pushDeviceInfo.estateName + " -";
            location.setText(temp);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(pushDeviceInfo.deviceName)) {
            door.setText(pushDeviceInfo.deviceName);
            door.setVisibility(View.VISIBLE);
        } else {
            door.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (defaultRingtone != null && !defaultRingtone.isPlaying()) {
            defaultRingtone.play();
        }
    }

    @Override
    protected void onPause() {
        // Stops ringing while the screen is in the background; the ringtone reference is kept so
        // onResume can play it again.
        super.onPause();
        if (defaultRingtone != null && defaultRingtone.isPlaying()) {
            defaultRingtone.stop();
        }
    }

    @Event(value = {R.id.view_hangon,R.id.view_hangup,R.id.view_hf,R.id.view_open,
            R.id.video_ignore
    })
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.video_ignore:
                videoNewMsg.setVisibility(View.GONE);
                break;
            case R.id.view_hangon:
                if (defaultRingtone != null){
                    defaultRingtone.stop();
                    defaultRingtone = null;
                }
                myProgressDialog.show();
                // The answer result is handled in videoConnectCallback, which is where the room is
                // joined.
                keyRepository.videoConnect(new Gson().toJson(pushDeviceInfo),videoConnectCallback);
                break;
            case R.id.view_hangup:
                if (defaultRingtone != null){
                    defaultRingtone.stop();
                    defaultRingtone = null;
                }
                // Removing the listeners keeps further taps on the four call buttons from starting
                // more requests while the screen closes.
                hangOff.setOnClickListener(null);
                openDoor.setOnClickListener(null);
                handsFree.setOnClickListener(null);
                handsOn.setOnClickListener(null);
                // The server is told about the hang-up only when the call was answered; otherwise
                // the screen shows the message locally and closes after 1500 ms.
                if (handsFree.getVisibility() == View.VISIBLE) {
                    myProgressDialog.show();
                    keyRepository.videoHandoff(new Gson().toJson(pushDeviceInfo), videoHangupCallback);
                } else {
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.finish("您已挂断");
                    }
                    myProgressDialog.finish("您已挂断");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
                break;
            case R.id.view_open:
                if (defaultRingtone != null){
                    defaultRingtone.stop();
                    defaultRingtone = null;
                }
                // The result, including any password fallback, is handled in
                // videoOpendoorCallback.
                myProgressDialog.show();
                keyRepository.videoOpendoor(new Gson().toJson(pushDeviceInfo),videoOpendoorCallback);
                break;
            case R.id.view_hf:
                // When getCurrentMode returns 0 the tap switches to earpiece mode, otherwise to
                // speaker mode; the icon and label are changed to match each branch.
                if (playerManager.getCurrentMode() == 0){
                    playerManager.changeToEarpieceMode();
                    voiceModeImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_voice));
                    voiceModeTxt.setText("免提");
                }else{
                    playerManager.changeToSpeakerMode();
                    voiceModeImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_speak));
                    voiceModeTxt.setText("听筒");
                }
                break;
        }
    }

    /**
     * Code 0 joins the room with the push token, prepares the player manager and swaps the answer
     * button for the hands-free button, which marks the call as answered from then on.
     */
    private ResponseCallback<VideoConnectedRes> videoConnectCallback = new ResponseCallback<VideoConnectedRes>() {
        @Override
        public void onSuccess(VideoConnectedRes videoConnectedRes) {
            if (videoConnectedRes.code == 0){
                myProgressDialog.finish("接听成功");
                // Joining is asynchronous; the audio track is published later, when the listener
                // sees CONNECTED.
                engine.joinRoom(pushDeviceInfo.clientQiniuToken);
                playerManager.init(DeviceVideoPushActivity.this);
                handsFree.setVisibility(View.VISIBLE);
                handsOn.setVisibility(View.INVISIBLE);
            }else{
                myProgressDialog.dismiss();
                showFailMsg(videoConnectedRes.code,videoConnectedRes.msg,"视频连接失败，请退出重试");
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            myProgressDialog.dismiss();
            CustomToastUtils.showShort("视频连接失败，请退出重试");
        }
    };

    /**
     * Success and failure act the same way: leave the room if in it and close after 1500 ms, so a
     * failed server request still ends the call locally. The countdown also uses this callback
     * when it reaches zero.
     */
    private ResponseCallback<CommonRes> videoHangupCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes res) {
            if (engine.getRoomState() == QNRoomState.CONNECTED
                    || engine.getRoomState() == QNRoomState.RECONNECTED) {
                engine.leaveRoom();
            }
            myProgressDialog.finish("您已挂断");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }

        @Override
        public void onFail(CommonRes commonRes) {
            if (engine.getRoomState() == QNRoomState.CONNECTED
                    || engine.getRoomState() == QNRoomState.RECONNECTED) {
                engine.leaveRoom();
            }
            myProgressDialog.finish("您已挂断");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }
    };

    /**
     * On a nonzero code the checks run in order: when DeviceUtil.checkCardKey rejects the push,
     * the screen reports a timeout and closes after 800 ms; code 500 shows an error and stays
     * open; a code that checkTokenExpire handles stops here; any other code falls back to the
     * password dialog.
     */
    private ResponseCallback<CommonRes> videoOpendoorCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes commonRes) {
            if (commonRes.code == 0){
                myProgressDialog.finish("开门成功");
            }else{
                if (!DeviceUtil.checkCardKey(pushDeviceInfo)) {
                    myProgressDialog.dismiss();
                    showFailMsg(commonRes.msg,"开门超时");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                    return;
                }
                if (commonRes.code == 500){
                    myProgressDialog.dismiss();
                    showFailMsg(commonRes.msg,"鉴权失败");
                    return;
                }
                myProgressDialog.dismiss();
                // When checkTokenExpire returns true the code is treated as handled there and no
                // dialog is shown.
                if (checkTokenExpire(commonRes.code)) {
                    return;
                }
                showPasswordDialog();
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            if (!DeviceUtil.checkCardKey(pushDeviceInfo)) {
                myProgressDialog.dismiss();
                showFailMsg("","开门超时");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);
                return;
            }
            //密码开门
            myProgressDialog.dismiss();
            showPasswordDialog();
        }
    };

    /**
     * Computes a door password with DoorKeyHelper.totp from the mcuMac bytes, the bytes of the
     * first 12 hex characters of cardKey (6 bytes), and keyExpireMinute cast to char. substring(0,
     * 12) throws when cardKey is shorter than 12 characters.
     */
    private void showPasswordDialog() {
        RoomsData.getInstance().getDeviceList();
        String mcuMac = pushDeviceInfo.mcuMac;
        String cardKey = pushDeviceInfo.cardKey;
        String hexString = cardKey.substring(0, 12);
        int totp = DoorKeyHelper.totp(DataUtil.INSTANCE.hexStringToBytes(mcuMac), DataUtil.INSTANCE.hexStringToBytes(hexString), (char) pushDeviceInfo.keyExpireMinute);
        // The code is zero-padded to five digits, e.g. 4821 is shown as "04821"; tapping the
        // dialog's button only dismisses it.
        passwordDialog = DialogHelper.showPasswordDialog(this, String.format("%05d", totp), v -> {
            if (passwordDialog != null){
                passwordDialog.dismiss();
            }
        });
        passwordDialog.show();
    }

    /**
     * Becomes true once the room reaches CONNECTED; it tells the permission callback whether a
     * rebuilt track must be published at once.
     */
    private boolean hasPushAudio = false;

    private QNRTCEngineEventListener listener = new QNRTCEngineEventListener() {

        @Override
        public void onRoomStateChanged(QNRoomState state) {
            switch (state) {
                case IDLE:
                    break;
                case CONNECTING:
                    break;
                case CONNECTED:
                    hasPushAudio = true;
                    // Publishes whatever localAudioTrack holds at connect time, which may be the
                    // track rebuilt after a permission grant.
                    engine.publishTracks(Arrays.asList(localAudioTrack));
                    break;
                case RECONNECTING:
                    break;
                case RECONNECTED:
                    break;
            }
        }

        @Override
        public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            if (defaultRingtone != null) {
                defaultRingtone.stop();
                defaultRingtone = null;
            }
            for (QNTrackInfo trackInfo : trackInfoList) {
                if (trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                    pic.setVisibility(View.GONE);
                    engine.muteRemoteAudio(false);
                    engine.setRenderWindow(trackInfo, camera);
                    // The text starts at 00:45 and the listener below lowers telTime on each tick.
                    telTime = 45;
                    chronometer.setText("00:45");
                    chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            telTime--;
                            // Single digits get a leading zero: 9 shows as "00:09", while 12 shows
                            // as "00:12".
                            if (telTime < 10) {
                                chronometer.setText("00:0" + telTime);
                            } else {
                                chronometer.setText("00:" + telTime);
                            }
                            // At zero the countdown stops and a server hang-up is sent;
                            // videoHangupCallback then leaves the room and closes the screen.
                            if (telTime == 0) {
                                chronometer.stop();
                                keyRepository.videoHandoff(new Gson().toJson(pushDeviceInfo), videoHangupCallback);
                            }
                        }
                    });
                    chronometer.start();
                }
            }
        }

        // This callback and the remaining listener callbacks have empty bodies, so those engine
        // events are ignored.
        @Override
        public void onAudioRouteChanged(QNAudioDevice routing) {

        }

        @Override
        public void onCreateMergeJobSuccess(String mergeJobId) {

        }

        @Override
        public void onKickedOut(String userId) {

        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> trackInfoList) {

        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {

        }

        @Override
        public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {

        }

        @Override
        public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {

        }

        @Override
        public void onRemoteUserJoined(String remoteUserId, String userData) {

        }

        @Override
        public void onRemoteUserLeft(String remoteUserId) {

        }

        @Override
        public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList) {

        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {

        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }
    };

    /**
     * Handles two local actions: a hangup that matches the current call's guid ends the call, and
     * a new video call shows a banner offering to switch to it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.action.hangup":
                        PushDeviceInfo pushDeviceInfo = intent.getParcelableExtra("key_push_deviceinfo");
                        // TextUtils.equals also treats two null guids as equal, so such a hangup
                        // would be acted on.
                        if (!TextUtils.equals(DeviceVideoPushActivity.this.pushDeviceInfo.guid,pushDeviceInfo.guid)){
                            return;
                        }
                        CustomToastUtils.showShort("对方已挂断");
                        // After leaving the room the screen closes 1500 ms later, leaving time for
                        // the toast.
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
                    case "com.action.video":
                        // When the injected banner field is null, it is looked up here and its
                        // ignore button is wired to hide it.
                        if (videoNewMsg == null){
                            videoNewMsg = findViewById(R.id.video_new_view);
                            TextView ignore = findViewById(R.id.video_ignore);
                            ignore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoNewMsg.setVisibility(View.GONE);
                                }
                            });
                        }
                        PushDeviceInfo push = intent.getParcelableExtra("key_push_deviceinfo");
                        TextView msg = findViewById(R.id.video_msg);
                        TextView confirm = findViewById(R.id.video_confirm);
                        // The text is built from a prefix, the estate name and the device name,
                        // each added only when non-empty, then a suffix; when the push extra is
                        // null, only the prefix is shown.
                        String msgText = "来自";
                        if (push != null){
                            if (!TextUtils.isEmpty(push.estateName)){
                                msgText += push.estateName;
                            }
                            if (!TextUtils.isEmpty(push.deviceName)){
                                msgText += push.deviceName;
                            }
                            msgText += "的呼叫";
                        }
                        msg.setText(msgText);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (engine.getRoomState() == QNRoomState.CONNECTED
                                        || engine.getRoomState() == QNRoomState.RECONNECTED) {
                                    engine.leaveRoom();
                                }
                                // The received intent is reused, so its extras, including the new
                                // push info, carry over to the started screen, which is opened
                                // with NEW_TASK and CLEAR_TOP before this call screen closes.
                                intent.setAction("com.smart.action.msg");
                                intent.setPackage(getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                videoNewMsg.setVisibility(View.GONE);
                                finish();
                            }
                        });
                        videoNewMsg.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent within this app's process
     * reach the receiver.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter("com.action.hangup");
        intentFilter.addAction("com.action.video");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;

    /**
     * 申请通话所需的 MODIFY_AUDIO_SETTINGS 和 RECORD_AUDIO 权限
     */
    public void initPermission() {
        String[] array = {
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO
        };
        // Only permissions not yet granted are collected, so nothing is requested when both are
        // already granted.
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : array) {
            int ret = ContextCompat.checkSelfPermission(this, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // The array is sized to the missing list so toArray fills it exactly.
        String[] deniedPermissions = new String[mPermissionList.size()];
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(deniedPermissions), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 请求权限的回调
     * 授予音频权限后重新创建本地音频轨道，已进房时立即发布
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permissions are checked directly, whatever requestCode and grantResults hold.
        if (PermissionUtils.isGranted(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO)) {
            // The track is rebuilt with the same source, 64000 bit/s bitrate and master flag as in
            // initViews.
            localAudioTrack = engine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setBitrate(64 * 1000)
                    .setMaster(true)
                    .create();
            // When the room has not yet connected, the CONNECTED branch of the listener publishes
            // localAudioTrack, which by then refers to this new track.
            if (hasPushAudio) {
                engine.publishTracks(Arrays.asList(localAudioTrack));
            }
        }
    }
}
