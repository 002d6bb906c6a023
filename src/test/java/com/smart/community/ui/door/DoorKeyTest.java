/*
 * Robolectric tests for opening doors from the key wallet and from RedPacketActivity. They cover
 * remote opening through the server, BLE opening over shadowed GATT connections, keypad codes when
 * neither works, the red-packet states, the overdue-fee lock and opening by scanning a door's QR
 * code. start() logs in, loads the rooms and fills the static KeyFragment.bluetoothDevices list,
 * and open() starts RedPacketActivity with a device. ShadowPing.reachable decides whether the door
 * host answers, and ShadowPing.hosts records the hosts that were checked. Static lists and flags
 * outlive a test, so phone() resets them and each test sets reachable itself.
 */
package com.smart.community.ui.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.app.Constants;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.OpenDoorLog;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.RedPacketActivity;
import com.smart.community.ui.fragment.KeyFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import fun.keer.accessencryption.DoorKeyHelper;

/**
 * ShadowPing takes the place of the reachability check for every test in this class.
 */
@Config(shadows = ShadowPing.class)
public class DoorKeyTest extends BackendTestBase {
    private static final String ROOMS = "src/test/resources/DoorKeyTest/GET_api_v2_user_rooms.json";

    /**
     * KeyFragment.bluetoothDevices and ShadowPing.hosts are static and would otherwise carry
     * devices and hosts over from earlier tests.
     */
    @Before
    public void phone() {
        KeyFragment.bluetoothDevices.clear();
        ShadowPing.hosts.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void keyWalletOpensTheDoorRemotelyAndClaimsTheRedPacket() throws Exception {
        ShadowPing.reachable = true;
        AppDriver app = enterApp();
        // The ad's image is served by the test server. Its money, 88, is checked after opening as
        // 0.88.
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"id\":5,\"title\":\"红包\",\"content\":\""
                + server.url() + "/rp.png\",\"jumpType\":1,\"jumpUrl\":\"\",\"redPacketMoney\":88,\"redPacketResourceId\":\"rp-1\",\"status\":0}}");
        answer("GET_api_v2_user_redpacket_rp-1", "{\"code\":0,\"msg\":\"ok\"}");
        app.click(R.id.tab_key);
        app.run(300);
        // Only the device named ASD_A1B2C3D4E5F6 is reported as scanned, so the east door gets the
        // green circle and the unit door keeps the orange one.
        inRange("ASD_A1B2C3D4E5F6", "A1:B2:C3:D4:E5:F6");
        assertEquals("单元门", device(app, 1, R.mipmap.circle_orange));
        assertEquals("东门", device(app, 0, R.mipmap.circle_green));

        // Tapping the east door sends the remote open with household 101 and then shows the
        // red-packet screen with its ad.
        app.clickItem(R.id.recycler_view, 0);
        app.until(RedPacketActivity.class);
        app.until(() -> app.shows("拆红包"));
        assertTrue(app.shows("开门成功"));
        assertTrue(server.last("/api/v2/user/opendoor/remote/dev-1").query.startsWith("houseHoldId=101&"));
        app.click(R.id.open_redpacket);
        app.until(() -> app.shows("0.88"));
        // Claiming the red packet carries the logged-in token.
        assertEquals("token-1", server.last("/api/v2/user/redpacket/rp-1").token);
    }

