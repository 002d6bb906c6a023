package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.AddHouseResourseActivity;
import com.smart.community.ui.activity.AddHouseResourseOtherActivity;
import com.smart.community.ui.activity.AddHouseResourseRentActivity;
import com.smart.community.ui.activity.AddHouseResourseSellActivity;
import com.smart.community.ui.activity.AddHouseResourseTypeActivity;
import com.smart.community.ui.activity.AreaChooseActivity;
import com.smart.community.ui.activity.CityChooseActivity;
import com.smart.community.ui.activity.EstateExistChooseActivity;
import com.smart.community.ui.activity.LocationActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.ProvinceChooseActivity;
import com.smart.community.ui.fragment.CommunityFragment;
import com.smart.community.ui.fragment.LifeFragment;

import org.junit.Before;
import org.junit.Test;

public class HousePublishTest extends BackendTestBase {
    @Before
    public void uploads() throws Exception {
        answer("POST_api_v2_user_upload", "{\"code\":0,\"msg\":\"ok\",\"url\":\"" + server.url() + "/img/h1.jpg\"}");
    }

    /** Ticks the amenity with that name. */
    static void amenity(AppDriver app, String name) {
        HouseTest.tapRow(app, name);
    }

    /** Province, city, area, then the estate with that name; the choice comes back to the form. */
    static void chooseRange(AppDriver app, String estate) {
        app.click(R.id.fanwei);
        app.until(ProvinceChooseActivity.class);
        HouseTest.tapRow(app, "湖北省");
        app.until(CityChooseActivity.class);
        HouseTest.tapRow(app, "武汉市");
        app.until(AreaChooseActivity.class);
        HouseTest.tapRow(app, "武昌区");
        app.until(EstateExistChooseActivity.class);
        HouseTest.tapRow(app, estate);
    }

    /** Fills every field of the form the rent and sell screens share. */
    static void fillCommon(AppDriver app) {
        app.type(R.id.contact_person, "王先生");
        app.type(R.id.phone, "13900001111");
        app.click(R.id.add_contact);
        app.type(R.id.contact_person1, "李女士");
        app.type(R.id.phone1, "13900002222");
        app.type(R.id.feature, "拎包入住");
        app.type(R.id.huxing_shi, "2");
        app.type(R.id.huxing_ting, "1");
        app.type(R.id.huxing_wei, "1");
        app.type(R.id.square, "60");
        app.click(R.id.out_type_view);
        ForumTest.chooseInList(app, 1);
        app.type(R.id.floor, "5");
        app.type(R.id.floor_ceng, "18");
        app.type(R.id.house_direction, "南");
        app.type(R.id.house_style, "精装");
        app.type(R.id.house_age, "随时");
        app.type(R.id.house_desc, "采光好");
        app.type(R.id.peitao, "超市");
        app.type(R.id.traffic, "地铁2号线");
    }

    @Test
    public void publishMyRoomForRentWithRangePhotoAndAllFields() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_life);
        HouseTest.inFragment(app, LifeFragment.class, R.id.add).performClick();
        HouseTest.inFragment(app, LifeFragment.class, R.id.publish_house).performClick();
        app.until(AddHouseResourseActivity.class);
        app.until(() -> app.shows("幸福小区一期1栋101"));
        assertFalse(app.shows("1栋102"));
        app.clickItem(R.id.recycler_view_house, 0);
        app.until(AddHouseResourseTypeActivity.class);
        app.click(R.id.house_rent);
        app.until(AddHouseResourseRentActivity.class);
        assertTrue(app.shows("幸福小区一期1栋101"));
        app.type(R.id.price, "2500");
        app.click(R.id.rent_type_view);
        ForumTest.chooseInList(app, 1);
        app.type(R.id.ya_month, "1");
        app.type(R.id.fu_month, "3");
        fillCommon(app);
        amenity(app, "空调");
        chooseRange(app, "阳光花园");
        app.until(AddHouseResourseRentActivity.class);
        assertEquals("阳光花园", ((TextView) app.view(R.id.province)).getText().toString());
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/save") != null);
        String saved = server.last("/api/v2/user/houseresource/save").body;
        for (String part : new String[]{"\"type\":1", "\"singlePrice\":250000", "\"liveType\":1", "\"stairsType\":1", "\"deposit\":1", "\"pay\":3",
                "\"bedroomCounts\":2", "\"acreage\":60", "\"floor\":5", "\"totalFloor\":18", "\"selectEstateIds\":[12]", "\"houseFacility\":\"空调\"",
                "\"title\":\"幸福小区一期1栋101\"", "\"address\":\"幸福路1号\"", "\"roomId\":41", "王先生", "13900002222", "h1.jpg", "\"trafficRoute\":\"地铁2号线\""}) {
            assertTrue(part + " in " + saved, saved.contains(part));
        }
        assertTrue(server.last("/api/v2/user/upload").body.contains("filename="));
        app.until(MainActivity.class);
        app.until(() -> ((ViewPager) app.view(R.id.pager)).getCurrentItem() == 1);
    }

    @Test
    public void publishAnotherHouseForSaleAtThePickedPlace() throws Exception {
        HouseTest.deviceAt(30.5, 114.3);
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        HouseTest.inFragment(app, CommunityFragment.class, R.id.add).performClick();
        HouseTest.inFragment(app, CommunityFragment.class, R.id.publish_house).performClick();
        app.until(AddHouseResourseActivity.class);
        app.click(R.id.publish_other);
        app.until(AddHouseResourseOtherActivity.class);
        app.type(R.id.estate_name, "光谷小区");
        app.type(R.id.alley_name, "3栋");
        app.type(R.id.room_name, "1201");
        app.click(R.id.location_view);
        app.until(LocationActivity.class);
        app.type(R.id.location_detail, "光谷大道1号");
        app.click(R.id.header_right_rl);
        app.until(AddHouseResourseOtherActivity.class);
        assertEquals("光谷大道1号", ((TextView) app.view(R.id.location)).getText().toString());
        app.click(R.id.button_next);
        app.until(AddHouseResourseTypeActivity.class);
        app.click(R.id.house_sell);
        app.until(AddHouseResourseSellActivity.class);
        assertTrue(app.shows("光谷小区3栋1201"));
        app.type(R.id.price, "150");
        app.type(R.id.per_unit, "25000");
        fillCommon(app);
        // the whole city as the range
        app.click(R.id.fanwei);
        HouseTest.tapRow(app, "湖北省");
        HouseTest.tapRow(app, "武汉市");
        app.until(AreaChooseActivity.class);
        app.click(R.id.choose_all);
        app.until(AddHouseResourseSellActivity.class);
        app.until(() -> server.last("/api/v2/user/estate/search") != null);
        assertTrue(server.last("/api/v2/user/estate/search").query.contains("cityCodes=420100"));
        assertEquals("武汉市", ((TextView) app.view(R.id.province)).getText().toString());
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/save") != null);
        String saved = server.last("/api/v2/user/houseresource/save").body;
        for (String part : new String[]{"\"type\":0", "\"sellPrice\":150000000", "\"singlePrice\":2500000", "\"selectEstateIds\":[11,12]",
                "\"lat\":\"30.5\"", "\"lng\":\"114.3\"", "\"address\":\"光谷小区3栋1201 光谷大道1号\"", "\"estateName\":\"光谷小区\"", "李女士"}) {
            assertTrue(part + " in " + saved, saved.contains(part));
        }
        app.until(MainActivity.class);
    }
}
