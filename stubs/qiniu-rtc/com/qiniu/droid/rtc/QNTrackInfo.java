// Stand-in for the Qiniu RTC SDK's QNTrackInfo: a local or remote track description; no media behind it.
package com.qiniu.droid.rtc;

public class QNTrackInfo {
    private final QNSourceType sourceType;
    private final int bitrate;
    private final boolean master;

    QNTrackInfo(QNSourceType sourceType, int bitrate, boolean master) {
        this.sourceType = sourceType;
        this.bitrate = bitrate;
        this.master = master;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    @Override
    public String toString() {
        return "QNTrackInfo{" + sourceType + ", bitrate=" + bitrate + ", master=" + master + "}";
    }
}
