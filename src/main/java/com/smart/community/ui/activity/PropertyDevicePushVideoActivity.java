/*
 * Handles an incoming video call pushed from a property device: it reads the call data from the
 * intent, rings, and counts down the seconds left to answer. Answering reports the call to the
 * server by its guid, and a zero result code joins the RTC room with the pushed token. Once the
 * room is CONNECTED, the local audio and camera tracks are published. When the remote video is
 * subscribed, ringing stops, the video is drawn into the camera view and a 45-second talk
 * countdown starts. engine, pushTrackList, telTime and defaultRingtone are set up in
 * initViews/initData and then read by the engine listener, the click handler and the broadcast
 * receiver; most ways of ending close the screen after a 1.5-second delay, and onDestroy leaves
 * the room and destroys the engine.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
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
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.PushPropertyDeviceInfo;
import com.smart.community.net.req.PropertyDeviceCallConnectedRequest;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PlayerManager;
import com.smart.community.utils.RingtoneUtil;
import com.smart.community.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * xUtils annotation naming the layout; the ViewInject fields below refer to views in that layout.
 */
@ContentView(R.layout.activity_property_device_push_video)
public class PropertyDevicePushVideoActivity extends XUtilsBaseActivity {


    private static final String TAG = "PropertyDevicePushVideoActivity";

    /**
     * Surface the subscribed remote video is rendered into via setRenderWindow; released in
     * onDestroy.
     */
    @ViewInject(R.id.camera)
    private QNSurfaceView camera;

    /**
     * Its click listener is cleared when the user hangs up.
     */
    @ViewInject(R.id.view_open)
    private View openDoor;

    @ViewInject(R.id.view_hangup)
    private View hangOff;

    /**
     * Made visible only after the server accepts the answer, so its visibility tells the hang-up
     * branch whether the call was answered.
     */
    @ViewInject(R.id.view_hf)
    private View handsFree;

    /**
     * Answer button: visible while ringing and hidden once the answer succeeds.
     */
    @ViewInject(R.id.view_hangon)
    private View handsOn;

    @ViewInject(R.id.pic)
    private ImageView pic;

    @ViewInject(R.id.img_hf)
    private ImageView voiceModeImg;

    @ViewInject(R.id.txt_hf)
    private TextView voiceModeTxt;

    @ViewInject(R.id.door_intro)
    private TextView location;

    @ViewInject(R.id.door)
    private TextView door;

    /**
     * Banner shown when another property-device call arrives during this one; the receiver looks
     * it up again if it is null.
     */
    @ViewInject(R.id.video_new_view)
    private View videoNewMsg;

    /**
     * Used only as a one-second ticker; its text is rewritten from telTime on every tick instead
     * of showing elapsed time.
     */
    @ViewInject(R.id.time)
    private Chronometer chronometer;

    /**
     * Seconds left, decremented once per tick; set to at most 30 from the push timestamp before
     * answering, and reset to 45 once the remote video is subscribed.
     */
    private int telTime = 45;
    /**
     * Set once the room is connected, so a later permission grant knows whether to publish the
     * rebuilt audio track straight away.
     */
    private boolean hasPushAudio = false;

    private PlayerManager playerManager;

    private QNTrackInfo localAudioTrack;
    private QNTrackInfo localVideoTrack;
    /**
     * Holds the local audio and camera tracks built in initViews, published together when the room
     * reaches CONNECTED.
     */
    private List<QNTrackInfo> pushTrackList = new ArrayList<>();
    /**
     * Stopped and nulled on answer, hang-up, remote subscribe and destroy, so a null value means
     * ringing is over and onResume will not restart it.
     */
    private Ringtone defaultRingtone;

    private PushPropertyDeviceInfo pushDeviceInfo;

    private MyProgressDialog myProgressDialog;

    private Dialog passwordDialog;

    /**
     * Created in initViews and set to null in onDestroy; it is never created if initViews finishes
     * early.
     */
    private QNRTCEngine engine;

