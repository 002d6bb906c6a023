/*
 * Robolectric tests of the home screen against the test server. Each test answers chosen endpoints
 * with canned JSON, drives the app through AppDriver, and checks shown text, the screens opened
 * and the requests the server recorded. The helpers build list pages, count requests by path
 * ending, scroll a RecyclerView to its last item and hand a pull-to-refresh to the list's listener
 * without drawing.
 */
package com.smart.community.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Shop;
import com.smart.community.ui.activity.GoodsActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.ShopActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Config(qualifiers = "h1200dp")
public class HomeTest extends BackendTestBase {

    @Test
    public void homeShowsAppsShopsSharesAndOffersRefreshesAndLoadsMore() throws Exception {
        // Answer keys are the method and the path with slashes turned to underscores. The page
        // holds shops 1 to 20 against a total of 40, so the list has a further page to load later.
        answer("GET_mall_app_shop_estate_11_list", page("{\"id\":%d,\"shopName\":\"店铺%d\"}", 1, 20));
        AppDriver app = enterApp();
        app.until(() -> app.shows("店铺1"));
        for (String seen : new String[]{"幸福小区", "消息", "商城", "社区活动", "有钱分享", "余3", "特价商品"}) {
            assertTrue(seen, app.shows(seen));
        }
        // Position 1 of the main list holds shop 1, as the asserted extra shows.
        app.clickItem(R.id.data_rv, 1);
        assertEquals("店铺1", ((Shop) app.until(ShopActivity.class).getIntent().getSerializableExtra("data")).getShopName());
        app.top().onBackPressed();
        app.until(MainActivity.class);
        app.clickItem(R.id.special_offer_rv, 0);
        app.until(GoodsActivity.class);
        // The offer tap leads to a request for shop 201's portal.
        assertTrue(server.last("/mall/app/shop/201/portal") != null);
        app.top().onBackPressed();
        app.until(MainActivity.class);

        // Counted before the pull so the wait below sees exactly one new app-config request from
        // the refresh.
        int configs = count("/api/v2/user/index/appConfig");
        pull(app, R.id.data_srl);
        app.until(() -> count("/api/v2/user/index/appConfig") == configs + 1);
        // A refresh starts the shop list again from page 1 with a limit of 20.
        assertTrue(server.last("/mall/app/shop/estate/11/list").query.startsWith("limit=20&page=1&"));

        // The next page holds shops 21 and 22; 店铺22 being shown proves the page was appended after
        // the scroll.
        answer("GET_mall_app_shop_estate_11_list", page("{\"id\":%d,\"shopName\":\"店铺%d\"}", 21, 2));
        scrollToEnd(app, R.id.data_rv);
        app.until(() -> app.shows("店铺22"));
        assertTrue(server.last("/mall/app/shop/estate/11/list").query.startsWith("limit=20&page=2&"));
    }

    @Test
    public void shareAndOfferStripsLoadTheirNextPage() throws Exception {
        // The template gets each number twice, so item 1 has activityId 1 and redPackageTotal 1,
        // with nothing shared yet.
        answer("POST_acme-sharing-app_sharingApp_home_queryActivityShareDetail", page("{\"activityId\":%d,\"redPackageTotal\":%d,\"redPackageShareNumber\":0}", 1, 20));
        answer("GET_mall_goods_specialoffer", page("{\"id\":%d,\"shopId\":%d}", 1, 20));
        AppDriver app = enterApp();
        app.until(() -> app.shows("余1"));
        scrollToEnd(app, R.id.share_rv);
        // A second request after the scroll is the next-page load, and its body must ask for page
        // 2.
        app.until(() -> count("/queryActivityShareDetail") == 2);
        assertTrue(server.last("/queryActivityShareDetail").body.contains("\"page\":2"));
        scrollToEnd(app, R.id.special_offer_rv);
        app.until(() -> count("/mall/goods/specialoffer") == 2);
        assertTrue(server.last("/mall/goods/specialoffer").query.contains("page=2"));
    }

    @Test
    public void aRoomWhoseAuthorisationLapsesSendsTheUserToTheChooser() throws Exception {
        AppDriver app = Screens.onMain(server);
        String rooms = new String(Files.readAllBytes(new File(server.data, "GET_api_v2_user_rooms.json").toPath()), StandardCharsets.UTF_8);
        // Removes the empty invalidList and turns "validList":[...] into
        // "validList":[],"invalidList":[...], so every room the user had becomes an invalid one.
        answer("GET_api_v2_user_rooms", rooms.replace("\"invalidList\":[],", "").replace("\"validList\"", "\"validList\":[],\"invalidList\""));
        pull(app, R.id.data_srl);
        app.until(() -> "当前设定房号授权发生变化".equals(Screens.toast()));
        app.until(RoomChangeActivity.class);
        app.until(() -> app.shows("授权已过期小区"));
    }

    @Test
    public void withNoRoomChosenTheHomeListStopsRefreshing() {
        login("13800138000", "token-1");
        RoomsData.getInstance().setRoomInfo(null);
        AppDriver app = new AppDriver();
        SwipeRefreshLayout list = app.start(MainActivity.class).findViewById(R.id.data_srl);
        app.until(() -> server.last("/api/v2/user/rooms") != null);
        // 300ms after the rooms request, a spinner left running would still report refreshing.
        app.run(300);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void anOfferTappedJustBeforeLeavingHomeOpensNothing() throws Exception {
        AppDriver app = Screens.onMain(server);
        RecyclerView offers = app.view(R.id.special_offer_rv);
        app.until(() -> offers.findViewHolderForAdapterPosition(0) != null);
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The home screen is gone before the shop's answer comes back.
        app.start(new Intent(app.top(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Waits for the portal request the tap sent, then lets its answer arrive while the login
        // screen is on top.
        app.until(() -> server.last("/mall/app/shop/201/portal") != null);
        app.run(300);
        assertTrue(app.top() instanceof LoginActivity);
    }

    /** A page of a list answer, its items made from the template with numbers from first on. */
    private static String page(String item, int first, int count) {
        // Every page claims a total of 40 items, whatever count it holds.
        StringBuilder s = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":40,\"list\":[");
        for (int i = first; i < first + count; i++) {
            // Items are joined with commas from the second on; page(t, 21, 2) yields items 21 and
            // 22.
            s.append(i > first ? "," : "").append(String.format(item, i, i));
        }
        return s.append("]}}").toString();
    }

    private int count(String path) {
        // Matches on the path's end, so a full path or a tail such as /queryActivityShareDetail
        // both work.
        return (int) server.requests.stream().filter(r -> r.path.endsWith(path)).count();
    }

    private static void scrollToEnd(AppDriver app, int listId) {
        RecyclerView list = app.view(listId);
        // Jumps to the last item, then runs the app for 300ms so reaching the end can start the
        // next-page load.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.run(300);
    }

    /**
     * The user pulls the list down. The layout hands a finished pull to its listener at the end of
     * the spinner's animation, which only runs as the screen is drawn, so the pull is handed on here.
     */
    private static void pull(AppDriver app, int id) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the layout has no field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.view(id))).onRefresh();
    }
}
