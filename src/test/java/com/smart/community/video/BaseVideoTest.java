/*
 * Helpers for the door-call and push tests under Robolectric. push builds the broadcast the push
 * service sends and hands it to the app. loggedInWithRoom and phoneHasRingtone set up the user and
 * the device before a test starts a screen. tapHomeApp, toasts and a private text search drive and
 * read the screens. The rest reach into a call screen by reflection: field reads its RTC engine
 * and that engine's room token, and shown makes the window visible so the call timers run.
 */
package com.smart.community.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.res.RoomsRes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the intercom and push tests: a push as the push service delivers it, the call screen's RTC engine. */
abstract class BaseVideoTest extends BackendTestBase {
    /** Delivers a push to the app's push receiver the way the push service does (its RECEIVE broadcast). */
    protected static void push(AppDriver app, String type, String title, String extraMap, String content) {
        // setPackage limits the broadcast to this app's receivers. summary repeats the title, and
        // messageId is always "m-1", so every push here carries the same id.
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", type).putExtra("title", title).putExtra("summary", title).putExtra("extraMap", extraMap)
                .putExtra("messageId", "m-1").putExtra("content", content);
        // app.run(100) lets the app handle the broadcast before the caller checks its effect.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        app.run(100);
    }

    /** Logged in with the first valid room of the default backend answer chosen, as after the login and the room chooser. */
    protected static void loggedInWithRoom() throws IOException {
        // Sets the same login and first valid room as a logged-in user would have, but no user
        // info. The bytes are read as UTF-8 so the Chinese names in the rooms file parse as
        // written.
        login("13800138000", "token-1");
        RoomsRes rooms = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_rooms.json")),
                StandardCharsets.UTF_8), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(rooms);
        RoomsData.getInstance().setRoomInfo(rooms.validList.get(0));
    }

    /** The phone as the user keeps it: a ringtone chosen, its sound on the device, the ring volume up. */
    protected static void phoneHasRingtone() {
        Context c = RuntimeEnvironment.getApplication();
        // A content uri with no real file behind it; the ShadowMediaPlayer entry below is what
        // lets a player prepare it.
        Uri uri = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(c.getContentResolver(), Settings.System.RINGTONE, uri.toString());
        // MediaInfo(30000, 0) gives the sound a length of 30000 ms and no preparation delay, so a
        // ring starts at once and lasts long enough for a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, uri), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /** Taps an app of the home grid by its title. */
    protected static void tapHomeApp(AppDriver app, String title) {
        // Waits until the title is inside the middle_vp pager before searching, so a grid that
        // fills later is still found.
        app.until(() -> find(app.view(R.id.middle_vp), title) != null);
        View v = find(app.view(R.id.middle_vp), title);
        // Climbs from the text to the view whose parent is a RecyclerView, which is the grid item,
        // and clicks that rather than the text itself.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.run(100);
    }

    private static View find(View v, String text) {
        // contentEquals compares against the CharSequence, so styled text matches too. Unlike a
        // visibility-checking search, hidden views are searched here as well.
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

    /** The texts of the app's toasts shown so far (CustomToastUtils: views with a content text). */
    protected static List<String> toasts() {
        List<String> out = new ArrayList<>();
        // Goes through every toast shown since the test began, oldest first, not only the latest.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a custom view, or without content_tv, are skipped, so plain system
            // toasts never appear in the list.
            TextView content = t.getView() == null ? null : t.getView().findViewById(R.id.content_tv);
            if (content != null) {
                out.add(content.getText().toString());
            }
        }
        return out;
    }

    /**
     * The window manager showing a screen's window, which Robolectric leaves hidden to its views:
     * the call countdowns (Chronometer) run only in a visible window.
     */
    protected static void shown(Activity screen) {
        // Calls ViewRootImpl.handleAppVisibility(true) by reflection. The screen's window must
        // already be attached, since getViewRootImpl is null before that.
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** The RTC engine of a call screen. */
    protected static QNRTCEngine engine(Activity screen) {
        return (QNRTCEngine) field(screen, "engine");
    }

    /** The room token the engine joined with (null once it left). */
    protected static String roomToken(QNRTCEngine engine) {
        // Reads the engine's private roomToken field, which must be declared on the engine's own
        // class.
        return (String) field(engine, "roomToken");
    }

    protected static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and fails the test.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, so the test fails with the
            // reflective error as its cause.
            throw new AssertionError(e);
        }
    }
}
