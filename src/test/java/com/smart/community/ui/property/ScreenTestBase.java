/*
 * Base for the property tests: puts the app in a logged-in state with a current room before a
 * screen starts, and supplies taps, waits and lookups on the view tree. press waits before its
 * click and the text taps run a little after theirs, so the app's click throttling and the work a
 * click starts neither swallow nor race the next step. Views are found by a depth-first walk that
 * skips anything not visible.
 */
package com.smart.community.ui.property;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.res.RoomsRes;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Steps the property-service tests share. */
abstract class ScreenTestBase extends BackendTestBase {

    /** Starts a screen as the logged-in user in the room the default data gives (household 101). */
    protected AppDriver onScreen(Intent intent) throws IOException {
        // Login and room data are set before start, so they are in place when the screen is
        // created.
        login("13800138000", "token-1");
        // The room list comes from the backend's rooms JSON file, and its first valid room
        // (household 101) becomes the current one.
        RoomsRes rooms = new Gson().fromJson(Files.readString(Paths.get("src/test/resources/backend/GET_api_v2_user_rooms.json")), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(rooms);
        RoomsData.getInstance().setRoomInfo(rooms.validList.get(0));
        AppDriver app = new AppDriver();
        app.start(intent);
        return app;
    }

    /**
     * Taps a view whose click the app binds through xUtils' @Event, as a user does: xUtils drops a
     * tap that comes within 300 ms of the one before (on any screen), so time passes first.
     */
    protected static void press(AppDriver app, int id) {
        app.run(350);
        app.click(id);
    }

    /**
     * Counts recorded requests whose path ends with the given suffix, so a short path such as
     * /parkCard/list matches the full one.
     */
    protected int count(String path) {
        return (int) server.requests.stream().filter(r -> r.path.endsWith(path)).count();
    }

    protected static void scrollTo(AppDriver app, int listId, int position) {
        RecyclerView list = app.view(listId);
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout; waiting for the view holder makes sure the row
        // is bound before its text is read.
        app.until(() -> list.findViewHolderForAdapterPosition(position) != null);
    }

    /** Taps the view showing exactly this text on the top screen (e.g. a key of a panel). */
    protected static void tapText(AppDriver app, String text) {
        View v = find(app.top().getWindow().getDecorView(), text, true);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.describe());
        }
        v.performClick();
        // A short run so the work the click starts is done before the caller checks the screen.
        app.run(40);
    }

    /** Taps the list row (cell of a RecyclerView) that shows exactly this text on the top screen. */
    protected static void tapRow(AppDriver app, String text) {
        View v = find(app.top().getWindow().getDecorView(), text, true);
        // Climbs from the matching text to the child directly under a RecyclerView, which is the
        // row view that takes the click.
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + app.describe());
        }
        v.performClick();
        app.run(40);
    }

    /** Whether a dialog still open (not only the latest one) shows the text. */
    protected static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Uses contains rather than equals, so part of a longer dialog text matches.
            if (d.isShowing() && find(d.getWindow().getDecorView(), text, false) != null) {
                return true;
            }
        }
        return false;
    }

    private static View find(View v, String text, boolean exact) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) {
                return v;
            }
        }
        // Children are searched in order, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry it in content_tv). */
    protected static String toast() {
        // Reads content_tv from the latest toast's view, or gives null when no toast was shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }
}
