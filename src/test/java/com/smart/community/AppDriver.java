/*
 * A test harness that keeps its own back stack of Robolectric ActivityControllers and moves each
 * through its lifecycle. Every step idles the main looper by 20 ms of device time and sleeps 20 ms
 * of real time. It then takes the next activity the app started from the application shadow and
 * either launches it or records it, and finishes any activity that called finish. Tests drive it
 * with start, click, type, touchItem and until, and read the screen with view, texts and shows.
 */
package com.smart.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android for the app under Robolectric: starts the activities the app asks for
 * (explicit or by action), keeps them in a back stack with their lifecycle, hands results back,
 * and lets time pass. Intents for other apps (dialer, settings, browser) are kept in {@link #outside}.
 */
public class AppDriver {
    /**
     * One stack slot: the controller and the request code it was started with, or -1 when no
     * result is wanted. finish uses the code to pass the result to the screen below.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom first; the last entry is the top screen.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Filled in start order with every intent that does not resolve to a class of this app.
     */
    public final List<Intent> outside = new ArrayList<>();

    public Activity start(Intent intent) {
        // The first screen is launched without a request code, so it hands no result back.
        launch(intent, -1);
        return top();
    }

    public Activity start(Class<? extends Activity> activity) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public Activity top() {
        // Null when every screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        if (!type.isInstance(a)) {
            throw new AssertionError("on " + (a == null ? "no screen" : a.getClass().getSimpleName()) + ", not " + type.getSimpleName());
        }
        return (T) a;
    }

    /** Lets the given time pass on the device, following the app as it goes. */
    public void run(long millis) {
        // Runs at least one step even for 0 ms. Time is wall-clock time, and each step takes about
        // 20 ms of sleep plus its own work.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time pass until the condition holds (10 s at most). */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The condition is checked after each step, so it sees any screen that step launched
            // or finished.
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + describe());
            }
        }
    }

    /** Lets time pass until the given screen is on top. */
    public <T extends Activity> T until(Class<T> screen) {
        until(() -> screen.isInstance(top()));
        return top(screen);
    }

    private void step() {
        // Device time moves by 20 ms in the looper, so posted delays and timers run. The real
        // sleep lets work on other threads, such as network answers, progress before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The for-result record is peeked before the plain queue is read. When its Intent is the
        // same object as the next started one, it is taken off its own queue too and its request
        // code is kept.
        ShadowActivity.IntentForResult forResult = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            int requestCode = -1;
            if (forResult != null && forResult.intent == next) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
            // Only one start is handled per step. A second queued start waits for the next step.
            launch(next, requestCode);
        }
        // Walked from the top down, so removing an entry does not shift the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. It counts as the app's own
        // only when the match is in this package; otherwise it goes to outside.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type;
        try {
            // A class name that does not load also sends the intent to outside.
            type = component == null ? null : (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            outside.add(intent);
            return;
        }
        int launchMode = launchMode(component);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Looks for an existing instance from the top down, unless CLEAR_TASK empties the stack
        // anyway. CLEAR_TOP or singleTask reuse an instance anywhere in the stack. singleTop, by
        // manifest or by flag, reuses one only when it is on top.
        for (int i = stack.size() - 1; i >= 0 && !clearTask; i--) {
            boolean reuse = stack.get(i).controller.get().getClass() == type
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (i == stack.size() - 1 && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)));
            if (reuse) {
                // Everything above the reused entry is destroyed, top first.
                while (stack.size() - 1 > i) {
                    Entry e = stack.remove(stack.size() - 1);
                    e.controller.pause().stop().destroy();
                }
                Entry e = stack.get(i);
                // Any launch mode other than standard, or the SINGLE_TOP flag, keeps the instance
                // and gives it the intent through onNewIntent. It is then restarted and resumed,
                // unless it finished itself in onNewIntent.
                boolean singleTop = launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                if (singleTop) {
                    e.controller.newIntent(intent);
                    if (!e.controller.get().isFinishing()) {
                        e.controller.restart().resume();
                    }
                    return;
                }
                // A standard activity reached through CLEAR_TOP is replaced. For stack [A, B, C]
                // and B with CLEAR_TOP, C and B are destroyed and a new B is created above A.
                stack.remove(i);
                e.controller.destroy();
                break;
            }
        }
        // With CLEAR_TASK every entry is destroyed, top first, before the new one is created.
        if (clearTask) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        }
        // The screen below is paused before the new one is created and stopped after it is set up,
        // matching Android's order. A finishing screen is skipped because step finishes it.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        // Added before setup, so top() already returns the new activity during its onCreate, and a
        // finish called there is seen in the next step.
        stack.add(new Entry(c, requestCode));
        c.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private void finish(int i) {
        Entry e = stack.remove(i);
        // After the remove, i equals the size exactly when the entry was the last one.
        boolean wasTop = i == stack.size();
        // The finished activity is kept so its result code and Intent can still be read after
        // destroy.
        Activity done = e.controller.get();
        e.controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            // A new top that is itself finishing is left for the rest of step's top-down loop.
            if (top.controller.get().isFinishing()) {
                return;
            }
            top.controller.restart();
            // Request code -1, from start or a plain startActivity, means no result is delivered.
            // Otherwise the result arrives between restart and resume, as on a device.
            if (e.requestCode >= 0) {
                shadowOf(top.controller.get()).callOnActivityResult(e.requestCode,
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            top.controller.resume();
        }
    }

    /**
     * A component the package manager does not know is treated as standard launch mode.
     */
    private static int launchMode(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The view of the top screen, or of the dialog in front of it, with that id. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        // The latest dialog is tried first, but only if it is showing and holds the id; otherwise
        // the top screen is searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return (V) dialog.findViewById(id);
        }
        V v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " on " + describe());
        }
        return v;
    }

    public void click(int id) {
        View v = view(id);
        pace();
        v.performClick();
        // One step after the click lets what it posted run and lets any screen it started open.
        step();
    }

    private long lastTap;

    /** A person's taps come some time apart; xUtils drops a second tap within 300 ms. */
    private void pace() {
        // Waits until 350 ms after the previous tap. For example, a tap 100 ms after the last one
        // first lets 250 ms pass.
        long wait = lastTap + 350 - System.currentTimeMillis();
        if (wait > 0) {
            run(wait);
        }
        lastTap = System.currentTimeMillis();
    }

    /** Taps the row at an adapter position of a list, or a view with the given id inside it. */
    public void clickItem(int listId, int position, int childId) {
        View row = row(listId, position);
        // A childId of 0 taps the row itself.
        pace();
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        step();
    }

    /** A finger's tap on the middle of the row at an adapter position: down and up through its window. */
    public void touchItem(int listId, int position) {
        View row = row(listId, position);
        step(); // lays the list out with the row scrolled wholly into view
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row's centre in window coordinates, which is the frame the root view's dispatch
        // uses.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        pace();
        long t = SystemClock.uptimeMillis();
        // Both events go through the root view, so the list and its parents see the touch as a
        // finger would. The up follows the down by 80 ms, as a tap does.
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        step();
    }

    private View row(int listId, int position) {
        RecyclerView list = view(listId);
        // Scrolls again on every pass, because the list may not hold that many rows until an
        // answer arrives. until fails after 10 s.
        until(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public void clickItem(int listId, int position) {
        clickItem(listId, position, 0);
    }

    public void type(int id, String text) {
        EditText e = view(id);
        // setText fires the field's watchers as typing would, and the step lets their effects run.
        e.setText(text);
        step();
    }

    /** The texts the user sees: the top screen's, then those of a dialog in front of it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // The screen's texts come first, then the dialog's, each in tree order.
        collect(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View v, List<String> out) {
        // Invisible and gone views are skipped together with all their children, and empty texts
        // are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public String describe() {
        // Used in failure messages so they show the top screen's class and its visible texts.
        return (top() == null ? "no screen" : top().getClass().getSimpleName()) + " " + (top() == null ? "" : texts());
    }

    /** Saves what the top screen shows as a PNG (needs Robolectric's native graphics). */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        // The bitmap is at least 1x1 px, because createBitmap rejects a zero size, which a screen
        // not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
