/*
 * Checks the property service hub and the screens it reaches: the property credit balance with its
 * earn and use history, the phone top-up web page, entries gated by estate flags, contacting the
 * property office, and the daily log list with text and web records. Most tests start on the hub
 * through onHub, which waits for its entries to load; the rest open a screen directly or come from
 * the home tab.
 */
package com.smart.community.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;
import com.smart.community.ui.activity.ContactPropertyActivity;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.PropertyAmountActivity;
import com.smart.community.ui.activity.PropertyDailyRecordDetailActivity;
import com.smart.community.ui.activity.PropertyDailyRecordListActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.PropertyServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PropertyServiceTest extends ScreenTestBase {

    @Test
    public void propertyCreditShowsBalanceWithEarnAndUseHistory() throws Exception {
        AppDriver app = onHub();
        // Row 2 of the hub is the property credit screen.
        app.clickItem(R.id.recycler_view, 2);
        app.until(PropertyAmountActivity.class);
        app.until(() -> app.shows("购物返物业金") && app.shows("物业费抵扣(幸福小区1栋101)"));
        assertTrue(app.texts().containsAll(List.of("订单：MO-1", "1.50", "2024-04-02 08:00:00", "订单：PF-9", "1.20")));
        // History paging starts at page 1 with 20 rows.
        assertEquals("{\"page\":1,\"limit\":20}", server.last("/listRebateIntegral").body);
        // The balance is waited for on its own, after the history rows are already shown.
        app.until(() -> app.shows("3.0"));
        // Tapping the use-history tab moves the pager to page 1.
        tapText(app, "使用记录");
        assertEquals(1, ((ViewPager) app.view(R.id.vp)).getCurrentItem());
        press(app, R.id.call_ll);
        // The call button leaves the app with a tel: intent, the last one recorded in app.outside.
        assertEquals("tel:000000000000", app.outside.get(app.outside.size() - 1).getData().toString());
    }

    @Test
    public void phoneTopUpOpensTheRechargePage() throws Exception {
        AppDriver app = onHub();
        // Row 3 opens top-up as a web page, with its address and title passed as intent extras.
        app.clickItem(R.id.recycler_view, 3);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("http://recharge.example/pages/index.html?agent=1001", page.getIntent().getStringExtra("webUrl"));
        assertEquals("充话费", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void hubEntriesFollowTheEstateFlagsAndTheAuthorisation() throws Exception {
        // Both features are switched off for estate 101, so the first two rows show a
        // not-available dialog instead of opening anything.
        answer("GET_api_v2_user_propertyFeeBill_estateParam_101", "{\"code\":0,\"data\":{\"estateId\":11,\"propertyFeeEnable\":0,\"parkCardEnable\":0}}");
        AppDriver app = onHub();
        app.until(() -> server.last("/estateParam/101") != null);
        // Time for the estate param answer to be applied before the taps.
        app.run(200);
        app.clickItem(R.id.recycler_view, 0);
        assertTrue(app.shows("所在小区暂未开通该功能"));
        app.click(R.id.button_confirm);
        app.clickItem(R.id.recycler_view, 1);
        assertTrue(app.shows("所在小区暂未开通该功能"));
        app.click(R.id.button_confirm);
        app.run(300);
        // Once both dialogs are dismissed, the hub is still the top screen.
        assertTrue(app.top() instanceof PropertyServiceActivity);

        // With the room set to a bare estate 11, row 0 leads to the feature intro screen instead
        // of the dialog.
        Estate estate = new Estate();
        estate.estateId = 11;
        estate.estateName = "幸福小区";
        RoomsData.getInstance().setRoomInfo(estate);
        app.clickItem(R.id.recycler_view, 0);
        app.until(FuncIntroActivity.class);
    }

    @Test
    public void contactThePropertyOfficeFromTheBillScreen() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyFeeActivity.class));
        app.until(() -> server.last("/propertyFeeBill/list") != null);
        // Time for the list answer to be applied before the header tap.
        app.run(200);
        app.click(R.id.header_question_rl);
        assertTrue(app.shows("如果对物业账单有任何疑问，请及时联系物业处理"));
        app.click(R.id.confirm_tv);
        app.until(ContactPropertyActivity.class);
        app.until(() -> app.shows("保安室"));
        assertTrue(app.shows("王经理"));
        // Choosing a department shows its contact, and select_pic then dials that number.
        app.click(R.id.administrate_office);
        assertTrue(app.shows("王经理:075500000001"));
        app.click(R.id.select_pic);
        // The dial request is the last intent the app sent out.
        assertEquals(Intent.ACTION_DIAL, app.outside.get(app.outside.size() - 1).getAction());
        assertEquals("tel:075500000001", app.outside.get(app.outside.size() - 1).getData().toString());
        // Row 1 has no phone number, so choosing it only shows a toast.
        app.clickItem(R.id.recycler_view, 1);
        assertEquals("暂无联系方式", toast());
        app.clickItem(R.id.recycler_view, 0);
        app.click(R.id.select_pic);
        assertEquals("tel:075500000002", app.outside.get(app.outside.size() - 1).getData().toString());
    }

    /**
     * Row 0 is a text record and opens the detail screen; row 1 opens as a web page with its
     * address and title as extras.
     */
    @Test
    public void dailyLogShowsTextRecordsAndOpensOtherRecordsAsWebPages() {
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        press(app, R.id.property_daily_record);
        app.until(PropertyDailyRecordListActivity.class);
        app.until(() -> app.shows("消防演练"));
        // The list is asked for by estate 11, taken from the stored room.
        assertEquals("{\"estateId\":11,\"page\":1,\"limit\":20}", server.last("/propertydailyrecord/list").body);
        app.clickItem(R.id.data_rv, 0);
        app.until(PropertyDailyRecordDetailActivity.class);
        assertTrue(app.texts().containsAll(List.of("电梯维保通知", "5月3日9点起1栋电梯维保", "幸福小区", "2024-05-01 09:00:00")));
        app.top().onBackPressed();
        app.until(PropertyDailyRecordListActivity.class);
        app.clickItem(R.id.data_rv, 1);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("http://127.0.0.1:9/h5/fire.html", page.getIntent().getStringExtra("webUrl"));
        assertEquals("消防演练", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void aRefusedDailyLogShowsTheServerMessage() throws Exception {
        // A refused list shows the server message behind a prefix in a toast.
        answer("POST_api_v2_user_propertydailyrecord_list", "{\"code\":3,\"msg\":\"小区未开通\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyDailyRecordListActivity.class));
        app.until(() -> "异常:小区未开通".equals(toast()));
    }

    /**
     * Opens the hub and waits until its entries, the phone top-up one among them, are shown.
     */
    private AppDriver onHub() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyServiceActivity.class));
        app.until(() -> app.shows("充话费"));
        return app;
    }
}
