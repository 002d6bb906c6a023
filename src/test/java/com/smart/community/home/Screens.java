/*
 * Helpers shared by the home, rooms and routing tests. They read toasts, tap whatever view shows a
 * given text, start the app on Main with a logged-in user and a room, and clear JumpManager's
 * route map. press searches the top window's view tree for the text and then climbs to something
 * that takes the click. onMain fills UserData and RoomsData before MainActivity starts, so Main
 * opens as it would after a login.
 */
package com.smart.community.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.LoginInfo;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stub.BackendServer;

/** Steps the tests of home, rooms and routing share. */
final class Screens {
    private Screens() {
    }

    /** The text of the app's last toast (null before the first). */
    static String toast() {
        Toast last = ShadowToast.getLatestToast();
        // The text is read from the content_tv inside the toast's own view.
        return last == null ? null : ((TextView) last.getView().findViewById(R.id.content_tv)).getText().toString();
    }

    /** Taps the list row (or other clickable) that shows the text. */
    static void tap(AppDriver app, String text) {
        press(app, text);
        // 100 ms lets a screen started by the click come up.
        app.run(100);
    }

    /** The same tap, before the app goes on (the screen it starts is not yet shown). */
    static void press(AppDriver app, String text) {
        // Only the top activity's decor view is searched, so views in other windows, such as
        // dialogs, are not found.
        View v = find(app.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " on " + app.describe());
        }
        // Climbs to the nearest clickable ancestor. It stops early at a list row, meaning the
        // child whose parent is the RecyclerView, even when that row is not clickable itself.
        while (!(v.getParent() instanceof RecyclerView) && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // A hidden or gone view is skipped with all its children. The search is depth-first and
        // returns the first match in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals matches the whole text only, so a view whose text merely contains it is
        // passed over.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's rooms as the server lists them (the data folder's answer), the first valid one chosen. */
    private static void roomsFrom(File data) throws Exception {
        RoomsRes rooms = new Gson().fromJson(new String(Files.readAllBytes(new File(data, "GET_api_v2_user_rooms.json").toPath()),
                StandardCharsets.UTF_8), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(rooms);
        // validList must not be empty: its first room becomes the current one.
        RoomsData.getInstance().setRoomInfo(rooms.validList.get(0));
    }

    /** Logged in with the first valid room of the data folder's answer, on the home screen once it and the room check have loaded. */
    static AppDriver onMain(BackendServer server) throws Exception {
        LoginInfo info = new LoginInfo();
        info.phone = "13800138000";
        info.token = "token-1";
        UserData.getInstance().setLoginInfo(info);
        roomsFrom(server.data);
        AppDriver app = new AppDriver();
        app.start(MainActivity.class);
        // Main counts as ready once its special-offer goods and the property-fee check for
        // houseHoldId 101 have been requested.
        app.until(() -> server.last("/mall/goods/specialoffer") != null && server.last("/api/v2/user/propertyFeeBill/estateParam/101") != null);
        return app;
    }

    /** A new app process builds JumpManager's routes afresh, for its own application. */
    static void freshRoutes() throws Exception {
        // The field is private and static, so it is read by reflection with null as the instance.
        // clear() empties the same map that JumpManager keeps.
        Field routes = JumpManager.class.getDeclaredField("jumpItemRouter");
        routes.setAccessible(true);
        ((Map<?, ?>) routes.get(null)).clear();
    }
}
