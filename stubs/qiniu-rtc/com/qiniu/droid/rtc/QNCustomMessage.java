// Stand-in for the Qiniu RTC SDK's QNCustomMessage: only a listener parameter type; no messages are delivered.
package com.qiniu.droid.rtc;

public class QNCustomMessage {
}
