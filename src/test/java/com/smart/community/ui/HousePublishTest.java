/*
 * Drives the house-listing forms against the test backend: publishing a rent of the current room
 * and a sale at another address, then unlisting, relisting, deleting and editing one's own
 * listings, and the checks that refuse incomplete forms. uploads() answers every photo upload with
 * h1.jpg unless a test replaces it. The static helpers fill the fields the rent and sell forms
 * share and walk the province, city, area and estate choosers, reusing ForumTest's list, row and
 * photo helpers and HouseTest's row taps. Saved listings are checked by looking for key and value
 * fragments in the raw request body rather than parsing it.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.ui.activity.AddHouseResourseActivity;
import com.smart.community.ui.activity.AddHouseResourseOtherActivity;
import com.smart.community.ui.activity.AddHouseResourseRentActivity;
import com.smart.community.ui.activity.AddHouseResourseSellActivity;
import com.smart.community.ui.activity.AddHouseResourseTypeActivity;
import com.smart.community.ui.activity.AreaChooseActivity;
import com.smart.community.ui.activity.CityChooseActivity;
import com.smart.community.ui.activity.EditHouseResourseRentActivity;
import com.smart.community.ui.activity.EditHouseResourseSellActivity;
import com.smart.community.ui.activity.EstateExistChooseActivity;
import com.smart.community.ui.activity.LocationActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MinePublishActivity;
import com.smart.community.ui.activity.ProvinceChooseActivity;
import com.smart.community.ui.fragment.CommunityFragment;
import com.smart.community.ui.fragment.LifeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HousePublishTest extends BackendTestBase {
    @Before
    public void uploads() throws Exception {
        // The URL sits at the top level beside code, and every saved listing in these tests must
        // carry it, including an edit that uploads a new photo.
        answer("POST_api_v2_user_upload", "{\"code\":0,\"msg\":\"ok\",\"url\":\"" + server.url() + "/img/h1.jpg\"}");
    }

    /** Ticks the amenity with that name. */
    static void amenity(AppDriver app, String name) {
        HouseTest.tapRow(app, name);
    }

    /** Province, city, area, then the estate with that name; the choice comes back to the form. */
    static void chooseRange(AppDriver app, String estate) {
        // Each chooser opens the next one, and the estate row's tap ends the chain and hands the
        // choice back, so callers wait for their form again before reading R.id.province.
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
        // add_contact is tapped before the second contact's fields are typed into.
        app.click(R.id.add_contact);
        app.type(R.id.contact_person1, "李女士");
        app.type(R.id.phone1, "13900002222");
        app.type(R.id.feature, "拎包入住");
        app.type(R.id.huxing_shi, "2");
        app.type(R.id.huxing_ting, "1");
        app.type(R.id.huxing_wei, "1");
        app.type(R.id.square, "60");
        // Picks row 1 of the out_type list, which the saved listing carries as stairsType 1; a
        // loaded listing with stairsType 1 shows 电梯.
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
        // Row 0 is the room 幸福小区一期1栋101, whose title, address 幸福路1号 and roomId 41 the saved
        // listing must carry.
        app.clickItem(R.id.recycler_view_house, 0);
        app.until(AddHouseResourseTypeActivity.class);
        app.click(R.id.house_rent);
        app.until(AddHouseResourseRentActivity.class);
        assertTrue(app.shows("幸福小区一期1栋101"));
        // 2500 typed is sent as singlePrice 250000, a factor of 100; row 1 of the rent type list
        // is sent as liveType 1.
        app.type(R.id.price, "2500");
        app.click(R.id.rent_type_view);
        ForumTest.chooseInList(app, 1);
        // Sent as deposit 1 and pay 3.
        app.type(R.id.ya_month, "1");
        app.type(R.id.fu_month, "3");
        fillCommon(app);
        amenity(app, "空调");
        chooseRange(app, "阳光花园");
        app.until(AddHouseResourseRentActivity.class);
        // After the estate is chosen the range label shows its name, and the save sends its id
        // alone as selectEstateIds [12].
        assertEquals("阳光花园", ((TextView) app.view(R.id.province)).getText().toString());
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/save") != null);
        String saved = server.last("/api/v2/user/houseresource/save").body;
        // Each fragment is searched in the raw body, so field order does not matter; bedroomCounts
        // 2 comes from huxing_shi and acreage 60 from square.
        for (String part : new String[]{"\"type\":1", "\"singlePrice\":250000", "\"liveType\":1", "\"stairsType\":1", "\"deposit\":1", "\"pay\":3",
                "\"bedroomCounts\":2", "\"acreage\":60", "\"floor\":5", "\"totalFloor\":18", "\"selectEstateIds\":[12]", "\"houseFacility\":\"空调\"",
                "\"title\":\"幸福小区一期1栋101\"", "\"address\":\"幸福路1号\"", "\"roomId\":41", "王先生", "13900002222", "h1.jpg", "\"trafficRoute\":\"地铁2号线\""}) {
            assertTrue(part + " in " + saved, saved.contains(part));
        }
        // The upload is checked by the filename= field in its body.
        assertTrue(server.last("/api/v2/user/upload").body.contains("filename="));
        app.until(MainActivity.class);
        // After saving the app returns to MainActivity and its pager must reach page 1.
        app.until(() -> ((ViewPager) app.view(R.id.pager)).getCurrentItem() == 1);
    }

    @Test
    public void publishAnotherHouseForSaleAtThePickedPlace() throws Exception {
        // Places the device so the saved lat and lng come out as "30.5" and "114.3".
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
        // header_right_rl confirms the typed detail, which the other-house form then shows in its
        // location field.
        app.click(R.id.header_right_rl);
        app.until(AddHouseResourseOtherActivity.class);
        assertEquals("光谷大道1号", ((TextView) app.view(R.id.location)).getText().toString());
        app.click(R.id.button_next);
        app.until(AddHouseResourseTypeActivity.class);
        app.click(R.id.house_sell);
        app.until(AddHouseResourseSellActivity.class);
        // The sell form's title joins estate, building and room with no separator.
        assertTrue(app.shows("光谷小区3栋1201"));
        // 150 typed is sent as sellPrice 150000000, a factor of 1,000,000, while 25000 per square
        // metre becomes singlePrice 2500000, a factor of 100.
        app.type(R.id.price, "150");
        app.type(R.id.per_unit, "25000");
        fillCommon(app);
        // the whole city as the range
        app.click(R.id.fanwei);
        HouseTest.tapRow(app, "湖北省");
        HouseTest.tapRow(app, "武汉市");
        app.until(AreaChooseActivity.class);
        // choose_all on the area screen takes the whole city: the app searches estates with
        // cityCodes 420100, labels the range 武汉市 and sends every estate found, here [11,12].
        app.click(R.id.choose_all);
        app.until(AddHouseResourseSellActivity.class);
        app.until(() -> server.last("/api/v2/user/estate/search") != null);
        assertTrue(server.last("/api/v2/user/estate/search").query.contains("cityCodes=420100"));
        assertEquals("武汉市", ((TextView) app.view(R.id.province)).getText().toString());
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/save") != null);
        String saved = server.last("/api/v2/user/houseresource/save").body;
        // The address joins the title and the location detail with one space, as "光谷小区3栋1201
        // 光谷大道1号".
        for (String part : new String[]{"\"type\":0", "\"sellPrice\":150000000", "\"singlePrice\":2500000", "\"selectEstateIds\":[11,12]",
                "\"lat\":\"30.5\"", "\"lng\":\"114.3\"", "\"address\":\"光谷小区3栋1201 光谷大道1号\"", "\"estateName\":\"光谷小区\"", "李女士"}) {
            assertTrue(part + " in " + saved, saved.contains(part));
        }
        app.until(MainActivity.class);
    }

    /** A listing of mine as the server details it, with one photo already online. */
    private String mine(int id, int type, String title, String price) {
        // images and mobiles are JSON arrays inside string values, hence the double escaping, and
        // price is spliced in raw, so callers pass one or more complete key-value pairs.
        return "{\"code\":0,\"info\":{\"id\":" + id + ",\"type\":" + type + ",\"status\":1,\"title\":\"" + title + "\",\"estateName\":\"幸福小区\","
                + "\"roomId\":41,\"address\":\"幸福路1号\",\"lat\":\"30.5\",\"lng\":\"114.3\",\"images\":\"[\\\"" + server.url() + "/img/h1.jpg\\\"]\","
                + price + ",\"feature\":\"拎包入住\",\"liveType\":1,\"stairsType\":1,\"bedroomCounts\":2,\"hallCounts\":1,\"toiletCounts\":1,"
                + "\"deposit\":1,\"pay\":3,\"acreage\":60,\"floor\":5,\"totalFloor\":18,\"buildingHead\":\"南\",\"decor\":\"精装\",\"checkInDes\":\"随时\","
                + "\"builtYear\":\"2010\",\"description\":\"采光好\",\"surroundingFacility\":\"超市\",\"trafficRoute\":\"地铁2号线\",\"houseFacility\":\"空调,冰箱\","
                + "\"mobiles\":\"[{\\\"nickname\\\":\\\"王先生\\\",\\\"mobile\\\":\\\"13900001111\\\"}]\"}}";
    }

    private AppDriver openMyListings() {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.mine_publish);
        app.until(MinePublishActivity.class);
        // The 已下架 label marks the listings page as loaded.
        app.until(() -> app.shows("已下架"));
        return app;
    }

    private void longPress(AppDriver app, int row, int choice) {
        // Waits 350 ms as tapX does, long-presses the row on listings page 0 and picks the given
        // row of the dialog.
        app.run(350);
        ForumTest.row(app, ForumTest.pageList(app, 0), row).performLongClick();
        ForumTest.chooseInList(app, choice);
    }

    @Test
    public void myListingsUnlistRelistDeleteAndEditRent() throws Exception {
        answer("GET_api_v2_user_houseresource_info_32", mine(32, 1, "幸福小区一期1栋101", "\"singlePrice\":350000"));
        AppDriver app = openMyListings();
        assertTrue(app.shows("3500.0元/月") && app.shows("租赁") && app.shows("25000.0元/m²"));
        // Row 0 choice 0 sets listing 32 to status 0; row 1 choice 0 sets 31 to status 1, and
        // choice 1 then deletes 31.
        longPress(app, 0, 0);
        app.until(() -> server.last("/api/v2/user/houseresource/update/status/32/0") != null);
        longPress(app, 1, 0);
        app.until(() -> server.last("/api/v2/user/houseresource/update/status/31/1") != null);
        longPress(app, 1, 1);
        app.until(() -> server.last("/api/v2/user/houseresource/mine/delete/31") != null);
        assertEquals("DELETE", server.last("/api/v2/user/houseresource/mine/delete/31").method);
        // edit the rent: the form comes filled, the range is chosen again
        app.run(350);
        ForumTest.row(app, ForumTest.pageList(app, 0), 0).performClick();
        app.until(EditHouseResourseRentActivity.class);
        // The form is filled from the info answer once singlePrice 350000 shows as 3500.0, divided
        // by 100.
        app.until(() -> "3500.0".equals(((TextView) app.view(R.id.price)).getText().toString()));
        assertTrue(app.shows("合租") && app.shows("电梯") && app.shows("王先生"));
        app.type(R.id.price, "3600");
        // 幸福小区 gives selectEstateIds [11], and 3600 typed is sent as singlePrice 360000.
        chooseRange(app, "幸福小区");
        app.until(EditHouseResourseRentActivity.class);
        // Counts list requests before sending, so the last wait proves the list is fetched again
        // after the edit.
        long lists = server.requests.stream().filter(r -> r.path.equals("/api/v2/user/houseresource/mine/list")).count();
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/update/32") != null);
        String sent = server.last("/api/v2/user/houseresource/update/32").body;
        for (String part : new String[]{"\"singlePrice\":360000", "\"selectEstateIds\":[11]", "\"houseFacility\":\"空调,冰箱\"", "h1.jpg", "\"liveType\":1"}) {
            assertTrue(part + " in " + sent, sent.contains(part));
        }
        // The loaded photo is already online, so nothing is uploaded and its URL goes into the
        // update unchanged.
        assertTrue(server.last("/api/v2/user/upload") == null);
        app.until(MinePublishActivity.class);
        app.until(() -> server.requests.stream().filter(r -> r.path.equals("/api/v2/user/houseresource/mine/list")).count() > lists);
    }

    @Test
    public void editSaleKeepsLoadedChoicesUploadsOnlyTheNewPhoto() throws Exception {
        answer("GET_api_v2_user_houseresource_info_31", mine(31, 0, "光谷小区3栋1201", "\"sellPrice\":150000000,\"singlePrice\":2500000"));
        AppDriver app = openMyListings();
        ForumTest.row(app, ForumTest.pageList(app, 0), 1).performClick();
        app.until(EditHouseResourseSellActivity.class);
        // sellPrice 150000000 shows as 150.0, the factor 1,000,000 undone.
        app.until(() -> "150.0".equals(((TextView) app.view(R.id.price)).getText().toString()));
        assertTrue(app.shows("电梯"));
        // the whole province as the range
        app.click(R.id.fanwei);
        HouseTest.tapRow(app, "湖北省");
        app.until(CityChooseActivity.class);
        // choose_all on the city screen takes the whole province, searched with provinceCode
        // 420000, and the update carries the found estates [11,12].
        app.click(R.id.choose_all);
        app.until(EditHouseResourseSellActivity.class);
        app.until(() -> server.last("/api/v2/user/estate/search") != null);
        assertTrue(server.last("/api/v2/user/estate/search").query.contains("provinceCode=420000"));
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        app.click(R.id.button_send);
        app.until(() -> server.last("/api/v2/user/houseresource/update/31") != null);
        String sent = server.last("/api/v2/user/houseresource/update/31").body;
        assertTrue(server.last("/api/v2/user/upload").body.contains("p1.jpg"));
        for (String part : new String[]{"\"type\":0", "\"sellPrice\":150000000", "\"singlePrice\":2500000", "\"stairsType\":1", "\"selectEstateIds\":[11,12]"}) {
            assertTrue(part + " in " + sent, sent.contains(part));
        }
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // h1.jpg, here two: the loaded photo kept plus the new upload, which uploads() also
        // answers with h1.jpg.
        assertEquals(2, sent.split("h1.jpg", -1).length - 1);
    }

    private void sendAndExpect(AppDriver app, String toast) {
        app.click(R.id.button_send);
        // Waits until this exact text is the latest toast.
        app.until(() -> toast.equals(MessageTest.toast()));
    }

    @Test
    public void rentFormRefusesMissingFieldsAndDropsSaveWhenAPhotoFails() throws Exception {
        // Uploads fail with code 500, so once every field passes, the save must be dropped with
        // 发布失败，请重试 and nothing sent to save.
        answer("POST_api_v2_user_upload", "{\"code\":500,\"msg\":\"文件过大\"}");
        ForumTest.signedInWithRoom();
        AppDriver app = new AppDriver();
        // Starts the rent form directly with the current room as the key_room Parcelable, skipping
        // the room and type screens.
        app.start(new Intent(RuntimeEnvironment.getApplication(), AddHouseResourseRentActivity.class)
                .putExtra("key_room", (Parcelable) RoomsData.getInstance().getRoomInfo()));
        // The checks run in a fixed order, photo, rent, contacts, range, then amenities; each step
        // fills at least the field the last toast named.
        sendAndExpect(app, "请至少上传一张房源照片");
        ForumTest.pickPhoto(app, R.id.snpl_add_photos);
        sendAndExpect(app, "请输入月租金");
        app.type(R.id.price, "2500");
        sendAndExpect(app, "请输入联系人和联系方式");
        app.type(R.id.ya_month, "1");
        app.type(R.id.fu_month, "3");
        fillCommon(app);
        sendAndExpect(app, "请选择发布范围");
        chooseRange(app, "阳光花园");
        app.until(AddHouseResourseRentActivity.class);
        sendAndExpect(app, "请选择配套设置");
        amenity(app, "冰箱");
        sendAndExpect(app, "发布失败，请重试");
        assertNull(server.last("/api/v2/user/houseresource/save"));
    }

    @Test
    public void otherHouseFormAsksForEachMissingFieldAndPlace() {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(AddHouseResourseOtherActivity.class);
        // Each pair holds the toast expected for the next missing field and which field to fill
        // next; the place step fills nothing, since the place is set through LocationActivity
        // below.
        String[][] steps = {{"请填写小区名称", "estate"}, {"请填写楼栋单元", "alley"}, {"请填写房号", "room"}, {"请选择地区", "place"}};
        for (String[] step : steps) {
            app.click(R.id.button_next);
            assertEquals(step[0], MessageTest.toast());
            if (step[1].equals("estate")) app.type(R.id.estate_name, "光谷小区");
            if (step[1].equals("alley")) app.type(R.id.alley_name, "3栋");
            if (step[1].equals("room")) app.type(R.id.room_name, "1201");
        }
        // no fix and nothing typed: the picker keeps waiting
        app.click(R.id.location_view);
        app.until(LocationActivity.class);
        app.click(R.id.header_right_rl);
        assertEquals("正在定位，请稍候或输入地址", MessageTest.toast());
        app.type(R.id.location_detail, "光谷大道1号");
        app.click(R.id.header_right_rl);
        app.until(AddHouseResourseOtherActivity.class);
        // Clearing the detail after it came back must block the next screen with 请填写详细地址.
        app.type(R.id.location_detail, "");
        app.click(R.id.button_next);
        assertEquals("请填写详细地址", MessageTest.toast());
        assertFalse(app.top() instanceof AddHouseResourseTypeActivity);
    }
}
