// Stand-in for the Qiniu RTC SDK's QNSurfaceView: a plain View; nothing is rendered.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QNSurfaceView extends View {
    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
    }
}
