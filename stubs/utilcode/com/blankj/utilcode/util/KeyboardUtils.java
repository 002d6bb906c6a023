// Stand-in for AndroidUtilCode's KeyboardUtils: show/hide the soft keyboard and watch its height.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

public final class KeyboardUtils {
    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    private static final WeakHashMap<Window, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    private static InputMethodManager imm() {
        return (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(View view) {
        if (view == null) return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = imm();
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = imm();
        if (view != null && imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        View v = activity.getCurrentFocus();
        hideSoftInput(v != null ? v : activity.getWindow().getDecorView());
    }

    public static boolean isSoftInputVisible(Activity activity) {
        return softInputHeight(activity.getWindow()) > 0;
    }

    private static int softInputHeight(Window window) {
        View decor = window.getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        int diff = decor.getBottom() - r.bottom;
        return diff > decor.getHeight() / 4 ? diff : 0;
    }

    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        final Window window = activity.getWindow();
        unregisterSoftInputChangedListener(window);
        final int[] last = {softInputHeight(window)};
        ViewTreeObserver.OnGlobalLayoutListener l = () -> {
            int h = softInputHeight(window);
            if (h != last[0]) {
                last[0] = h;
                listener.onSoftInputChanged(h);
            }
        };
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(l);
        LISTENERS.put(window, l);
    }

    public static void unregisterSoftInputChangedListener(Window window) {
        ViewTreeObserver.OnGlobalLayoutListener l = LISTENERS.remove(window);
        if (l != null) window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(l);
    }
}
