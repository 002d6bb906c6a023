// Stand-in for the Qiniu RTC SDK's QNRTCEngine: no media and no server. joinRoom reports CONNECTING then CONNECTED, publishTracks reports onLocalPublished; no remote user ever appears. Callbacks come on the main thread.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNRTCEngine {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<QNTrackInfo> published = new ArrayList<>();
    private final Map<QNTrackInfo, QNSurfaceView> renderWindows = new HashMap<>();
    private QNRTCEngineEventListener listener;
    private QNRoomState state = QNRoomState.IDLE;
    private String roomToken;
    private boolean autoSubscribe, remoteAudioMuted;

    private QNRTCEngine() {
    }

    /**
     * The context is ignored, and the engine is built with no device or network setup, unlike the
     * SDK, which initialises its media engine with it.
     */
    public static QNRTCEngine createEngine(Context context) {
        return new QNRTCEngine();
    }

    public void setEventListener(QNRTCEngineEventListener listener) {
        this.listener = listener;
    }

    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    public QNTrackInfoBuilder createTrackInfoBuilder() {
        return new QNTrackInfoBuilder();
    }

    public QNRoomState getRoomState() {
        return state;
    }

    public void joinRoom(String roomToken) {
        this.roomToken = roomToken;
        moveTo(QNRoomState.CONNECTING);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state == QNRoomState.CONNECTING) moveTo(QNRoomState.CONNECTED);
            }
        });
    }

    public void leaveRoom() {
        main.removeCallbacksAndMessages(null);
        published.clear();
        renderWindows.clear();
        roomToken = null;
        state = QNRoomState.IDLE;
    }

    public void publishTracks(final List<QNTrackInfo> tracks) {
        published.addAll(tracks);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocalPublished(tracks);
            }
        });
    }

    public void muteRemoteAudio(boolean muted) {
        remoteAudioMuted = muted;
    }

    /**
     * The view is only recorded against the track and nothing is drawn into it, unlike the SDK,
     * which renders that track in the given window.
     */
    public void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView view) {
        renderWindows.put(trackInfo, view);
    }

    public void destroy() {
        leaveRoom();
        listener = null;
    }

    private void moveTo(QNRoomState newState) {
        state = newState;
        if (listener != null) listener.onRoomStateChanged(newState);
    }
}
