/*
 * Tests the receiving-address screens: adding an address through the three-level region chooser,
 * editing one, deleting it, and what the forms do on bad input or a refused delete. Each region
 * level comes from its own request, so the test queues the reply for the next level before the tap
 * that fetches it. It then checks the exact JSON bodies the forms send and the screen and toast
 * each step ends on.
 */
package com.smart.community.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.net.entity.Address;
import com.smart.community.ui.activity.AddAddressActivity;
import com.smart.community.ui.activity.AddressesActivity;
import com.smart.community.ui.activity.ModifyAddressActivity;

import org.junit.Test;

public class AddressTest extends MallTestBase {
    /**
     * Key under which replies to the region request are queued; it is the method and path with
     * slashes turned to underscores, the same request whose query the add test checks.
     */
    private static final String AREAS = "GET_api_v2_user_houseresource_all_areas";

    /**
     * Builds a region-list reply from flat triples of id, name and merged name. The argument count
     * must be a multiple of three, or the i + 2 read runs past the end; with no arguments the list
     * is empty. Example: areas("330100", "杭州市", "中国,浙江省,杭州市") gives one entry in page.list with
     * those three string fields.
     */
    private static String areas(String... idNameMerger) {
        StringBuilder s = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"page\":{\"list\":[");
        for (int i = 0; i < idNameMerger.length; i += 3) {
            // A comma goes before every entry but the first, so the list stays valid JSON.
            s.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idNameMerger[i]).append("\",\"name\":\"").append(idNameMerger[i + 1])
                    .append("\",\"mergerName\":\"").append(idNameMerger[i + 2]).append("\"}");
        }
        return s.append("]}}").toString();
    }

    /** Saves the form and waits for the address list to come back with the server's list. */
    private void saveAndBackToList(AppDriver app) {
        // List fetches are counted before the tap so the wait below ignores the fetch made when
        // the list first opened. Without the count the wait would pass at once, and the checks
        // could read the old list.
        int lists = count("GET", "/mall/user/address");
        tap(app, R.id.save_btn);
        app.until(AddressesActivity.class);
        app.until(() -> count("GET", "/mall/user/address") > lists);
        app.run(200);
    }

    /**
     * Picks a row of the region chooser by looking the list up under the dialog's root; child id 0
     * taps the row itself. The 300 ms run lets the next level's request come back before the next
     * reply is queued.
     */
    private static void pickRow(AppDriver app, int position) {
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, position, 0);
        app.run(300);
    }

    /**
     * The seeded list holds two addresses, the first marked default. The test adds a third, edits
     * the second and then deletes it behind the confirm dialog.
     */
    @Test
    public void addressesAddWithAreaEditAndDeleteWithWarning() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        tap(app, R.id.receiving_addresses);
        app.until(AddressesActivity.class);
        app.until(() -> app.shows("李四"));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("张三", "默认", "幸福路1号1栋101", "李四", "平安路2号")));

        tap(app, R.id.header_right_rl);
        app.until(AddAddressActivity.class);
        app.type(R.id.receiving_name_et, "王五");
        app.type(R.id.receiving_phone_et, "13700137000");
        // Replies are queued just before the tap that sends each request: provinces for the
        // chooser's first load here, cities before the province is picked, and districts before
        // the city is picked.
        answer(AREAS, areas("330000", "浙江省", "中国,浙江省", "320000", "江苏省", "中国,江苏省"));
        tap(app, R.id.receiving_region_content_tv);
        app.until(() -> app.shows("江苏省"));
        answer(AREAS, areas("330100", "杭州市", "中国,浙江省,杭州市"));
        pickRow(app, 0);
        // Picking the province asks for its children by its id, first page, up to 100 rows.
        assertTrue(server.last("/api/v2/user/houseresource/all/areas").query.startsWith("parentId=330000&limit=100&page=1"));
        answer(AREAS, areas("330106", "西湖区", "中国,浙江省,杭州市,西湖区"));
        pickRow(app, 0);
        // The second pick is the city and the third the district, after which the chooser closes
        // and writes all three names into the region field.
        pickRow(app, 0);
        assertEquals(" 浙江省  杭州市  西湖区", text(app, R.id.receiving_region_content_tv));
        app.type(R.id.receiving_address_et, "文三路3号");
        tap(app, R.id.receiving_default_s);
        saveAndBackToList(app);
        // A new address is sent with id 0, and the codes are the picked rows' ids: 330000, 330100
        // and 330106. defaultAddress is 1 because the switch was turned on.
        assertEquals("{\"id\":0,\"consignee\":\"王五\",\"consigneePhone\":\"13700137000\",\"province\":\"浙江省\",\"provinceCode\":330000,"
                + "\"city\":\"杭州市\",\"cityCode\":330100,\"area\":\"西湖区\",\"areaCode\":330106,\"address\":\"文三路3号\",\"defaultAddress\":1}",
                last("PUT", "/mall/user/address").body);
        assertEquals("地址添加成功", toast());

        // Row 1 is the second seeded address. Its modify link opens the edit form filled from that
        // entry, whose region text uses single spaces, unlike the chooser's output.
        tapRow(app, screen(app), R.id.data_rv, 1, R.id.address_modify_tv);
        app.until(ModifyAddressActivity.class);
        assertEquals("浙江省 杭州市 上城区", text(app, R.id.receiving_region_content_tv));
        app.type(R.id.receiving_address_et, "平安路22号");
        tap(app, R.id.receiving_default_s);
        saveAndBackToList(app);
        // The edit keeps id 6 and the stored region and changes only the street line and the
        // default flag.
        assertEquals("{\"id\":6,\"consignee\":\"李四\",\"consigneePhone\":\"13900139000\",\"province\":\"浙江省\",\"provinceCode\":330000,"
                + "\"city\":\"杭州市\",\"cityCode\":330100,\"area\":\"上城区\",\"areaCode\":330102,\"address\":\"平安路22号\",\"defaultAddress\":1}",
                last("PUT", "/mall/user/address").body);

        tapRow(app, screen(app), R.id.data_rv, 1, R.id.address_modify_tv);
        app.until(ModifyAddressActivity.class);
        // On the edit form the header's right button deletes, behind a confirm dialog.
        tap(app, R.id.header_right_rl);
        assertEquals("确定要删除该地址吗？", text(app, R.id.dialog_message_tv));
        tap(app, R.id.confirm_tv);
        app.until(AddressesActivity.class);
        // The delete goes to the path that ends in the address id.
        assertTrue(last("DELETE", "/mall/user/address/6") != null);
        assertEquals("删除成功", toast());
    }

    /**
     * The save checks run in a fixed order: name, then phone, then region, each with its own
     * toast. No address is sent until all of them pass.
     */
    @Test
    public void formsCheckTheirFieldsAndNumberedIdsReachTheirHandlers() throws Exception {
        AppDriver app = open(AddAddressActivity.class);
        tap(app, R.id.save_btn);
        assertEquals("收货地址不能为空", toast());
        app.type(R.id.receiving_name_et, "王五");
        tap(app, R.id.save_btn);
        assertEquals("电话号码不能为空", toast());
        app.type(R.id.receiving_phone_et, "13700137000");
        app.type(R.id.receiving_address_et, "文三路3号");
        tap(app, R.id.save_btn);
        assertEquals("请选择所在地区", toast());
        answer(AREAS, areas("330000", "浙江省", "中国,浙江省"));
        // The region icon opens the same chooser as the region text. Cancelling it leaves the form
        // unsaved, so no PUT has been made.
        tap(app, R.id.receiving_region_iv);
        app.until(() -> app.shows("浙江省"));
        assertEquals(View.VISIBLE, find(app, R.id.province_tv).getVisibility());
        tap(app, R.id.cancel_tv);
        assertNull(last("PUT", "/mall/user/address"));

        // The delete is answered with a non-zero code, which the form treats as a failure.
        answer("DELETE_mall_user_address_6", "{\"code\":1,\"msg\":\"地址使用中\"}");
        // An address with no region fields is parsed with Gson and handed to the edit form as its
        // data extra.
        Address address = new com.google.gson.Gson().fromJson("{\"id\":6,\"consignee\":\"李四\",\"consigneePhone\":\"13900139000\","
                + "\"address\":\"平安路2号\",\"defaultAddress\":0}", Address.class);
        app.start(intent(ModifyAddressActivity.class, "data", address));
        tap(app, R.id.receiving_phone_et);
        // An address of a single space counts as empty, so the text is trimmed before the check.
        app.type(R.id.receiving_address_et, " ");
        tap(app, R.id.save_btn);
        assertEquals("详细不能为空", toast());
        tap(app, R.id.header_right_rl);
        tap(app, R.id.confirm_tv);
        app.until(() -> last("DELETE", "/mall/user/address/6") != null);
        app.run(200);
        assertEquals("删除失败", toast());
        // After the refused delete the edit screen stays on top and is not finishing.
        assertTrue(app.top() instanceof ModifyAddressActivity && !app.top().isFinishing());
    }
}
