/*
 * Covers the message centre, message details and the notification setting. The message centre is
 * reached from the home grid and has tabs and unread marks. Depending on a message's fields, its
 * detail header leads to the fee screen or the park card screen. The settings switch follows the
 * system notification state, and a 401 on the list returns the user to login. Intents that leave
 * the app are read from app.outside, and notification state is set on the shadow
 * NotificationManager before the screen reads it.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.MessageDetailActivity;
import com.smart.community.ui.activity.ParkCardActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.SettingActivity;
import com.smart.community.ui.entity.MessageItem;
import com.smart.community.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends BackendTestBase {
    /** Taps an icon of the server's app grid on the home tab. */
    static void tapHomeGrid(AppDriver app, int position) {
        // findViewHolderForAdapterPosition returns null until the row is bound, so the wait lasts
        // until the pager's first page has laid out that position.
        app.until(() -> {
            ViewPager vp = app.view(R.id.middle_vp);
            return vp.getChildCount() > 0 && ((RecyclerView) vp.getChildAt(0)).findViewHolderForAdapterPosition(position) != null;
        });
        ViewPager vp = app.view(R.id.middle_vp);
        // Only the first page of the grid is searched, so position must fall on that page.
        View icon = ((RecyclerView) vp.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
        icon.performClick();
        app.run(100);
    }

    @Test
    public void messageCentreListsTabsAndOpensDetailWithPayHeader() {
        AppDriver app = enterApp();
        // Grid position 0 opens MessageActivity.
        tapHomeGrid(app, 0);
        app.until(MessageActivity.class);
        app.until(() -> app.shows("物业费待缴"));
        assertTrue(app.shows("停水通知"));
        assertTrue(app.shows("系统通知"));
        // the unread message is a system notice: that tab and "all" show the new mark
        app.until(() -> app.view(R.id.system_notice).findViewById(R.id.new_dot).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, app.view(R.id.all).findViewById(R.id.new_dot).getVisibility());
        assertEquals(View.INVISIBLE, app.view(R.id.community_notice).findViewById(R.id.new_dot).getVisibility());
        app.click(R.id.auth_message);
        // The auth_message tab must reload the list with type=1.
        app.until(() -> server.last("/api/v2/user/message/list").query.contains("type=1"));
        app.click(R.id.all);
        app.run(200);
        // In the all list, row 1 is the community notice and row 0 is the system fee message.
        app.clickItem(R.id.data_rv, 1);
        app.until(MessageDetailActivity.class);
        app.until(() -> app.shows("周六停水"));
        assertTrue(app.shows("社区公告"));
        app.top().finish();
        app.until(MessageActivity.class);
        app.clickItem(R.id.data_rv, 0);
        app.until(MessageDetailActivity.class);
        app.until(() -> app.shows("五月物业费 225 元"));
        assertTrue(app.shows("系统通知"));
        assertTrue(app.shows("前往缴费"));
        app.click(R.id.header_right_rl);
        PropertyFeeActivity fee = app.until(PropertyFeeActivity.class);
        // The pay header passes the current room's household id to PropertyFeeActivity.
        assertEquals(101L, fee.getIntent().getLongExtra("houseHoldId", 0));
    }

    static String toast() {
        // The toast uses a custom view, so its text is read from content_tv rather than from the
        // toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    /** The user goes to another app (the system settings) and comes back. */
    private static void leaveAndReturn(AppDriver app) {
        // Pausing and resuming the same activity repeats the return from another app, so onResume
        // reads the notification state again.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(app.top());
        i.callActivityOnResume(app.top());
        app.run(100);
    }

    private static void notifications(boolean enabled) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Changes only what NotificationManager reports; the app sees the change at its next read.
        shadowOf(nm).setNotificationsEnabled(enabled);
    }

    @Test
    public void notificationSwitchOpensSystemSettingsAndFollowsThem() {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.setting);
        app.until(SettingActivity.class);
        SwitchButton sw = app.view(R.id.switch_button);
        assertTrue(sw.isChecked());
        assertTrue(app.outside.isEmpty());
        // Tapping the switch opens the app's system notification page, named by package, instead
        // of changing the switch directly.
        app.click(R.id.switch_button);
        assertEquals(1, app.outside.size());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.outside.get(0).getAction());
        assertEquals("com.smart.community", app.outside.get(0).getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // back from the settings without a change: the switch shows them again, nothing reopens
        leaveAndReturn(app);
        assertTrue(sw.isChecked());
        assertEquals(1, app.outside.size());
        // turned off there
        app.click(R.id.switch_button);
        // The second click opens the settings page again before notifications are turned off
        // there, which is why two intents are counted afterwards.
        notifications(false);
        leaveAndReturn(app);
        assertFalse(sw.isChecked());
        assertEquals(2, app.outside.size());
    }

    @Test
    public void messagesWithNotificationsOffAskForThemAndHeaderOpensSettings() {
        notifications(false);
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(MessageActivity.class);
        app.until(() -> app.shows("物业费待缴"));
        // With notifications off, opening the list shows a toast pointing to the header button,
        // and on this direct start the back button is hidden.
        assertEquals("请点击右上角开启通知权限", toast());
        assertEquals(View.INVISIBLE, app.view(R.id.back_rl).getVisibility());
        app.click(R.id.header_right_rl);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.outside.get(0).getAction());
    }

    @Test
    public void expiredSessionOnMessageListGoesToLogin() throws Exception {
        // A 401 on the list clears the login and opens LoginActivity.
        answer("GET_api_v2_user_message_list", "{\"code\":401,\"msg\":\"登录过期\"}");
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(MessageActivity.class);
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());
    }

    /**
     * Builds a detail intent around a MessageItem in key_message. The id, type 2 and status 0 are
     * fixed, and only extraType and extraMessage vary.
     */
    private static Intent detail(Integer extraType, String extraMessage) {
        MessageItem m = new MessageItem();
        m.id = 7;
        m.type = 2;
        m.status = 0;
        m.extraType = extraType;
        m.extraMessage = extraMessage;
        return new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("key_message", m);
    }

    @Test
    public void payHeaderOnlyForFeeMessagesThatNameTheHousehold() {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        // With a blank extraMessage there is no pay header. With JSON naming a household, the
        // header opens ParkCardActivity with that id and from=message.
        app.start(detail(2, " "));
        app.until(() -> app.shows("五月物业费 225 元"));
        assertFalse(app.shows("前往缴费"));
        app.start(detail(2, "{\"houseHoldId\":101}"));
        app.until(() -> app.shows("前往缴费"));
        app.click(R.id.header_right_rl);
        ParkCardActivity park = app.until(ParkCardActivity.class);
        assertEquals(101L, park.getIntent().getLongExtra("houseHoldId", 0));
        assertEquals("message", park.getIntent().getStringExtra("from"));
    }
}
