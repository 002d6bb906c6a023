// Stand-in for the Qiniu RTC SDK's QNSourceType.
package com.qiniu.droid.rtc;

public enum QNSourceType {
    AUDIO, VIDEO_CAMERA
}
