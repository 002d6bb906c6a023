/*
 * Colors an activity's status bar on Lollipop and later, optionally darkened, and on Marshmallow
 * and later switches the icons between dark and light. Older versions are left untouched.
 */
package com.smart.community.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colors the status bar. alpha (0-255) darkens the color, 0 keeps it as given; darkFont asks
     * for dark status-bar icons (Android 6+).
     */
    public static void setColor(Activity activity, int color, int alpha, boolean darkFont) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Each RGB channel is scaled by 1 - alpha/255 and rounded, while the color's own alpha is
        // kept; for example, red 200 with alpha 51 becomes 160.
        float a = 1 - alpha / 255f;
        int c = Color.argb(Color.alpha(color), (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        // The window must draw the system-bar background for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(c);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; the other system UI flags are kept.
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
