/*
 * Tests the room chooser and the estate search. It covers picking a nearby estate from home,
 * refusing back until something is chosen, keeping an estate where the user has no room, keyword
 * search and selection, and the side bar's letter index. locateIn plants a last known GPS location
 * and the address that the PlaceNames geocoder shadow returns. answer() replaces single server
 * responses before the screen that needs them loads. The assertions read RoomsData's singleton,
 * which holds whichever room or estate the last step chose.
 */
package com.smart.community.home;

import static com.smart.community.home.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.EstateChooseActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.RoomChangeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The h1200dp window is tall, so more rows of each list are laid out and bound.
 * findViewHolderForAdapterPosition returns null for rows that are not bound.
 */
@Config(qualifiers = "h1200dp", shadows = RoomChangeTest.PlaceNames.class)
public class RoomChangeTest extends BackendTestBase {
    /** The device's geocoder: names the place of every fix as the test says. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Set by locateIn. It stays null until then, and every geocoder lookup returns it.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max, and always answers with the one address locateIn
            // set.
            return Collections.singletonList(address);
        }
    }

    @Test
    public void fromHomeTheUserPicksANearbyEstate() {
        // The province and city given here are the only address parts set. The nearby query later
        // carries cityCode 440300 and these coordinates.
        locateIn(22.54, 114.05, "广东省", "深圳市");
        AppDriver app = enterApp();
        app.click(R.id.location);
        app.until(RoomChangeActivity.class);
        // The nearby list (asked on the first fix) and the room list are two answers, in either order.
        app.until(() -> app.shows("万科城") && app.shows("幸福小区[业主]"));
        for (String seen : new String[]{"幸福小区[业主]", "授权已过期小区", "阳光花园[租客]", "其他小区", "绿城"}) {
            assertTrue(seen, app.shows(seen));
        }
        // The room list is asked with the location's coordinates first. The trailing & shows that
        // more parameters follow.
        assertTrue(server.last("/api/v2/user/rooms").query.startsWith("lat=22.54&lng=114.05&"));
        assertTrue(server.last("/mall/app/estate/nearby").query.startsWith("cityCode=440300&latitude=22.54&longitude=114.05&limit=20&page=1&"));
        // The nearby list leaves out the estate already listed above (once the room list is in).
        RecyclerView nearby = app.view(R.id.nearby_rv);
        // Waiting on the count, rather than on a name, lets the duplicate be dropped whichever of
        // the two answers arrives last.
        app.until(() -> nearby.getAdapter().getItemCount() == 1);

        // Picking the nearby row returns to Main. Main then loads the shops of estate 14 and
        // stores the choice as a bare Estate, not as a room.
        app.clickItem(R.id.nearby_rv, 0);
        app.until(MainActivity.class);
        app.until(() -> server.last("/mall/app/shop/estate/14/list") != null);
        assertEquals("万科城", ((TextView) app.view(R.id.location_title)).getText().toString());
        assertEquals(Integer.valueOf(14), RoomsData.getInstance().getRoomInfo().getEstateID());
        assertTrue(RoomsData.getInstance().getRoomInfo() instanceof Estate);
    }

    @Test
    public void backIsRefusedUntilARoomIsChosenThenAnOtherEstateIsKept() {
        AppDriver app = onRoomChooser();
        // With no room chosen, the back button is hidden and the system back only toasts, so the
        // chooser stays open.
        assertEquals(View.GONE, app.view(R.id.back_rl).getVisibility());
        app.top().onBackPressed();
        // Gives the toast a turn to be posted before it is read.
        app.run(100);
        assertEquals("请选择房号", toast());
        assertFalse(app.top(RoomChangeActivity.class).isFinishing());

        // touchItem sends a real touch to row 4. The assertions below show this row is the estate
        // named 绿城.
        app.touchItem(R.id.recycler_view, 4);
        // Main opens on an estate that is still the user's, and shows the chooser again, now
        // with the estate as the current one and back allowed.
        app.until(() -> app.top() instanceof RoomChangeActivity && app.shows("当前"));
        // Once an estate is current, back is shown and leaves the chooser with that estate kept.
        assertEquals(View.VISIBLE, app.view(R.id.back_rl).getVisibility());
        app.click(R.id.back_rl);
        app.until(MainActivity.class);
        HouseHolderInfo room = RoomsData.getInstance().getRoomInfo();
        assertTrue(room instanceof Estate);
        assertEquals("绿城", room.getEstateName());
    }

    @Test
    public void anOtherEstateIsKeptForAUserWithNoValidRoom() throws Exception {
        // The rooms answer is replaced before the chooser opens. Its nearby, valid and invalid
        // lists are empty and otherList holds one estate, so that estate is the last adapter row.
        answer("GET_api_v2_user_rooms", "{\"code\":0,\"msg\":\"ok\",\"nearList\":[],\"validList\":[],\"invalidList\":[],"
                + "\"otherList\":[{\"estateId\":13,\"estateName\":\"绿城\",\"province\":\"广东省\",\"city\":\"深圳市\",\"area\":\"南山区\"}]}");
        AppDriver app = onRoomChooser();
        RecyclerView list = app.view(R.id.recycler_view);
        // The last adapter position, so the test does not depend on how many rows come before the
        // one other estate.
        int row = list.getAdapter().getItemCount() - 1;
        assertEquals("绿城", rowName(app, row));
        app.touchItem(R.id.recycler_view, row);
        app.until(() -> app.top() instanceof RoomChangeActivity && app.shows("当前"));
        HouseHolderInfo room = RoomsData.getInstance().getRoomInfo();
        assertTrue(room instanceof Estate);
        assertEquals("绿城", room.getEstateName());
    }

    @Test
    public void searchAnEstateAndSelectIt() throws Exception {
        AppDriver app = onRoomChooser();
        app.click(R.id.search_view);
        app.until(EstateChooseActivity.class);
        // The search screen sends one query when it opens, before anything is typed. The wait
        // below on keyword= picks out the typed search from that first one.
        app.until(() -> server.last("/api/v2/user/estate/search") != null);
        app.type(R.id.search_content, "万科");
        app.click(R.id.search);
        app.until(() -> server.last("/api/v2/user/estate/search").query.startsWith("keyword="));
        // The typed text arrives percent-encoded, followed by limit 20 and page 1.
        assertTrue(server.last("/api/v2/user/estate/search").query.startsWith("keyword=%E4%B8%87%E7%A7%91&limit=20&page=1&"));
        app.until(() -> app.shows("万科城"));
        // Sorted by the pinyin of their names: Bi, Wan, Xing.
        assertEquals("碧桂园", rowName(app, 0));
        assertEquals("万科城", rowName(app, 1));

        // The server keeps the selected estate among the user's other estates.
        answer("GET_api_v2_user_rooms", new String(Files.readAllBytes(new File(server.data, "GET_api_v2_user_rooms.json").toPath()),
                StandardCharsets.UTF_8).replace("\"otherList\":[", "\"otherList\":[{\"estateId\":14,\"estateName\":\"万科城\"},"));
        app.clickItem(R.id.recycler_view, 1);
        // Selecting an estate where the user has no room calls estate/select with its id. The app
        // then toasts success and reopens the chooser with that estate as the current one.
        app.until(() -> server.last("/api/v2/user/estate/select/14") != null);
        app.run(100);
        assertEquals("小区设定成功", toast());
        app.until(() -> app.top() instanceof RoomChangeActivity && app.shows("当前"));
        app.click(R.id.back_rl);
        app.until(MainActivity.class);
        assertEquals("万科城", RoomsData.getInstance().getRoomInfo().getEstateName());
        assertTrue(RoomsData.getInstance().getRoomInfo() instanceof Estate);
    }

    @Test
    public void selectingAnEstateWhereTheUserLivesPicksTheRoomAndAFailedSelectChangesNothing() throws Exception {
        AppDriver app = onRoomChooser();
        app.click(R.id.search_view);
        app.until(() -> app.shows("幸福小区"));
        // The select answer for estate 15, the first search row, is made to fail with code 500.
        // The app shows a retry toast and RoomsData keeps no room.
        answer("GET_api_v2_user_estate_select_15", "{\"code\":500,\"msg\":\"busy\"}");
        app.clickItem(R.id.recycler_view, 0);
        app.until(() -> server.last("/api/v2/user/estate/select/15") != null);
        app.run(100);
        assertEquals("请稍后重试", toast());
        assertEquals(null, RoomsData.getInstance().getRoomInfo());

        // Row 2 is an estate where the user already lives. Selecting it picks that room,
        // houseHoldId 101, and goes straight to Main with a toast naming the room.
        app.clickItem(R.id.recycler_view, 2);
        app.until(MainActivity.class);
        assertTrue(toast().startsWith("您已是小区的住户，默认为您选定房屋<一期1栋101>"));
        assertEquals(Integer.valueOf(101), ((RoomDetail) RoomsData.getInstance().getRoomInfo()).houseHoldId);
    }

    @Test
    public void theSideBarLetterBringsItsEstatesIntoView() throws Exception {
        // split("") yields one string per character, here 20 of them. Each becomes an estate named
        // after its character, with ids from 100 upward.
        String[] initials = "阿白陈大恩方高黄金康李明南欧平青荣上天万".split("");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < initials.length; i++) {
            list.append(i > 0 ? "," : "").append("{\"estateId\":").append(100 + i).append(",\"estateName\":\"").append(initials[i]).append("家园\"}");
        }
        // One page of these 20 estates replaces the search answer.
        answer("GET_api_v2_user_estate_search", "{\"code\":0,\"page\":{\"totalPage\":1,\"currPage\":1,\"list\":[" + list + "]}}");
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(EstateChooseActivity.class);
        app.until(() -> app.shows("阿家园"));
        // Even the tall window shows only the top rows, so the twelfth estate starts out of view.
        assertFalse(app.shows("明家园"));
        // Index 11 of the 20 letters is taken as the letter of the twelfth name. This assumes the
        // bar lists exactly one letter per estate, in the same order.
        touchLetter(app, 11, initials.length);
        app.run(100);
        assertTrue(app.shows("明家园"));
        touchLetter(app, 0, initials.length);
        app.run(100);
        // Touching the first letter scrolls back until position 0 is the first visible row.
        assertEquals(0, ((LinearLayoutManager) ((RecyclerView) app.view(R.id.recycler_view)).getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Logged in without a room, as the app leaves the user on the room chooser. */
    private AppDriver onRoomChooser() {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(RoomChangeActivity.class);
        // 绿城 comes from the rooms answer's otherList, so seeing it means the room list has loaded.
        app.until(() -> app.shows("绿城"));
        return app;
    }

