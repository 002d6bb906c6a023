/*
 * Checks the Mine tab's header against the backend's user and room, then checks that each entry
 * opens its screen. open() taps an entry, waits for the screen, finishes it and waits for
 * MainActivity, so the next entry starts from Mine.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.FeedbackActivity;
import com.smart.community.ui.activity.HelpActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.SettingActivity;
import com.smart.community.ui.activity.UserInfoActivity;

import org.junit.Test;

public class MinePageTest extends BackendTestBase {
    @Test
    public void minePageShowsTheUserAndRoomAndOpensItsEntries() {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        // The name arrives after the tab shows, so the test waits for it.
        app.until(() -> "张三".equals(((TextView) app.view(R.id.me_name)).getText().toString()));
        assertEquals("13800138000", ((TextView) app.view(R.id.me_phone)).getText().toString());
        assertEquals("幸福小区 一期", ((TextView) app.view(R.id.room_name)).getText().toString());

        open(app, R.id.head, UserInfoActivity.class);
        open(app, R.id.use_help, HelpActivity.class);
        open(app, R.id.idea_feedback, FeedbackActivity.class);
        open(app, R.id.setting, SettingActivity.class);
        // The service entry leaves the app with a tel: dial intent, recorded in app.outside.
        app.click(R.id.kefu);
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:"));
        // This entry is last because its screen is not closed.
        app.click(R.id.change_room_num);
        app.until(RoomChangeActivity.class);
    }

    private static void open(AppDriver app, int entry, Class<? extends android.app.Activity> screen) {
        app.click(entry);
        app.until(screen).finish();
        app.until(MainActivity.class);
    }
}