    /**
     * RTC engine callbacks; only room-state changes, subscriptions and a remote user leaving have
     * bodies.
     */
    private QNRTCEngineEventListener listener = new QNRTCEngineEventListener() {
        @Override
        public void onRoomStateChanged(QNRoomState state) {
            // Only CONNECTED publishes the tracks; every other state is ignored here.
            switch (state) {
                case CONNECTED:
                    hasPushAudio = true;
                    engine.publishTracks(pushTrackList);
                    break;
            }
        }

        @Override
        public void onSubscribed(String s, List<QNTrackInfo> list) {
            // Remote media arriving means the call is live, so ringing stops here as well.
            if (defaultRingtone != null) {
                defaultRingtone.stop();
                defaultRingtone = null;
            }

            for (QNTrackInfo info : list) {
                // Only video tracks drive the UI; with auto-subscribe on, audio tracks arrive in
                // the same list and are simply skipped by this check.
                if (info.getTrackKind().equals(QNTrackKind.VIDEO)) {
                    pic.setVisibility(View.GONE);
                    engine.muteRemoteAudio(false);
                    engine.setRenderWindow(info, camera);
                    // Talk time is limited to 45 seconds: the ticks show 44, 43, and so on; at 9
                    // the text becomes "00:09", and at 0 the call is hung up.
                    telTime = 45;
                    chronometer.setText("00:"+telTime);
                    // Replaces the answer-window listener, which was removed when the user
                    // answered.
                    chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            telTime = telTime - 1;
                            if (telTime < 10) {
                                chronometer.setText("00:0" + telTime);
                            } else {
                                chronometer.setText("00:" + telTime);
                            }
                            // Stopping first prevents further ticks; handup then reports the
                            // hang-up to the server and closes the screen.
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
        public void onError(int i, String s) {

        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> list) {

        }

        @Override
        public void onRemotePublished(String s, List<QNTrackInfo> list) {

        }

        @Override
        public void onRemoteUserJoined(String s, String s1) {

        }

        @Override
        public void onRemoteUserLeft(String s) {
            // The room leave and the toast are posted to the UI thread because this callback comes
            // from the engine.
            ThreadUtils.runOnUiThread(() -> {
                // Leaving is only attempted while CONNECTED or RECONNECTED; the same guard recurs
                // wherever the room is left.
                if (engine.getRoomState() == QNRoomState.CONNECTED
                        || engine.getRoomState() == QNRoomState.RECONNECTED) {
                    engine.leaveRoom();
                }
                CustomToastUtils.showLong("对方已掉线或离开房间");

            });
            // The 1.5-second delay lets the toast be seen before the activity finishes;
            // mainHandler comes from the base activity.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500L);


        }

        @Override
        public void onRemoteUnpublished(String s, List<QNTrackInfo> list) {

        }

        @Override
        public void onRemoteUserMuted(String s, List<QNTrackInfo> list) {

        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {

        }


        @Override
        public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {

        }


        @Override
        public void onMessageReceived(QNCustomMessage qnCustomMessage) {

        }

        @Override
        public void onCreateMergeJobSuccess(String s) {

        }

        @Override
        public void onKickedOut(String s) {

        }
    };

    private KeyRepository keyRepository;

    /**
     * Permissions are requested first; initViews then builds the engine and tracks and may finish
     * early. initData repeats the intent check before ringing, and the receiver is registered
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermission();
        initViews();
        initData();

        registerBroadcast();
    }

    /**
     * Tear-down order: stop ringing, leave the room if connected, destroy the engine, release the
     * surface, then unregister the receiver, ignoring any exception from the unregister call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (defaultRingtone != null) {
            defaultRingtone.stop();
            defaultRingtone = null;
        }
        // engine is null when initViews returned before creating it.
        if (engine != null) {
            if (engine.getRoomState() == QNRoomState.CONNECTED
                    || engine.getRoomState() == QNRoomState.RECONNECTED) {
                engine.leaveRoom();
            }
            engine.destroy();
            engine = null;
        }
        if (camera != null)
            camera.release();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }

    }


    /**
     * Reads the pushed call, builds the engine, the local tracks and the progress dialog, and
     * starts the answer-window countdown.
     */
    private void initViews() {
        pushDeviceInfo = (PushPropertyDeviceInfo) getIntent().getSerializableExtra("data");
        // The client token is required later by joinRoom, so without data or a token the screen
        // closes.
        if (pushDeviceInfo == null || TextUtils.isEmpty(pushDeviceInfo.clientQiniuToken)) {
            finish();
            return;
        }
        keyRepository = new KeyRepository();

        engine = QNRTCEngine.createEngine(getApplicationContext());
        // Auto-subscribe delivers remote tracks to onSubscribed without explicit subscribe calls.
        engine.setAutoSubscribe(true);
        engine.setEventListener(listener);
        // Audio track at 64 kbps; both tracks are master tracks.
        localAudioTrack = engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setBitrate(64000).setMaster(true).create();
        localVideoTrack = engine.createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).setMaster(true).create();

        pushTrackList.add(localAudioTrack);
        pushTrackList.add(localVideoTrack);

        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");

        playerManager = PlayerManager.getManager();

        // A pushed call can be answered for 30 seconds after its timestamp
        int createTime = (int) ((System.currentTimeMillis() - pushDeviceInfo.getTimestamp()) / 1000L);
        // Example: a timestamp 12.9 s old gives createTime 12 (integer division truncates) and
        // remainingTime 18, shown as "00:18".
        int remainingTime = 30 - createTime;
        // A call 30 or more seconds old is treated as expired and closed at once.
        if (remainingTime <= 0) {
            CustomToastUtils.showLong("该呼叫已无效");
            finish();
            return;
        }
        this.telTime = remainingTime;

        // Single digits are zero-padded, so 7 seconds shows as "00:07".
        chronometer.setText("00:" + (this.telTime < 10 ? "0" + this.telTime : this.telTime));
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                telTime = telTime - 1;
                if (telTime < 10) {
                    chronometer.setText("00:0" + telTime);
                } else {
                    chronometer.setText("00:" + telTime);
                }
                // The answer window ran out: the screen closes without any hang-up request to the
                // server.
                if (telTime == 0) {
                    chronometer.stop();
                    CustomToastUtils.showLong("接听时限已到");
                    finish();
                }
            }
        });
        chronometer.start();

    }

