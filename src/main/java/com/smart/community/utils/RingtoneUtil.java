/*
 * Resolves the user's default sound Uri for a type and wraps it in a Ringtone through
 * RingtoneManager.
 */
package com.smart.community.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class RingtoneUtil {

    /** The ringtone the user set for the type, e.g. RingtoneManager.TYPE_RINGTONE. */
    public static Ringtone getDefaultRingtone(Context context, int type) {
        return RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, type));
    }
}
