/*
 * Checks JumpManager, which turns an Appconfig route in url, with an optional extra, into a
 * started screen. A table maps every known route to its activity and checks that each is declared
 * in the manifest. Other tests show that an unknown route brings up a dialog, that resident-only
 * routes lead to FuncIntroActivity for a user with only an estate and to RoomChangeActivity for an
 * expired room, that WeChat routes are refused by the WeChat SDK, and that zhongcaopu first
 * fetches its address from the server. The jump helper reads each started intent from
 * Robolectric's queue without showing the screen.
 */
package com.smart.community.home;

import static com.smart.community.home.Screens.tap;
import static com.smart.community.home.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.entity.Appconfig;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.*;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class JumpTest extends BackendTestBase {

    @Before
    public void newProcess() throws Exception {
        Screens.freshRoutes();
    }

    @Test
    public void homeGridOpensRoutesPagesAndTellsOfUnknownOnes() {
        AppDriver app = enterApp();
        // 新功能 is a grid entry with no known route.
        app.until(() -> app.shows("新功能"));
        tap(app, "设置");
        app.until(SettingActivity.class);
        app.top().finish();
        app.until(MainActivity.class);
        tap(app, "新功能");
        // An unknown route shows a dialog that the confirm button closes.
        assertTrue(app.shows("功能开发中，敬请期待"));
        app.click(R.id.button_confirm);
        tap(app, "社区活动");
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        // A grid entry can carry a web address, which opens in H5BrowerActivity under its title.
        assertEquals("https://h5.community.example/act", page.getIntent().getStringExtra("webUrl"));
        assertEquals("社区活动", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void everyRouteStartsItsScreen() throws Exception {
        Map<String, Class<? extends Activity>> routes = new LinkedHashMap<>();
        routes.put("home_change", RoomChangeActivity.class);
        routes.put("home_message", MessageActivity.class);
        routes.put("home_access", DoorAccessActivity.class);
        routes.put("app_shop", ShopActivity.class);
        routes.put("app_shop_category", ShopListActivity.class);
        routes.put("home_rent", HouseListActivity.class);
        // The three tab routes all start MainActivity; only key_home is checked below for the tab
        // it asks for.
        routes.put("living_home", MainActivity.class);
        routes.put("key_home", MainActivity.class);
        routes.put("community_home", MainActivity.class);
        routes.put("living_source", AddHouseResourseActivity.class);
        routes.put("living_business", SurroundingBusinessActivity.class);
        routes.put("community_property", PropertyServiceActivity.class);
        routes.put("community_contact", ContactPropertyActivity.class);
        routes.put("community_repair", OnlineReportActivity.class);
        routes.put("community_repair_record", RepairRecordsActivity.class);
        routes.put("community_neighboar", NeighboarTopicActivity.class);
        routes.put("community_party", NeighboarTopicActivity.class);
        routes.put("mine_info", UserInfoActivity.class);
        routes.put("mine_money", BalanceActivity.class);
        routes.put("mine_money_list", BalanceDetailActivity.class);
        routes.put("mine_publish", MinePublishActivity.class);
        routes.put("mine_auto_auth", SelfHelpAuthActivity.class);
        routes.put("mine_auth_record", ApplyAuthRecordActivity.class);
        routes.put("mine_help", HelpActivity.class);
        routes.put("mine_feedback", FeedbackActivity.class);
        routes.put("mine_setting", SettingActivity.class);
        routes.put("mine_about", AboutActivity.class);
        routes.put("mine_order", MyOrderActivity.class);
        routes.put("property_fee", PropertyFeeActivity.class);
        routes.put("park_card", ParkCardActivity.class);
        routes.put("zhongcaopu", H5BrowerActivity.class);
        routes.put("h5_array", H5ListActivity.class);
        routes.put("home_scan", CaptureActivity.class);
        Activity main = Screens.onMain(server).top();
        for (Map.Entry<String, Class<? extends Activity>> route : routes.entrySet()) {
            Intent started = jump(main, route.getKey(), "[]");
            assertEquals(route.getKey(), route.getValue().getName(), started.getComponent().getClassName());
            // A route whose class is not in the manifest would start nothing on a device, so each
            // intent must resolve as well.
            assertNotNull(route.getKey() + " is in the manifest", main.getPackageManager().resolveActivity(started, 0));
        }
        // key_home asks MainActivity for tab 2, and community_party opens the neighbour board with
        // boardSign 2.
        assertEquals(2, jump(main, "key_home", null).getIntExtra("key_tab", -1));
        assertEquals(2, jump(main, "community_party", null).getIntExtra("boardSign", -1));
    }

    @Test
    public void residentOnlyRoutesAskForAuthorisationAndExpiredRoomsForAnotherRoom() throws Exception {
        Activity main = Screens.onMain(server).top();
        Estate estate = new Estate();
        estate.estateId = 13;
        estate.estateName = "绿城";
        // An estate alone gives the user no room, so each of these routes starts
        // FuncIntroActivity.
        RoomsData.getInstance().setRoomInfo(estate);
        for (String route : new String[]{"home_access", "community_contact", "community_repair", "community_repair_record",
                "community_neighboar", "community_party", "property_fee", "park_card"}) {
            assertEquals(route, FuncIntroActivity.class.getName(), jump(main, route, null).getComponent().getClassName());
        }
        RoomDetail expired = RoomsData.getInstance().getRoomsRes().validList.get(0);
        // The first valid room is also put on the invalid list; once chosen it counts as expired,
        // and the user is sent to pick another room.
        RoomsData.getInstance().getRoomsRes().invalidList.add(expired);
        RoomsData.getInstance().setRoomInfo(expired);
        assertEquals(RoomChangeActivity.class.getName(), jump(main, "home_access", null).getComponent().getClassName());
    }

    @Test
    public void unauthorisedUserOnTheKeyTabIsToldToApplyForAuthorisation() throws Exception {
        // An empty estate search answer for the screens opened below.
        answer("GET_api_v2_user_estate_search", "{\"code\":0,\"page\":{\"totalPage\":1,\"currPage\":1,\"list\":[]}}");
        AppDriver app = Screens.onMain(server);
        Estate estate = new Estate();
        estate.estateId = 13;
        RoomsData.getInstance().setRoomInfo(estate);
        app.click(R.id.tab_key);
        // On the key tab a user without a room is sent to FuncIntroActivity, whose register button
        // leads to SelfHelpAuthActivity.
        app.until(FuncIntroActivity.class);
        assertTrue(app.shows("功能限制"));
        app.click(R.id.button_register);
        app.until(SelfHelpAuthActivity.class);
    }

    @Test
    public void miniProgramsGoToWeChatAndTheMallFetchesItsAddress() throws Exception {
        AppDriver app = Screens.onMain(server);
        Activity main = app.top();
        JumpManager.jump(config("zhongcaopu", null), main);
        // zhongcaopu first asks the server for its address and then opens it under the title 种草铺.
        H5BrowerActivity mall = app.until(H5BrowerActivity.class);
        assertEquals("https://partner.mall.example/mall/zcp", mall.getIntent().getStringExtra("webUrl"));
        assertTrue(app.shows("种草铺"));
        mall.finish();
        app.until(MainActivity.class);

        // WeChat is not installed here: the WeChat SDK takes each request and turns it down.
        ShadowLog.clear();
        JumpManager.jump(config("helichaoshi", null), main);
        JumpManager.jump(config("mini_app", "{\"originalUsername\":\"gh_123\",\"path\":\"pages/index\"}"), main);
        // Each of the two requests is turned down once by the SDK's signature check, so two such
        // log lines appear.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.contains("sendReq failed for wechat app signature check failed")).count());
        // mini_app without its extra cannot build the request and shows a toast.
        JumpManager.jump(config("mini_app", null), main);
        assertEquals("跳转参数异常", toast());

        // With code 1 the address request fails: a toast, and no screen starts.
        answer("GET_api_v2_user_zhongcaopu_url", "{\"code\":1,\"msg\":\"no\"}");
        JumpManager.jump(config("zhongcaopu", null), main);
        waitFor(() -> server.last("/api/v2/user/zhongcaopu/url") != null);
        waitFor(() -> "请求错误".equals(toast()));
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    /** The route as the home grid hands it to JumpManager; the screen it starts (not yet shown). */
    private Intent jump(Activity from, String route, String extra) throws InterruptedException {
        // Clears earlier starts so the queue holds only this jump's screen.
        shadowOf(application()).clearNextStartedActivities();
        JumpManager.jump(config(route, extra), from);
        // Some routes start their screen only after a server answer, so the helper waits for it.
        waitFor(() -> shadowOf(application()).peekNextStartedActivity() != null);
        // Takes the intent off the queue as well as returning it.
        return shadowOf(application()).getNextStartedActivity();
    }

    private static Appconfig config(String route, String extra) {
        // The route goes in url and its parameters, if any, in extra.
        Appconfig c = new Appconfig();
        c.url = route;
        c.extra = extra;
        return c;
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
