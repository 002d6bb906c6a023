/*
 * Helpers for the wallet, payment and money-share tests, run under Robolectric against the test
 * backend from BackendTestBase. onScreen must come first: it logs in, loads the rooms and user
 * info from the same JSON files the backend serves, picks the first valid room, and only then
 * starts the screen. tapText and dialogShows share one recursive text search over visible views,
 * checking open dialogs before the screen beneath them. swipeUp and toast act on or read the
 * running app afterwards.
 */
package com.smart.community.ui.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.net.res.UserInfoRes;




import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Steps the wallet, payment and money-share tests share. */
abstract class WalletTestBase extends BackendTestBase {

    /** Starts a screen as the logged-in user in the room the default data gives (household 101). */
    protected AppDriver onScreen(Intent intent) throws IOException {
        // Login, room and user info are all set before app.start, so they are in place when the
        // screen is created.
        login("13800138000", "token-1");
        RoomsRes rooms = new Gson().fromJson(Files.readString(Paths.get("src/test/resources/backend/GET_api_v2_user_rooms.json")), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(rooms);
        // Takes the first valid room, so the rooms file must hold at least one or get(0) throws.
        RoomsData.getInstance().setRoomInfo(rooms.validList.get(0));
        UserInfoRes info = new Gson().fromJson(Files.readString(Paths.get("src/test/resources/backend/GET_api_v2_user_info.json")), UserInfoRes.class);
        UserData.getInstance().setUserInfo(info.info, false);
        AppDriver app = new AppDriver();
        app.start(intent);
        return app;
    }

    /**
     * Counts every recorded backend request whose path ends with the suffix, so repeated calls
     * each count and a short suffix can match several routes.
     */
    protected int count(String path) {
        return (int) server.requests.stream().filter(r -> r.path.endsWith(path)).count();
    }

    /** Taps the view showing exactly this text on the top screen or an open dialog. */
    protected static void tapText(AppDriver app, String text) {
        View v = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The v == null test keeps the first match, so the first open dialog holding the text
            // wins, and any open dialog wins over the screen beneath it.
            if (v == null && d.isShowing()) {
                v = find(d.getWindow().getDecorView(), text);
            }
        }
        if (v == null) {
            v = find(app.top().getWindow().getDecorView(), text);
        }
        if (v == null) {
            // The message includes app.describe(), so a missing text shows what was on screen
            // instead.
            throw new AssertionError("no \"" + text + "\" on " + app.describe());
        }
        v.performClick();
        // Lets the app run after the click, so the caller checks what the click led to.
        app.run(40);
    }

    /** Whether a dialog still open (not only the latest one) shows the text. */
    protected static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Looks at every dialog still showing, so a text in an older dialog under a newer one
            // still counts.
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        // A hidden or gone view ends the search of its whole subtree, so text inside a hidden
        // container is never found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text: "Pay" does not match "Pay now".
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // Depth first, children in order; the first hit is returned at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user drags a list up with a finger, as to see its end. */
    protected static void swipeUp(AppDriver app, int listId) {
        View list = app.view(listId);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger starts at 80% of the height: with a height of 1000 it goes down at 800, then
        // moves up by 100 per step to 700, 600, 500, 400 and 300, 20 apart in event time.
        float from = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from - i * from / 8, 0));
        }
        // The lift is at from * 3 / 8, the point of the last move, so the finger comes up where it
        // stopped.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from * 3 / 8, 0));
        // Runs 300 after the drag so a scroll or load the drag sets off can finish.
        app.run(300);
    }

    /** The text of the last toast (the app's toasts carry it in content_tv). */
    protected static String toast() {
        // Null when no toast has been shown yet; otherwise reads the content_tv text from the
        // latest toast's custom view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }
}
