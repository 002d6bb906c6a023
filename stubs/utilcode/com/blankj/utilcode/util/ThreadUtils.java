// Stand-in for AndroidUtilCode's ThreadUtils: IO pool for tasks, results and UI work on the main looper.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {
    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
        }
    }

    private static final ScheduledExecutorService IO = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "utils-io");
        t.setDaemon(true);
        return t;
    });

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static <T> void executeByIo(SimpleTask<T> task) {
        IO.execute(() -> run(task));
    }

    /** priority is accepted for compatibility; pool threads keep their normal priority. */
    public static <T> void executeByIoWithDelay(SimpleTask<T> task, long delay, TimeUnit unit, int priority) {
        IO.schedule(() -> run(task), delay, unit);
    }

    private static <T> void run(SimpleTask<T> task) {
        try {
            T result = task.doInBackground();
            runOnUiThread(() -> task.onSuccess(result));
        } catch (Throwable t) {
            runOnUiThread(() -> task.onFail(t));
        }
    }
}
