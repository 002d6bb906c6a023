// Stand-in for AndroidUtilCode's ToastUtils: plain text toasts and a custom-view toast builder.
package com.blankj.utilcode.util;

import android.view.View;
import android.widget.Toast;

public final class ToastUtils {
    private int gravity = -1;
    private int xOffset;
    private int yOffset;
    private boolean isLong;

    public static ToastUtils make() {
        return new ToastUtils();
    }

    public ToastUtils setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public ToastUtils setDurationIsLong(boolean isLong) {
        this.isLong = isLong;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void show(View view) {
        ThreadUtils.runOnUiThread(() -> {
            Toast t = new Toast(Utils.getApp());
            t.setView(view);
            t.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (gravity != -1) t.setGravity(gravity, xOffset, yOffset);
            t.show();
        });
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        CharSequence s = text == null ? "null" : text;
        // Each call shows a new toast, while AndroidUtilCode first cancels the toast it showed
        // before.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), s, duration).show());
    }
}
