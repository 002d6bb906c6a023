// Stand-in for the Qiniu RTC SDK's QNAudioDevice: only a listener parameter type; no audio routes are reported.
package com.qiniu.droid.rtc.model;

public class QNAudioDevice {
}
