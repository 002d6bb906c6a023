/*
 * Robolectric tests that drive the door-access hub and the screens it opens through AppDriver,
 * against the canned backend of BackendTestBase. Most tests call hub() to log in, load this test's
 * rooms and start DoorAccessActivity, then use tap() to open an entry by its title. They check
 * what is shown, the toasts from Door.toast(), the intents recorded in app.outside and the
 * requests that server.last() returns. answer() replaces a canned reply and must run before the
 * step that sends the request. Some tests change the shared RoomsData room in place to switch
 * between roles and room kinds.
 */
package com.smart.community.ui.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.CallTransferActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.NoticeActivity;
import com.smart.community.ui.activity.OpendoorRecordsActivity;
import com.smart.community.ui.activity.ShareDoorPasswordActivity;
import com.smart.community.ui.entity.PicTextItem;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DoorAccessTest extends BackendTestBase {
    /**
     * Rooms fixture loaded by hub() through Door.rooms; the household and room ids in the request
     * bodies asserted below come from the room it sets.
     */
    private static final String ROOMS = "src/test/resources/DoorAccessTest/GET_api_v2_user_rooms.json";

    @Test
    public void homeGridOpensTheDoorAccessHub() {
        // Goes through the home screen rather than hub(), so the hub is reached by the same tap a
        // user makes.
        AppDriver app = enterApp();
        ViewPager pager = app.view(R.id.middle_vp);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        // The grid fills after layout, and the holder is null until then, so the click must wait
        // for position 1 to exist.
        app.until(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.until(DoorAccessActivity.class);
        // One entry is awaited first because the hub fills its grid after it starts; the loop then
        // checks that every other title is present too.
        app.until(() -> app.shows("放行条"));
        for (String entry : new String[]{"智慧家", "门禁视频", "密码开门", "开门记录", "授权管理", "呼叫转接", "勿扰模式", "联系物业", "在线报修", "呼叫物业机"}) {
            assertTrue(entry, app.shows(entry));
        }
    }

    @Test
    public void doorPasswordIsShownAndSharedByWeChatAndSms() throws Exception {
        // Without this the WeChat button only shows the not-installed toast and sends no intent,
        // as passwordSharingChecks shows.
        Door.installWeChat();
        AppDriver app = hub();
        tap(app, "密码开门");
        app.until(ShareDoorPasswordActivity.class);
        app.until(() -> app.shows("有效期至 "));
        // The key request names only the current room's household.
        assertEquals("{\"houseHoldId\":101}", server.last("/api/v2/user/doorguard/key").body);
        assertEquals("362514", digits(app));
        assertTrue(app.shows("可开启【幸福小区一期1栋101】关联的门禁机"));

        app.click(R.id.share_wechat);
        // app.outside keeps the intents that left the app, in order: index 0 is the WeChat share
        // and index 1 is the SMS composer opened next.
        Intent wechat = app.outside.get(0);
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertTrue(wechat.getStringExtra("_wxtextobject_text").startsWith("幸福家园：幸福小区一期1栋101关联的门禁机开门密码为362514;密码可使用2次"));
        // Feeds a default SendMessageToWX.Resp back to the app; the success toast is shown only
        // after that reply.
        Door.weChatReplies(app, new SendMessageToWX.Resp());
        app.until(() -> "分享成功".equals(Door.toast()));

        app.click(R.id.share_message);
        Intent sms = app.outside.get(1);
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("开门密码为362514"));

        // The free-SMS path sends the number to the server in the query string, not in a body, and
        // no intent leaves the app.
        app.click(R.id.share_free_message);
        app.type(R.id.content, "13900001111");
        app.click(R.id.button_confirm);
        app.until(() -> server.last("/api/v2/user/doorguard/share/key/501") != null);
        assertTrue(server.last("/api/v2/user/doorguard/share/key/501").query.startsWith("mobile=13900001111&"));
        app.until(() -> "分享成功".equals(Door.toast()));
    }

    @Test
    public void openRecordsGroupedByDayPagedAndFiltered() throws Exception {
        // Each page is built by records(): records(0, 20) holds r0–r9 on 2024-05-02 and r10–r19 on
        // 2024-05-01, so the list shows two day groups.
        answer("GET_api_v2_user_doorguard_open_log_list", records(0, 20));
        AppDriver app = hub();
        tap(app, "开门记录");
        app.until(OpendoorRecordsActivity.class);
        app.until(() -> app.shows("2024-05-02"));
        assertTrue(server.last("/api/v2/user/doorguard/open/log/list").query.startsWith("limit=20&"));
        assertEquals(2, dayCount(app));

        // Must be answered before the scroll. records(20, 3) gives r20–r22, and 20 / 10 % 3 = 2
        // puts them on 2024-04-30, which makes a third day.
        answer("GET_api_v2_user_doorguard_open_log_list", records(20, 3));
        RecyclerView list = app.view(R.id.recycler_view);
        // Scrolling alone does not page; the idle state fires the load-more check once the last
        // row is on screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.run(100);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        app.until(() -> dayCount(app) == 3);
        // The next page is asked for with the last loaded id, r19, as its cursor.
        assertTrue(server.last("/api/v2/user/doorguard/open/log/list").query.startsWith("limit=20&_id=r19&"));

        answer("GET_api_v2_user_doorguard_open_log_list", records(40, 1));
        // Picking the third filter choice sends openType=11 and replaces the list. records(40, 1)
        // is r40 on DAYS[4 % 3], which is 2024-05-01, with the password open type, so a single day
        // group remains.
        app.click(R.id.header_choose_rl);
        ListView choices = app.view(R.id.listview);
        shadowOf(choices).performItemClick(2);
        app.until(() -> dayCount(app) == 1);
        assertTrue(server.last("/api/v2/user/doorguard/open/log/list").query.startsWith("limit=20&openType=11&"));
        assertTrue(app.shows("密码开门"));
    }

    @Test
    public void callTransferNumberIsSaved() throws Exception {
        AppDriver app = hub();
        tap(app, "呼叫转接");
        app.until(CallTransferActivity.class);
        // The current room and the number already saved for it are shown before any edit.
        assertTrue(app.shows("【幸福小区一期1栋101】"));
        assertTrue(app.shows("13900139000"));
        app.type(R.id.phone, "13700137000");
        app.click(R.id.header_right_rl);
        app.until(() -> "设置成功".equals(Door.toast()));
        // The body carries the household, the room and the new number.
        assertEquals("{\"houseHoldId\":101,\"roomId\":41,\"emergencyCall\":\"13700137000\"}", server.last("/api/v2/user/household/forwarding/call").body);
        // The cached RoomDetail is updated in place after success, so later screens read the new
        // number without a reload.
        assertEquals("13700137000", ((RoomDetail) RoomsData.getInstance().getRoomInfo()).emergencyCall);
        // A successful save closes the screen and returns to the hub.
        app.until(() -> app.top() instanceof DoorAccessActivity);
    }

    @Test
    public void doNotDisturbPerDeviceAndForAll() throws Exception {
        AppDriver app = hub();
        tap(app, "勿扰模式");
        app.until(NoticeActivity.class);
        // Waits for the notice list to load; one device already has a 12:00–14:00 quiet window.
        app.until(() -> app.shows("免打扰时段12:00-14:00"));
        assertTrue(app.shows("幸福小区[业主]") && app.shows("阳光小区[租客]"));

        // Turning row 0's switch opens the time picker. The four positions make 22:00 to 07:30, a
        // window that crosses midnight.
        app.clickItem(R.id.recycler_view, 0, R.id.switch_button);
        ((PickerView) app.view(R.id.start_hour_pv)).setSelectedPosition(22);
        ((PickerView) app.view(R.id.start_minute_pv)).setSelectedPosition(0);
        ((PickerView) app.view(R.id.end_hour_pv)).setSelectedPosition(7);
        ((PickerView) app.view(R.id.end_minute_pv)).setSelectedPosition(30);
        app.click(R.id.confirm);
        app.until(() -> app.shows("免打扰时段22:00-07:30"));
        // Each field is checked with contains, so the test does not depend on the order of fields
        // in the body.
        String body = server.last("/api/v2/user/household/notice").body;
        assertTrue(body, body.contains("\"houseHoldId\":101") && body.contains("\"enableNotice\":0")
                && body.contains("\"unNoticeStartTime\":\"22:00\"") && body.contains("\"unNoticeEndTime\":\"07:30\""));

        // Row 1 is the device that showed 12:00–14:00. Switching it sends household 102 with
        // enableNotice 1, and its window text disappears.
        app.clickItem(R.id.recycler_view, 1, R.id.switch_button);
        app.until(() -> !app.shows("免打扰时段12:00-14:00"));
        body = server.last("/api/v2/user/household/notice").body;
        assertTrue(body, body.contains("\"houseHoldId\":102") && body.contains("\"enableNotice\":1"));

        // The all-devices switch uses its own endpoint. On success it hides every per-device
        // window and stays checked.
        app.click(R.id.all_switch);
        app.until(() -> "设定成功".equals(Door.toast()));
        assertTrue(server.last("/api/v2/user/household/notice/all/0") != null);
        assertFalse(app.shows("免打扰时段22:00-07:30"));
        assertTrue(((Switch) app.view(R.id.all_switch)).isChecked());
    }

    @Test
    public void hubEntriesFollowTheRoomAndTheEstate() throws Exception {
        // Answered before hub() so that the hub's first estate-parameter request gets this reply.
        answer("GET_api_v2_user_propertyFeeBill_estateParam_101", Door.estateParam(4, 0));
        AppDriver app = hub();
        // The request is awaited and then the driver runs on, so the hub has applied the reply
        // before the checks.
        app.until(() -> server.last("/api/v2/user/propertyFeeBill/estateParam/101") != null);
        app.run(200);
        assertFalse(app.shows("放行条"));
        // Overdue fees that stop every way of opening: no password.
        tap(app, "密码开门");
        // The password entry shows a dialog instead of opening its screen, and cancelling it
        // leaves the hub on top.
        assertTrue(app.shows("物业费逾期导致所有开门方式已停用，缴费后自动启用"));
        app.click(R.id.cancel_tv);
        assertTrue(app.top() instanceof DoorAccessActivity);
        // Only the owner manages authorisations.
        ((RoomDetail) RoomsData.getInstance().getRoomInfo()).customerType = 2;
        tap(app, "授权管理");
        assertEquals("您不是业主，无法进行授权管理", Door.toast());
        assertTrue(app.top() instanceof DoorAccessActivity);
        // An estate without a room: every entry explains the restriction.
        Estate estate = new Estate();
        estate.estateId = 11;
        RoomsData.getInstance().setRoomInfo(estate);
        tap(app, "开门记录");
        app.until(FuncIntroActivity.class);
    }

    @Test
    public void passwordSharingChecks() throws Exception {
        // Registered under both authorities because Contacts.query answers "contacts" with an id
        // row and "com.android.contacts" with phone rows.
        Robolectric.setupContentProvider(Contacts.class, "contacts");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        AppDriver app = hub();
        tap(app, "密码开门");
        app.until(() -> app.shows("有效期至 "));
        app.click(R.id.share_wechat);
        // WeChat is not installed in this test, so only the toast appears and app.outside stays
        // empty.
        assertEquals("用户未安装微信", Door.toast());
        assertTrue(app.outside.isEmpty());
        // Free SMS: a short number is refused, a picked contact's number is taken.
        app.click(R.id.share_free_message);
        // Seven digits fail the phone check, and the app shows the toast.
        app.type(R.id.content, "1390000");
        app.click(R.id.button_confirm);
        assertEquals("请输入正确的手机号码", Door.toast());
        app.click(R.id.phone_choose);
        assertEquals(Intent.ACTION_PICK, app.outside.get(0).getAction());
        // Returns the picked contact's URI as the result for request code 0. The provider answers
        // with "+86 139 0000 2222", which the field shows as 13900002222.
        shadowOf(app.top()).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/7")));
        assertEquals("13900002222", ((EditText) app.view(R.id.content)).getText().toString());
        // A non-zero code closes the share screen, and the toast shows the server's msg.
        answer("GET_api_v2_user_doorguard_share_key_501", "{\"code\":1,\"msg\":\"今日短信已用完\"}");
        app.click(R.id.button_confirm);
        app.until(() -> app.top() instanceof DoorAccessActivity);
        assertTrue(server.last("/api/v2/user/doorguard/share/key/501").query.startsWith("mobile=13900002222&"));
        assertEquals("今日短信已用完", Door.toast());
        // Without the contacts permission the user is sent to the app's settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        tap(app, "密码开门");
        app.until(() -> app.shows("有效期至 "));
        app.click(R.id.share_free_message);
        app.click(R.id.phone_choose);
        assertTrue(app.shows("需要读取通讯录权限，请前往设置开启"));
        app.click(R.id.alert_button);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside.get(1).getAction());
    }

    @Test
    public void aRefusedPasswordBlocksSharing() throws Exception {
        // When the key request is refused, the toast shows its msg and no password is held.
        // Sharing then shows a dialog and sends no intent.
        answer("POST_api_v2_user_doorguard_key", "{\"code\":3,\"msg\":\"门禁未开通密码开门\"}");
        AppDriver app = hub();
        tap(app, "密码开门");
        app.until(() -> "门禁未开通密码开门".equals(Door.toast()));
        app.click(R.id.share_message);
        assertTrue(app.shows("密码暂未获取到，请检查网络后再次进入该界面"));
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void callTransferNeedsAPhoneNumberTheServerTakes() throws Exception {
        answer("POST_api_v2_user_household_forwarding_call", "{\"code\":2,\"msg\":\"号码不可用\"}");
        AppDriver app = hub();
        tap(app, "呼叫转接");
        // Seven digits are rejected on the phone, so no forwarding request is recorded.
        app.type(R.id.phone, "1370013");
        app.click(R.id.header_right_rl);
        assertEquals("请输入正确的手机号码", Door.toast());
        assertNull(server.last("/api/v2/user/household/forwarding/call"));
        app.type(R.id.phone, "13700137000");
        app.click(R.id.header_right_rl);
        // After a server refusal, the cached number keeps its old value and the screen stays open
        // for another try.
        app.until(() -> "号码不可用".equals(Door.toast()));
        assertEquals("13900139000", ((RoomDetail) RoomsData.getInstance().getRoomInfo()).emergencyCall);
        assertTrue(app.top() instanceof CallTransferActivity);
    }

    @Test
    public void refusedQuietSettingsAreUndone() throws Exception {
        // Both notice endpoints refuse. The per-device path shows the server's msg, while the
        // all-devices path shows its own retry toast.
        answer("PUT_api_v2_user_household_notice", "{\"code\":5,\"msg\":\"设备不支持\"}");
        answer("PUT_api_v2_user_household_notice_all_0", "{\"code\":5,\"msg\":\"设备不支持\"}");
        AppDriver app = hub();
        tap(app, "勿扰模式");
        app.until(() -> app.shows("免打扰时段12:00-14:00"));
        // Cancelling the quiet-time window leaves the device ringing.
        app.clickItem(R.id.recycler_view, 0, R.id.switch_button);
        app.click(R.id.cancel);
        assertFalse(switchOf(app, 0).isChecked());
        // A refused change is put back.
        app.clickItem(R.id.recycler_view, 1, R.id.switch_button);
        app.until(() -> "设备不支持".equals(Door.toast()));
        // After the refusal the switch and the 12:00–14:00 window return to their earlier state.
        assertTrue(switchOf(app, 1).isChecked());
        assertTrue(app.shows("免打扰时段12:00-14:00"));
        app.click(R.id.all_switch);
        app.until(() -> "请重试".equals(Door.toast()));
        // A refused all-devices change leaves the switch unchecked.
        assertFalse(((Switch) app.view(R.id.all_switch)).isChecked());
    }

    /** Logged in with a room of this test's data, on the door-access hub as the home grid opens it. */
    private AppDriver hub() throws Exception {
        login("13800138000", "token-1");
        Door.rooms(ROOMS);
        AppDriver app = new AppDriver();
        // Starts the hub directly, not through the home grid used in the first test.
        app.start(new Intent(RuntimeEnvironment.getApplication(), DoorAccessActivity.class));
        app.run(200);
        return app;
    }

    /** Taps the hub's entry with the given title. */
    private static void tap(AppDriver app, String title) {
        RecyclerView grid = app.view(R.id.recycler_view);
        List<?> items = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (((PicTextItem) items.get(i)).title.equals(title)) {
                app.clickItem(R.id.recycler_view, i);
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /**
     * The row must already be laid out; otherwise findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    private static Switch switchOf(AppDriver app, int row) {
        RecyclerView list = app.view(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switch_button);
    }

    /** The phone's contacts: one person whose number is written the international way. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The authority decides the answer: com.android.contacts answers phone lookups with a
            // NUMBER column, anything else answers the id lookup with "7".
            boolean phones = "com.android.contacts".equals(uri.getAuthority());
            MatrixCursor c = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.Contacts._ID});
            // A phone lookup returns a row only for the selection "contact_id=7", so only contact
            // 7 has a number; the id lookup always returns one row.
            if (!phones || "contact_id=7".equals(selection)) {
                c.addRow(new Object[]{phones ? "+86 139 0000 2222" : "7"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Joins the six password boxes in order, so "362514" means each box holds one digit.
     */
    private static String digits(AppDriver app) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6}) {
            b.append(((TextView) app.view(id)).getText());
        }
        return b.toString();
    }

    /**
     * Records cycle through these days ten at a time, and wrap after 30 records.
     */
    private static final String[] DAYS = {"2024-05-02", "2024-05-01", "2024-04-30"};

    /** A page of door-open records r<from>..: ten a day, from 2024-05-02 back. */
    private static String records(int from, int count) {
        // A page from records(0, 20) has r0–r19. Its ids are r<from>, r<from+1> and so on; r19
        // falls on DAYS[1] at 08:19:00.
        StringBuilder b = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"list\":[");
        for (int i = from; i < from + count; i++) {
            // The open type depends on from, not on i, so a whole page has the same type, and only
            // pages starting at 40 or later use the password type.
            b.append(i == from ? "" : ",").append("{\"_id\":\"r").append(i).append("\",\"openDoorDate\":\"").append(DAYS[i / 10 % 3])
                    .append(" 08:").append(10 + i % 10).append(":00\",\"openType\":\"").append(from >= 40 ? "密码开门" : "网络开门")
                    .append("\",\"deviceName\":\"东门\",\"pic\":\"\",\"completePicUrl\":\"\",\"status\":0}");
        }
        return b.append("]}").toString();
    }

    private static int dayCount(AppDriver app) {
        RecyclerView list = app.view(R.id.recycler_view);
        return list.getAdapter().getItemCount() - 2; // less the closing empty row and the list's footer
    }
}