    /**
     * A new push replaces the current call data and reruns initData, which restarts ringing and
     * the estate label; the engine and the countdown from initViews are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.pushDeviceInfo = (PushPropertyDeviceInfo) intent.getSerializableExtra("data");

        initData();
    }

    /**
     * Resets the buttons to the unanswered state, checks the call data and the login, then starts
     * ringing and fills in the estate label.
     */
    private void initData() {
        if (handsFree != null) {
            handsFree.setVisibility(View.INVISIBLE);
        }
        if (handsOn != null) {
            handsOn.setVisibility(View.VISIBLE);
        }

        if (pushDeviceInfo == null || TextUtils.isEmpty(pushDeviceInfo.clientQiniuToken)) {
            finish();
            return;
        }
        if (!UserData.getInstance().isLogin()) {
            finish();
            return;
        }
        defaultRingtone = RingtoneUtil.getDefaultRingtone(this, RingtoneManager.TYPE_RINGTONE);

        // Plays the ringtone after a 1000 ms delay on the IO pool, with a priority argument of 10;
        // defaultRingtone is rechecked because an answer or hang-up may have nulled it during the
        // delay.
        ThreadUtils.executeByIoWithDelay(new ThreadUtils.SimpleTask<Void>() {
            @Nullable
            @Override
            public Void doInBackground() throws Throwable {
                if (PropertyDevicePushVideoActivity.this != null && defaultRingtone != null) {
                    defaultRingtone.play();
                }
                return null;
            }

            @Override
            public void onSuccess(@Nullable Void result) {

            }
        }, 1000L, TimeUnit.MILLISECONDS, 10);

        // The estate name is shown framed by dashes, for example "- Name -"; otherwise the label
        // is made INVISIBLE, so its layout space is kept.
        if (!TextUtils.isEmpty(pushDeviceInfo.estateName)) {
            String db = "- " + pushDeviceInfo.estateName + " -";
            location.setText(db);
            location.setVisibility(View.VISIBLE);

        } else {
            location.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Resumes ringing after returning to the screen, but only while the call is still unanswered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (defaultRingtone != null && !defaultRingtone.isPlaying()) {
            defaultRingtone.play();
        }

    }

    /**
     * Stops the sound but keeps the ringtone object, so onResume can play it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (defaultRingtone != null && defaultRingtone.isPlaying()) {
            defaultRingtone.stop();
        }
    }

    /**
     * xUtils routes clicks on the listed view ids to this method.
     */
    @Event({R.id.view_open, R.id.view_hangup, R.id.view_hangon, R.id.view_hf, R.id.video_ignore})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            // Hang-up stops ringing and detaches the button listeners so that repeated taps do
            // nothing.
            case R.id.view_hangup:
                if (defaultRingtone != null) {
                    defaultRingtone.stop();
                    defaultRingtone = null;
                }
                hangOff.setOnClickListener(null);
                openDoor.setOnClickListener(null);
                handsFree.setOnClickListener(null);
                handsOn.setOnClickListener(null);



                // An answered call, with handsFree visible, is reported to the server through
                // handup; an unanswered one only shows the message and closes after 1.5 s.
                if (handsFree.getVisibility() == View.VISIBLE) {
                    myProgressDialog.show();
                    handup();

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
                    }, 1500L);
                }

                break;

            // Answering stops ringing and the answer countdown, and clears its tick listener so
            // the window timer can no longer close the screen.
            case R.id.view_hangon:
                if (defaultRingtone != null) {
                    defaultRingtone.stop();
                    defaultRingtone = null;
                }

                myProgressDialog.show();
                try {
                    chronometer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chronometer.setText("00:00");
                chronometer.setOnChronometerTickListener(null);
                // The request carries only the guid from the push data.
                PropertyDeviceCallConnectedRequest request = new PropertyDeviceCallConnectedRequest();
                request.setGuid(pushDeviceInfo.guid);
                SmartCommunityRestClient.getClient().getSmartCommunityService()
                        .propertyDeviceCallConnected(request).enqueue(new Callback<AppRes>() {
                    @Override
                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                        // A null body is treated as a failure: the dialog is dismissed but the
                        // screen stays open.
                        AppRes res = response.body();
                        if (res == null) {
                            myProgressDialog.dismiss();
                            CustomToastUtils.showShort("视频连接失败，请退出重试");
                            return;
                        }
                        // Code 0 means success: join the room with the pushed token, set up audio
                        // routing and swap the buttons so that a later hang-up takes the server
                        // path; publishing happens in onRoomStateChanged.
                        if (res.getCode() == 0) {
                            myProgressDialog.finish("接听成功");
                            engine.joinRoom(pushDeviceInfo.clientQiniuToken);
                            playerManager.init(PropertyDevicePushVideoActivity.this);
                            handsFree.setVisibility(View.VISIBLE);
                            handsOn.setVisibility(View.INVISIBLE);
                        } else {
                            myProgressDialog.dismiss();
                            // showFailMsg comes from the base activity; the last argument is the
                            // fallback text.
                            showFailMsg(res.getCode(), res.getMsg(), "视频连接失败，请退出重试");

                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes> call, Throwable t) {
                        myProgressDialog.dismiss();
                        CustomToastUtils.showShort("视频连接失败，请退出重试");
                    }
                });
                break;

            // Toggles audio output: from MODE_NORMAL it switches to the earpiece, otherwise to the
            // speaker, and swaps the icon and label to match.
            case R.id.view_hf:
                if (playerManager.getCurrentMode() == AudioManager.MODE_NORMAL) {
                    playerManager.changeToEarpieceMode();
                    voiceModeImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_voice));
                    voiceModeTxt.setText("免提");
                } else {
                    playerManager.changeToSpeakerMode();
                    voiceModeImg.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_speak));
                    voiceModeTxt.setText("听筒");
                }
                break;
            case R.id.video_ignore:
                videoNewMsg.setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Listens for two local actions: the remote side hanging up, and another call arriving.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter("com.action.hangup.pd");
        filter.addAction("com.action.video.pd");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.action.hangup.pd":
                    // Hang-up broadcasts for other calls are ignored by comparing guids.
                    PushPropertyDeviceInfo info = (PushPropertyDeviceInfo) intent.getSerializableExtra("data");
                    if (!TextUtils.equals(pushDeviceInfo.guid, info.guid)) {
                        return;
                    }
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
                    }, 1500L);
                    break;

                case "com.action.video.pd":
                    // The injected banner is normally present; if it is null, it is looked up here
                    // and its ignore button is wired up.
                    if (videoNewMsg == null) {
                        videoNewMsg = findViewById(R.id.video_new_view);
                        TextView ignore = (TextView) findViewById(R.id.video_ignore);
                        ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                videoNewMsg.setVisibility(View.GONE);
                            }
                        });
                    }
                    PushPropertyDeviceInfo mInfo = (PushPropertyDeviceInfo) intent.getSerializableExtra("data");

                    TextView msg = (TextView) findViewById(R.id.video_msg);
                    TextView confirm = (TextView) findViewById(R.id.video_confirm);
                    // The message is a fixed prefix, then the estate name if one is present, then
                    // two fixed suffixes; with no data only the prefix is shown.
                    String str = "来自";
                    if (mInfo != null) {
                        if (!TextUtils.isEmpty(mInfo.estateName)) {
                            str += mInfo.estateName;
                        }

                        str += "物业机";

                        str += "的呼叫";

                    }
                    msg.setText(str);
                    // Confirming leaves the room and re-sends the received broadcast intent, with
                    // its data extra, under a new action limited to this package as a new task
                    // with CLEAR_TOP, then closes this screen.
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (engine.getRoomState() == QNRoomState.CONNECTED
                                    || engine.getRoomState() == QNRoomState.RECONNECTED) {
                                engine.leaveRoom();
                            }
                            intent.setAction("com.smart.action.pdmsg");
                            intent.setPackage(getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            videoNewMsg.setVisibility(View.GONE);
                            finish();
                        }
                    });
                    videoNewMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Requests only those of the three permissions not yet granted, using request code 123; the
     * result is handled in onRequestPermissionsResult whatever the code.
     */
    public void initPermission() {
        String[] perms = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        List<String> permList = new ArrayList<>();

        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                permList.add(perm);
        }

        // Sized to the list so that toArray fills this array.
        String[] deniedPerms = new String[permList.size()];

        if (!permList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permList.toArray(deniedPerms), 123);
        }
    }

    /**
     * Reports the hang-up by guid; success and failure are handled the same way: leave the room if
     * connected, show the message, and close after 1.5 s.
     */
    private void handup() {
        PropertyDeviceCallConnectedRequest request = new PropertyDeviceCallConnectedRequest();
        request.setGuid(pushDeviceInfo.guid);
        SmartCommunityRestClient.getClient().getSmartCommunityService().propertyDeviceCallHangup(request).enqueue(new Callback<AppRes>() {
            @Override
            public void onResponse(Call<AppRes> call, Response<AppRes> response) {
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
                }, 1500L);
            }

            @Override
            public void onFailure(Call<AppRes> call, Throwable t) {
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
                }, 1500L);
            }
        });
    }

    /**
     * The camera permission is not checked here; if both audio permissions are granted, the audio
     * track is rebuilt and, when the room has already connected, it is published at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtils.isGranted(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO)) {
            localAudioTrack = engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setBitrate(64000).setMaster(true).create();
            if (hasPushAudio) {
                engine.publishTracks(Arrays.asList(localAudioTrack));
            }
        }
    }
}