    private static String rowName(AppDriver app, int position) {
        RecyclerView list = app.view(R.id.recycler_view);
        // Throws a NullPointerException when the row at that position is not bound.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.village_name)).getText().toString();
    }

    /** The finger touches the side bar on the letter at the index of n letters. */
    private static void touchLetter(AppDriver app, int index, int n) {
        View bar = app.view(R.id.sidebar);
        // Each letter's height is the bar's height shared by n, capped at 20dp. For example, a
        // 600px bar with 20 letters at density 2 gives min(30, 40) = 30px.
        float item = Math.min((float) bar.getHeight() / n, 20 * bar.getResources().getDisplayMetrics().density);
        // The letters are centred in the bar, with the unused height split above and below them,
        // and y is the middle of the letter at that index. With 30px letters filling 600px, index
        // 11 gives 0 + 30 × 11.5 = 345.
        float y = (bar.getHeight() - item * n) / 2 + item * (index + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, which the bar receives as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    private static void locateIn(double lat, double lon, String province, String city) {
        Context app = RuntimeEnvironment.getApplication();
        // Stamped with the current time, as a location just read would be.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PlaceNames.address = new Address(Locale.CHINA);
        PlaceNames.address.setAdminArea(province);
        PlaceNames.address.setLocality(city);
    }
}
