/*
 * A single shared instance remembers the chosen audio mode and applies it through AudioManager.
 * init must run before either change method, because audioManager stays null until then.
 */
package com.smart.community.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio to the loudspeaker or the earpiece. init starts on the loudspeaker, whose
 * mode is AudioManager.MODE_NORMAL (0).
 */
public class PlayerManager {

    private static final PlayerManager manager = new PlayerManager();

    private AudioManager audioManager;
    private int currentMode = AudioManager.MODE_NORMAL;

    public static PlayerManager getManager() {
        return manager;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        changeToSpeakerMode();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void changeToSpeakerMode() {
        currentMode = AudioManager.MODE_NORMAL;
        audioManager.setMode(currentMode);
        audioManager.setSpeakerphoneOn(true);
    }

    public void changeToEarpieceMode() {
        currentMode = AudioManager.MODE_IN_COMMUNICATION;
        // The speaker is switched off before entering communication mode, the reverse of the order
        // in changeToSpeakerMode.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(currentMode);
    }
}