    @Test
    public void bluetoothOpensWhenTheDoorHostCannotBeReached() throws Exception {
        ShadowPing.reachable = false;
        // With the host unreachable, the app goes to BLE. Index 1 of the list is HL_AABBCCDDEE07.
        RoomsRes rooms = start();
        BluetoothDevice door = KeyFragment.bluetoothDevices.get(1);
        AppDriver app = open(rooms, 1);
        app.until(() -> !shadowOf(door).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(door).getBluetoothGatts().get(0);
        // The app writes to the BLE_WRITE_NOTIFY_UUID characteristic of BLE_SERVICE_UUID, so both
        // must be discoverable before the connection is reported.
        BluetoothGattService service = new BluetoothGattService(Constants.BLE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Constants.BLE_WRITE_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(door.getAddress());
        app.until(() -> app.shows("开门成功"));
        // The host is checked first; when it cannot be reached, no remote request is sent.
        assertEquals("api.door.example", ShadowPing.hosts.get(0));
        assertNull(server.last("/api/v2/user/opendoor/remote/AA:BB:CC:DD:EE:07"));
        assertArrayEquals(new byte[]{3, 1, 0x15, 0}, shadowOf(gatt).getLatestWrittenBytes());
        // A successful BLE open stores one OpenDoorLog in the local database, keyed by the
        // device's address, with household 101 and open type 16.
        List<OpenDoorLog> logs = ((SmartCommunityApplication) RuntimeEnvironment.getApplication()).getDbManager().selector(OpenDoorLog.class).findAll();
        assertEquals(1, logs.size());
        assertEquals("AA:BB:CC:DD:EE:07", logs.get(0).getDeviceUuid());
        assertEquals(Long.valueOf(101), logs.get(0).getHouseHoldId());
        assertEquals(Integer.valueOf(16), logs.get(0).getOpenType());

        // A type-9 door answering without the door service: the user is told to wait for the green mark.
        rooms.validList.get(0).deviceList.get(1).doorDeviceType = 9;
        UserData.getInstance().setLastBluetoothSucTime(0); // some seconds after the last BLE open
        AppDriver app9 = open(rooms, 1);
        app9.until(() -> shadowOf(door).getBluetoothGatts().size() == 2);
        // The second open makes a second GATT, index 1. This one offers only a service other than
        // BLE_SERVICE_UUID.
        BluetoothGatt other = shadowOf(door).getBluetoothGatts().get(1);
        shadowOf(other).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(other).notifyConnection(door.getAddress());
        // The screen closes and the toast reports the BLE failure.
        app9.until(() -> app9.top() == null);
        assertTrue(Door.toast().startsWith("蓝牙开门失败"));
        // A type-8 door out of range: the same, at once.
        rooms.validList.get(0).deviceList.get(1).doorDeviceType = 8;
        // Once the door is removed from the scanned list no connection is tried; the toast is
        // reset so the check reads this run's toast.
        KeyFragment.bluetoothDevices.remove(door);
        ShadowToast.reset();
        AppDriver app8 = open(rooms, 1);
        app8.until(() -> app8.top() == null);
        assertTrue(Door.toast().startsWith("蓝牙开门失败"));
        // The log count is still 1, so failed opens add no record.
        assertEquals(1, ((SmartCommunityApplication) RuntimeEnvironment.getApplication()).getDbManager().selector(OpenDoorLog.class).findAll().size());
    }

    @Test
    public void keypadCodesWhenNeitherNetworkNorBluetoothOpens() throws Exception {
        ShadowPing.reachable = false;
        RoomsRes rooms = start();
        // With the list empty and the host unreachable, no door can be opened by network or by
        // BLE.
        KeyFragment.bluetoothDevices.clear();
        DeviceInfo east = rooms.validList.get(0).deviceList.get(0);
        // Type 6 out of range, then type 14: the one-time code of the door-key helper.
        for (int type : new int[]{6, 14}) {
            east.doorDeviceType = type;
            AppDriver app = open(rooms, 0);
            app.until(() -> app.shows("连接超时，使用密码开门"));
            // The expected code is DoorKeyHelper.totp of the two hex keys and char 5, padded by
            // %05d to five digits (42 would be "00042"). The seventh box holds "OK".
            String code = String.format("%05d", DoorKeyHelper.totp(ConvertUtils.hexString2Bytes("A1B2C3D4E5F6"),
                    ConvertUtils.hexString2Bytes("001122334455"), (char) 5));
            assertEquals(code + "OK", digits(app));
        }
        // Types 11 and 13: a code from the phone number and the household id.
        east.doorDeviceType = 11;
        AppDriver app11 = open(rooms, 0);
        app11.until(() -> app11.shows("连接超时，使用密码开门"));
        // For type 11 the seven boxes hold "218046#", and the screen asks for the last four digits
        // of the bound number first.
        assertEquals("218046#", digits(app11));
        assertTrue(app11.shows("请在门禁机上输入绑定手机号后四位，然后输入以上密码来开门"));
        east.doorDeviceType = 13;
        AppDriver app13 = open(rooms, 0);
        app13.until(() -> app13.shows("请在门禁机上输入以上6位数字，然后输入#号开门"));
        // Type 12: nothing to fall back on.
        east.doorDeviceType = 12;
        AppDriver app12 = open(rooms, 0);
        // Type 12 has no fallback code, so the screen closes with the network-error toast.
        app12.until(() -> app12.top() == null);
        assertEquals("网络错误，请检查您的网络配置", Door.toast());
    }

    @Test
    public void aRefusedRemoteOpenFallsBackOrFails() throws Exception {
        ShadowPing.reachable = true;
        RoomsRes rooms = start();
        // The remote open is refused for every case below.
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":1,\"msg\":\"设备离线\"}");
        // Type 6 in range: the BLE controller opens it.
        AppDriver app = open(rooms, 0);
        app.until(() -> app.shows("开门成功"));
        // Type 15: the server's message.
        rooms.validList.get(0).deviceList.get(0).doorDeviceType = 15;
        AppDriver app15 = open(rooms, 0);
        // Type 15 does not fall back, and its toast shows the server's msg behind a prefix.
        app15.until(() -> "异常：设备离线".equals(Door.toast()));
        // An expired session: back to login.
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":401,\"msg\":\"token expired\"}");
        AppDriver app401 = open(rooms, 0);
        // A code of 401 on the remote open leads to LoginActivity.
        app401.until(LoginActivity.class);
    }

