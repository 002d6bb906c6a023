/*
 * Shared helpers for the mall tests on top of BackendTestBase. They start screens logged in with a
 * fixed room, tap views while keeping clear of the app's click debounce, find views in dialogs
 * before the screen, read toasts and the clipboard, and search the requests the test server
 * recorded. Every AppDriver made through enterApp or open is kept in a list, and after each test
 * its screens are finished so nothing left running reacts to the next test. The tapping helpers
 * wait before and after each click, so a test can chain them without delays of its own.
 */
package com.smart.community.ui.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.RoomDetail;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;

/** Steps shared by the shop, cart, order and address tests. */
abstract class MallTestBase extends BackendTestBase {
    /**
     * Every driver a test made, so closeScreens can reach all of them; both enterApp and open add
     * to it.
     */
    private final List<AppDriver> drivers = new ArrayList<>();

    @Override
    protected AppDriver enterApp() {
        AppDriver app = super.enterApp();
        drivers.add(app);
        return app;
    }

    /** Closes the screens a test leaves open, so none of them answers the next test's events. */
    @After
    public void closeScreens() {
        for (AppDriver app : drivers) {
            // At most 20 finishes per driver, with a 20 ms run after each so the next screen comes
            // to the top. The cap ends the loop even if a screen never goes away.
            for (int i = 0; i < 20 && app.top() != null; i++) {
                app.top().finish();
                app.run(20);
            }
        }
    }
    /** Starts a screen directly, logged in with the default room (the path to it is shown by a job test). */
    protected AppDriver open(Class<?> screen, Object... extras) {
        return open(intent(screen, extras));
    }

    protected AppDriver open(Intent intent) {
        // Estate 11 below is the estate id the shop list requests in ShopsTest carry in their
        // path.
        login("13800138000", "token-1");
        RoomDetail room = new RoomDetail();
        room.estateId = 11;
        room.houseHoldId = 101;
        room.estateName = "幸福小区";
        // The room is set before the screen starts, so the screen reads this room when it is
        // created.
        RoomsData.getInstance().setRoomInfo(room);
        AppDriver app = new AppDriver();
        drivers.add(app);
        app.start(intent);
        return app;
    }

    /**
     * Extras come as key, value pairs. Each key must be a String and each value Serializable, or
     * the casts throw, and an odd count runs past the end. Example: intent(X, "data", address)
     * puts one extra named data.
     */
    protected static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        return intent;
    }

    /** The device's last GPS fix, which the location stand-in reports. */
    protected static void locate(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** A tap on a view: xUtils drops a click that comes within 300 ms of the one before. */
    protected static void tap(AppDriver app, int id) {
        // 310 ms is just over the 300 ms window, so two taps in a row are never dropped. The 20 ms
        // run afterwards lets the click's handlers run.
        app.run(310);
        find(app, id).performClick();
        app.run(20);
    }

    /** The view with that id in the front-most showing dialog that has it, else on the screen. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(AppDriver app, int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the last shown dialog backwards and skips dismissed ones. An id that also
        // exists in an older dialog or on the screen therefore resolves to the newest showing
        // dialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return (V) shown.get(i).findViewById(id);
            }
        }
        return app.view(id);
    }

    /** Types into a field of a dialog, once the dialog is up. */
    protected static void typeInDialog(AppDriver app, int id, String text) {
        // The wait comes first because find would otherwise fall back to the screen and could miss
        // the field or hit the wrong view.
        app.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) return true;
            }
            return false;
        });
        ((EditText) find(app, id)).setText(text);
        app.run(20);
    }

    protected static String text(AppDriver app, int id) {
        return ((TextView) find(app, id)).getText().toString();
    }

    /** The row at a position of the list with that id under root, scrolled into view. */
    protected static View row(AppDriver app, View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // scrollToPosition is repeated inside the wait because a RecyclerView has a holder only
        // for positions it has laid out. findViewHolderForAdapterPosition returns null until then.
        app.until(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row (or a child view of it) at a position of the list with that id under root. */
    protected static void tapRow(AppDriver app, View root, int listId, int position, int childId) {
        row(app, root, listId, position);
        // The row is looked up again after the 310 ms debounce wait, since the list can rebind in
        // that time and the first holder may no longer show that position.
        app.run(310);
        View row = row(app, root, listId, position);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        app.run(100);
    }

    /**
     * The top screen's decor view, used as the root when a list must be searched over the whole
     * window.
     */
    protected static View screen(AppDriver app) {
        return app.top().getWindow().getDecorView();
    }

    /** The text of the last toast shown (the app's toasts carry a custom view). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise the text comes from content_tv
        // inside the toast's view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.content_tv)).getText().toString();
    }

    protected static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if the clipboard holds no clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The last request with that method and path, or null. */
    protected BackendServer.Request last(String method, String path) {
        BackendServer.Request found = null;
        // Scans every recorded request and keeps the latest match. The path is compared whole,
        // without the query string.
        for (BackendServer.Request r : server.requests) {
            if (r.method.equals(method) && r.path.equals(path)) found = r;
        }
        return found;
    }

    /**
     * Matches the same way as last. Tests compare the count before and after an action to see
     * whether it sent a new request.
     */
    protected int count(String method, String path) {
        int n = 0;
        for (BackendServer.Request r : server.requests) {
            if (r.method.equals(method) && r.path.equals(path)) n++;
        }
        return n;
    }
}
