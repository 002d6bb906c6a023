/*
 * Checks three ways a session ends: a 401 on the rooms request, logout from settings, and a 401
 * from a fragment's request. It also checks that other failures keep the session. assertLoggedOut
 * confirms each ending: the login screen is on top, the login info, room and push account are
 * cleared, and back leaves the app.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.SettingActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SessionTest extends BackendTestBase {
    @Test
    public void expiredSessionSendsTheUserBackToLogin() throws Exception {
        AppDriver app = enterApp();
        assertEquals("token-1", pushAccount());
        // change_room_num sends the rooms request, which now gets 401.
        answer("GET_api_v2_user_rooms", "{\"code\":401,\"msg\":\"登录过期\"}");
        app.click(R.id.tab_me);
        app.click(R.id.change_room_num);
        app.until(LoginActivity.class);
        app.run(200);
        assertLoggedOut(app);
    }

    @Test
    public void logoutFromSettings() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.setting);
        app.until(SettingActivity.class);
        app.click(R.id.header_right_rl);
        app.until(LoginActivity.class);
        app.run(200);
        assertLoggedOut(app);
    }

    @Test
    public void onlyA401AnswerInAFragmentEndsTheSession() throws Exception {
        // A 500 from appConfig must leave the user on MainActivity with the token still stored.
        answer("POST_api_v2_user_index_appConfig", "{\"code\":500,\"msg\":\"服务繁忙\"}");
        AppDriver app = onMain();
        app.until(() -> server.last("/api/v2/user/index/appConfig") != null);
        // Allows 500 ms for the failure to be handled before the session is checked.
        app.run(500);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals("token-1", UserData.getInstance().getLoginInfo().token);

        answer("GET_mall_goods_specialoffer", "{\"code\":401,\"msg\":\"登录过期\"}");
        // Refreshing the list sends the special offer request, which answers 401.
        pullToRefresh(app.view(R.id.data_srl));
        app.until(LoginActivity.class);
        app.run(200);
        assertLoggedOut(app);
    }

    /** MainActivity as a logged-in user with a chosen room opens it. */
    private AppDriver onMain() throws Exception {
        login("13800138000", "token-1");
        RoomsRes rooms = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_rooms.json")), "UTF-8"), RoomsRes.class);
        // Stores the parsed rooms fixture both as the room list and as the current room.
        RoomsData.getInstance().setRoomsRes(rooms);
        RoomsData.getInstance().setRoomInfo(rooms.validList.get(0));
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return app;
    }

    private static void assertLoggedOut(AppDriver app) throws Exception {
        assertTrue(app.top() instanceof LoginActivity);
        assertNull(UserData.getInstance().getLoginInfo());
        assertNull(RoomsData.getInstance().getRoomInfo());
        assertNull(pushAccount());
        // The screens of the session are closed: back leaves the app.
        app.top().onBackPressed();
        app.run(100);
        // A null top activity shows that nothing of the session stayed on the back stack.
        assertNull(app.top());
    }

    /** The user pulls the list down: the refresh layout calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The layout has no public way to fire a refresh, so the listener is read from the support
        // library's private field mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The account the push stand-in has bound. */
    private static Object pushAccount() throws Exception {
        // Reads the private field account by reflection, as MainShellTest does, so it depends on
        // that field name.
        Object service = PushServiceFactory.getCloudPushService();
        Field f = service.getClass().getDeclaredField("account");
        f.setAccessible(true);
        return f.get(service);
    }
}
