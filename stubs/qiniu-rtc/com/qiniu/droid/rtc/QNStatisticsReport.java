// Stand-in for the Qiniu RTC SDK's QNStatisticsReport: only a listener parameter type; no statistics are reported.
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
}