    @Test
    public void redPacketStates() throws Exception {
        ShadowPing.reachable = true;
        RoomsRes rooms = start();
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"id\":5,\"content\":\"\",\"redPacketResourceId\":\"rp-1\",\"redPacketMoney\":88,\"status\":1}}");
        AppDriver app = open(rooms, 0);
        // Status 1 with a resource id shows the packet as already claimed.
        app.until(() -> app.shows("开门红包已领取"));
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"id\":5,\"content\":\"\",\"status\":0}}");
        AppDriver none = open(rooms, 0);
        // Without a resource id the screen shows that the packets are all gone.
        none.until(() -> none.shows("开门红包已领完"));
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"id\":5,\"content\":\"\",\"redPacketResourceId\":\"rp-2\",\"redPacketMoney\":88,\"status\":0}}");
        answer("GET_api_v2_user_redpacket_rp-2", "{\"code\":3,\"msg\":\"已领完\"}");
        AppDriver fail = open(rooms, 0);
        fail.until(() -> fail.shows("拆红包"));
        fail.click(R.id.open_redpacket);
        // A refused claim shows the failure text instead of an amount.
        fail.until(() -> fail.shows("领取失败"));
    }

    @Test
    public void overdueFeesStopTheKeyWallet() throws Exception {
        // Answered before entering the app, so home's first estate-parameter request gets this
        // reply and shows the pay dialog.
        answer("GET_api_v2_user_propertyFeeBill_estateParam_101", Door.estateParam(2, 1));
        AppDriver app = enterApp();
        app.until(() -> app.shows("去缴费"));
        app.click(R.id.cancel_tv);
        app.click(R.id.tab_key);
        // The key tab hides tab_view, and a tap on a device shows the stop notice instead of
        // opening.
        assertEquals(View.GONE, app.view(R.id.tab_view).getVisibility());
        app.clickItem(R.id.recycler_view, 0);
        assertTrue(app.shows("物业费逾期导致APP钥匙包开门已停用，缴费后自动启用"));
        app.click(R.id.confirm_tv);
        app.until(PropertyFeeActivity.class);
        // Confirming leads to PropertyFeeActivity, and no remote open was ever sent.
        assertNull(server.last("/api/v2/user/opendoor/remote/dev-1"));
    }

    @Test
    public void scanningTheDoorsCodeOpensIt() throws Exception {
        AppDriver app = enterApp();
        scan(app, door("11", "dev-1"));
        app.until(() -> "开门成功".equals(Door.toast()));
        // The scan is saved with its scanUrl before the door is opened remotely for household 101.
        assertTrue(server.last("/api/v2/user/scan/save").body.contains("scan_act_open"));
        assertTrue(server.last("/api/v2/user/opendoor/remote/dev-1").query.startsWith("houseHoldId=101&"));
    }

    @Test
    public void doorCodesOfOtherRoomsOrBadCodesOpenNothing() throws Exception {
        AppDriver app = enterApp();
        scan(app, door("12", "dev-old"));
        // A code for estate 12 only shows the expired-authorisation toast.
        app.until(() -> "授权已过期".equals(Door.toast()));
        // Without an estateId in scanExtra the code is reported as broken.
        scan(app, "{\"scanType\":0,\"scanUrl\":\"scan_act_open\",\"scanExtra\":\"{\\\"deviceUuid\\\":\\\"dev-1\\\"}\"}");
        app.until(() -> "二维码异常".equals(Door.toast()));
        answer("GET_api_v2_user_opendoor_remote_dev-1", "{\"code\":2,\"msg\":\"门禁离线\"}");
        scan(app, door("11", "dev-1"));
        // A refused remote open after a scan shows the server's msg behind a different prefix than
        // on RedPacketActivity.
        app.until(() -> "业务异常：门禁离线".equals(Door.toast()));
        // The expired code never sent a remote open.
        assertNull(server.last("/api/v2/user/opendoor/remote/dev-old"));
    }

    /** The JSON a door's QR code carries. */
    private static String door(String estateId, String deviceUuid) {
        // scanExtra is itself JSON, written as an escaped string inside the outer object.
        return "{\"scanType\":0,\"scanUrl\":\"scan_act_open\",\"scanTitle\":\"开门\",\"scanExtra\":\"{\\\"estateId\\\":\\\"" + estateId
                + "\\\",\\\"deviceUuid\\\":\\\"" + deviceUuid + "\\\"}\"}";
    }

    /** Home's 扫一扫, with the camera seeing the given content. */
    private static void scan(AppDriver app, String content) {
        RecyclerView header = app.view(R.id.header_rv);
        // The first header item starts the scanner.
        header.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The given content is put into the intent that the tap queued, as its codedContent extra,
        // before the driver runs on.
        shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().putExtra("codedContent", content);
        app.run(300);
    }

    /** Logged in with the rooms of this test's data, the east door (type 6) in BLE range and the unit door (type 7) too. */
    private RoomsRes start() throws Exception {
        login("13800138000", "token-1");
        ((SmartCommunityApplication) RuntimeEnvironment.getApplication()).initInMain();
        RoomsRes rooms = Door.rooms(ROOMS);
        KeyFragment.bluetoothDevices.add(device("ASD_A1B2C3D4E5F6", "A1:B2:C3:D4:E5:F6"));
        KeyFragment.bluetoothDevices.add(device("HL_AABBCCDDEE07", "AA:BB:CC:DD:EE:07"));
        return rooms;
    }

    /** The key wallet's tap on a device of the current room. */
    private static AppDriver open(RoomsRes rooms, int device) {
        AppDriver app = new AppDriver();
        // The cast picks the Parcelable overload of putExtra for the DeviceInfo.
        app.start(new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class)
                .putExtra("key_device", (Parcelable) rooms.validList.get(0).deviceList.get(device)));
        return app;
    }

    private static String digits(AppDriver app) {
        StringBuilder b = new StringBuilder();
        // Joins the six code boxes and the OK box, so a five-digit code plus "OK" and "218046#"
        // both fit.
        for (int id : new int[]{R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.textOK}) {
            b.append(((TextView) app.view(id)).getText());
        }
        return b.toString();
    }

    private static BluetoothDevice device(String name, String address) {
        // getRemoteDevice returns the same shadowed device for an address, so names set here are
        // seen by later lookups.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void inRange(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = device(name, address);
        // Sends one result with RSSI -50 to every LE scan callback the app has registered. A scan
        // that has not started yet gets nothing.
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
    }

    /** The name the key wallet shows at a position, checking its circle: green in BLE range, orange not. */
    private static String device(AppDriver app, int position, int circle) {
        RecyclerView list = app.view(R.id.recycler_view);
        // Scrolls until the row is laid out, because the holder is null for rows off screen.
        app.until(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The circle is checked through the resource the background was made from.
        assertEquals(circle, shadowOf(row.findViewById(R.id.bg_iv).getBackground()).getCreatedFromResId());
        return ((TextView) row.findViewById(R.id.device_name)).getText().toString();
    }
}
