/*
 * Drives the house listing screens through AppDriver against the test backend. It checks that
 * search, nearby, category, filter and sort choices each become a parameter of the list request,
 * and that each listing type opens its own detail screen with photos and a call action. The
 * package-visible static helpers deviceAt, tapRow and inFragment do the low-level work, and choose
 * and callSecond build on them. The location fix is set before enterApp so that the list queries
 * can carry it, and each answer is registered before the request it shapes.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.HouseDetailActivity;
import com.smart.community.ui.activity.HouseListActivity;
import com.smart.community.ui.activity.HouseRentDetailActivity;
import com.smart.community.ui.activity.HouseSellDetailActivity;
import com.smart.community.ui.fragment.LifeHouseFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.BackendServer;

public class HouseTest extends BackendTestBase {
    /** The device's last GPS fix, which the Baidu stand-in reports. */
    static void deviceAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation on the shadow LocationManager records this fix as the last known
        // location and passes it to any registered listeners.
        shadowOf(lm).simulateLocation(fix);
    }

    /** Scrolls the list until a row shows the given text, then taps that row. */
    static void tapRow(AppDriver app, String text) {
        // A one-element array lets the lambda advance the counter, because a lambda can capture
        // only effectively final locals.
        int[] next = {0};
        app.until(() -> {
            RecyclerView list = ForumTest.find(app.top().getWindow().getDecorView(), RecyclerView.class);
            // Scrolling stops once the text shows. While the list is missing, has no adapter or is
            // empty, the lambda only reports whether the text shows, so the modulo below never
            // divides by zero.
            if (app.shows(text) || list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return app.shows(text);
            }
            // The position cycles modulo the item count: with 5 rows it tries 0, 1, 2, 3, 4, 0 and
            // so on, so rows above the current scroll spot are reached again.
            list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            return false;
        });
        View v = ForumTest.findText(app.top().getWindow().getDecorView(), text);
        // Walks up from the matching text view to the row view held directly by the RecyclerView,
        // so the click goes to the whole row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click 100 ms to start the next screen before the caller checks it.
        app.run(100);
    }

    /**
     * Returns the latest house list request; the tests read its query string to see which filters
     * were sent.
     */
    private BackendServer.Request lastList() {
        return server.last("/api/v2/user/houseresource/list");
    }

    /** The view with that id inside the shown fragment of the given class (a page of a pager). */
    static View inFragment(AppDriver app, Class<? extends Fragment> type, int id) {
        // Expects the top activity to be a FragmentActivity that holds a matching fragment with a
        // created view.
        Fragment f = find(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments(), type);
        return f.getView().findViewById(id);
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            // The search is depth-first and descends only into fragments that are added. The first
            // match in list order wins, and null comes back when nothing matches.
            Fragment found = type.isInstance(f) ? f : f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void choose(AppDriver app, int filterId, int position) {
        app.run(350);
        // On HouseListActivity the filter bar belongs to the activity itself, while on the main
        // life tab it sits inside LifeHouseFragment, so the lookup depends on the top activity.
        View filter = app.top() instanceof HouseListActivity ? app.view(filterId) : inFragment(app, LifeHouseFragment.class, filterId);
        filter.performClick();
        ForumTest.chooseInList(app, position);
        app.run(200);
    }

    @Test
    public void listingsByKeywordNearbyCategoryFilterAndSort() {
        // This fix has to come back as lat=30.5 and lng=114.3 in the nearby query further down.
        deviceAt(30.5, 114.3);
        AppDriver app = enterApp();
        app.click(R.id.tab_life);
        ForumTest.tapText(app, "房屋租售");
        app.until(() -> app.shows("阳光花园三居"));
        assertTrue(app.shows("125.00万") && app.shows("出售") && app.shows("89m² 3室2厅1卫") && app.shows("南北通透"));
        // The first list request is scoped to estate 11, the current room's estate in the backend
        // fixtures.
        assertTrue(lastList().query.contains("estateId=11"));
        app.type(R.id.search_content, "花园");
        ((EditText) app.view(R.id.search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search key on the keyboard must send a new list request that carries a keyword
        // parameter.
        app.until(() -> lastList().query.contains("keyword=%E8%8A%B1%E5%9B%AD"));
        // Nearby option 2 must set the title to 1000米 and send nearType=1 together with the device
        // location, while keeping the keyword parameter.
        choose(app, R.id.cate_nearby, 2);
        assertEquals("1000米", ((TextView) inFragment(app, LifeHouseFragment.class, R.id.cate_nearby_title)).getText().toString());
        app.until(() -> lastList().query.contains("nearType=1"));
        assertTrue(lastList().query.contains("lat=30.5") && lastList().query.contains("lng=114.3") && lastList().query.contains("keyword="));
        // the community tab's list
        app.click(R.id.tab_community);
        // The house button on the community tab opens HouseListActivity, which has a filter bar of
        // its own.
        ForumTest.tapX(app, R.id.house_retal);
        app.until(HouseListActivity.class);
        app.until(() -> app.shows("阳光花园三居"));
        // Category option 1 sends type=0, filter option 1 sends subDay=1, and sort option 2 sends
        // sidx=single_price with order=desc.
        choose(app, R.id.cate_all, 1);
        app.until(() -> lastList().query.contains("type=0"));
        choose(app, R.id.cate_filter, 1);
        app.until(() -> lastList().query.contains("subDay=1"));
        choose(app, R.id.cate_sorting, 2);
        app.until(() -> lastList().query.contains("sidx=single_price") && lastList().query.contains("order=desc"));
        // Earlier choices stay in the query after later ones are made.
        assertTrue(lastList().query.contains("type=0") && lastList().query.contains("lat=30.5"));
        app.type(R.id.search_content, "江景");
        app.click(R.id.search_icon);
        // On this screen the search icon starts the search, and the subDay filter is kept
        // alongside the new keyword.
        app.until(() -> lastList().query.contains("keyword=%E6%B1%9F%E6%99%AF") && lastList().query.contains("subDay=1"));
        app.until(() -> app.shows("阳光花园三居"));
    }

    /**
     * Builds a detail answer in which images and mobiles are JSON arrays stored as strings, hence
     * the double escaping. The two images give a banner count of 2, and the second contact has an
     * empty nickname. The more argument is appended raw after mobiles, so it must begin with a
     * comma.
     */
    private String detail(int id, int type, String title, String more) {
        String img = server.url() + "/img/";
        return "{\"code\":0,\"msg\":\"ok\",\"info\":{\"id\":" + id + ",\"type\":" + type + ",\"status\":1,\"title\":\"" + title + "\",\"estateName\":\"阳光花园\","
                + "\"images\":\"[\\\"" + img + "1.jpg\\\",\\\"" + img + "2.jpg\\\"]\",\"address\":\"幸福路1号\",\"description\":\"采光好\","
                + "\"mobiles\":\"[{\\\"nickname\\\":\\\"王先生\\\",\\\"mobile\\\":\\\"13900001111\\\"},{\\\"nickname\\\":\\\"\\\",\\\"mobile\\\":\\\"13900002222\\\"}]\"" + more + "}}";
    }

    /**
     * Opens the row showing the given text, then checks the detail screen, its two-page banner,
     * the contact list and the dial intent, and finally goes back to the list so the next call
     * starts from the same place.
     */
    private void callSecond(AppDriver app, Class<? extends Activity> screen, String shown) {
        tapRow(app, shown);
        app.until(screen);
        app.until(() -> app.shows("采光好"));
        ViewPager banner = (ViewPager) ForumTest.find(app.view(R.id.banner), ViewPager.class);
        assertEquals(2, banner.getAdapter().getCount());
        app.click(R.id.tel_img);
        // tel_img lists each contact as nickname:mobile.
        assertTrue(app.shows("王先生:13900001111"));
        app.click(R.id.take_pic);
        // app.outside collects intents that leave the app; the most recent one is the dial.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900002222", dial.getDataString());
        app.run(350);
        app.click(R.id.back);
        app.until(HouseListActivity.class);
    }

    @Test
    public void listingDetailByTypeWithPhotosAndCallToLister() throws Exception {
        // Answers are keyed by method and path, with slashes turned into underscores. Type 0 must
        // open HouseSellDetailActivity, type 1 HouseRentDetailActivity and type 2
        // HouseDetailActivity.
        answer("GET_api_v2_user_houseresource_info_31", detail(31, 0, "阳光花园三居", ",\"sellPrice\":125000000,\"builtYear\":\"2010\""));
        answer("GET_api_v2_user_houseresource_info_32", detail(32, 1, "幸福小区一居出租", ",\"singlePrice\":350000,\"deposit\":1"));
        answer("GET_api_v2_user_houseresource_info_33", detail(33, 2, "江景新盘", ",\"singlePrice\":2800000,\"openDate\":\"2024-06\","
                + "\"mainUnit\":\"[{\\\"name\\\":\\\"A户型\\\",\\\"images\\\":[\\\"" + server.url() + "/img/u.jpg\\\"]}]\""));
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        ForumTest.tapX(app, R.id.house_retal);
        app.until(HouseListActivity.class);
        callSecond(app, HouseSellDetailActivity.class, "阳光花园三居");
        // Confirms that the detail was fetched by the listing id taken from the tapped row.
        assertTrue(server.last("/api/v2/user/houseresource/info/31") != null);
        callSecond(app, HouseRentDetailActivity.class, "幸福小区一居出租");
        callSecond(app, HouseDetailActivity.class, "江景新盘");
    }
}
