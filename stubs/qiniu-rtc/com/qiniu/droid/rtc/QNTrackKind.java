// Stand-in for the Qiniu RTC SDK's QNTrackKind.
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO, VIDEO
}
