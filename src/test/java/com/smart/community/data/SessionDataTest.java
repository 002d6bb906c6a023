/*
 * Checks how UserData and RoomsData keep the session: the login, the derived device headers, the
 * chosen room with its devices, the valid and expired room lists and the user's extra info, and
 * how SPTools stores objects behind them. Most tests change state, call restart to empty the two
 * singletons as a new process would, and check what is read back. Storage outlives restart, so
 * each test sees only what it wrote or what BackendTestBase sets up.
 */
package com.smart.community.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.smart.community.BackendTestBase;
import com.smart.community.entity.LoginInfo;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.tools.SPTools;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The login state, the current room and the stored objects the jobs rest on. */
public class SessionDataTest extends BackendTestBase {
    /** The app process starts again: the singletons forget what they hold, storage stays. */
    private static void restart() throws Exception {
        // Each name is tried on both singletons; a name the class lacks raises
        // NoSuchFieldException and is passed over, so one list serves both.
        for (Object data : new Object[]{UserData.getInstance(), RoomsData.getInstance()}) {
            for (String name : new String[]{"loginInfo", "roomInfo", "roomsRes", "tc", "cc", "hasRead"}) {
                try {
                    Field f = data.getClass().getDeclaredField(name);
                    f.setAccessible(true);
                    // A primitive boolean field cannot take null, so it gets false; every other
                    // field becomes null and must be loaded again.
                    f.set(data, f.getType() == boolean.class ? (Object) false : null);
                } catch (NoSuchFieldException ignored) {
                    // not a field of this one
                }
            }
        }
        // The static SPTools.sSP is cleared too, so nothing held in it carries over into the next
        // read.
        SPTools.sSP = null;
    }

    /**
     * Builds a room of estate 11 with one door device "dev-1" of type 6; roomId is houseHoldId -
     * 60, so room(101, 1) has roomId 41. The tests show customerType 1 making the user the owner
     * and 2 not.
     */
    private static RoomDetail room(int houseHoldId, int customerType) {
        RoomDetail room = new RoomDetail();
        room.houseHoldId = houseHoldId;
        room.estateId = 11;
        room.roomId = houseHoldId - 60;
        room.estateName = "幸福小区";
        room.customerType = customerType;
        DeviceInfo door = new DeviceInfo();
        door.deviceUuid = "dev-1";
        door.doorDeviceType = 6;
        room.deviceList = new ArrayList<>(Collections.singletonList(door));
        return room;
    }

    @Test
    public void loginIsKeptAcrossARestartAndReadFromStorageOnlyOnce() throws Exception {
        // Storage starts empty, so nobody is logged in.
        assertFalse(UserData.getInstance().isLogin());
        login("13800138000", "token-1");
        restart();
        // Only storage survived the restart, so the login is loaded back from it.
        assertTrue(UserData.getInstance().isLogin());
        assertEquals("13800138000", UserData.getInstance().getLoginInfo().phone);
        SPTools.writeObject("login_info", null);
        assertEquals("token-1", UserData.getInstance().getLoginInfo().token); // storage was read once already

        // Setting null is stored as well: after the next restart no login comes back.
        UserData.getInstance().setLoginInfo(null);
        restart();
        assertNull(UserData.getInstance().getLoginInfo());
        LoginInfo noToken = new LoginInfo();
        noToken.phone = "13800138000";
        UserData.getInstance().setLoginInfo(noToken);
        // A LoginInfo without a token does not count as logged in.
        assertFalse(UserData.getInstance().isLogin());
    }

    @Test
    public void deviceHeadersAreDerivedFromThePhoneAndKeptPerInstall() throws Exception {
        // Before login there is no phone, and getTc gives null.
        assertNull(UserData.getInstance().getTc());
        login("100", "t");
        assertEquals("1537619c41", UserData.getInstance().getTc()); // 100 * 3 + 91123456789 = 0x1537619c41
        String cc = UserData.getInstance().getCc();
        restart();
        // cc is the same after a restart, so it is kept in storage rather than made anew for each
        // process.
        assertEquals(cc, UserData.getInstance().getCc());
    }

    @Test
    public void theChosenRoomIsStoredWithItsDevicesAndDecidesOwnerAndAuthorisation() throws Exception {
        RoomsData rooms = RoomsData.getInstance();
        // With no room chosen the user counts as unauthorised and not as owner.
        assertTrue(rooms.hasNoAuth());
        assertFalse(rooms.isOwner());
        rooms.setRoomInfo(room(101, 1));
        assertTrue(rooms.dataUpdate());
        assertTrue(rooms.isOwner());
        assertFalse(rooms.hasNoAuth());
        // supportKey holds for this room, which carries one door device.
        assertTrue(rooms.supportKey());

        restart();
        // Only the stored copy can give this back, since restart emptied the fields.
        RoomDetail stored = (RoomDetail) rooms.getRoomInfo();
        assertEquals(Integer.valueOf(101), stored.houseHoldId);
        assertEquals("dev-1", rooms.getDeviceList().get(0).deviceUuid);
        assertTrue(rooms.isOwner());
        // The transfer number is written into the stored room as emergencyCall, so it outlasts a
        // restart.
        rooms.updateCallTransfer("13900139000");
        restart();
        assertEquals("13900139000", ((RoomDetail) rooms.getRoomInfo()).emergencyCall);

        rooms.setRoomInfo(room(102, 2));
        assertFalse(rooms.isOwner());
        // isCurrent matches on the household, not on customerType: 102 with type 1 is the current
        // room, 101 with type 2 is not.
        assertTrue(rooms.isCurrent(room(102, 1)));
        assertFalse(rooms.isCurrent(room(101, 2)));
        Estate estate = new Estate();
        estate.estateId = 11;
        // An Estate without a room counts as unauthorised and is never the current room, even for
        // household 102.
        rooms.setRoomInfo(estate);
        assertTrue(rooms.hasNoAuth());
        assertFalse(rooms.isCurrent(room(102, 2)));
    }

    @Test
    public void authorisationFollowsTheValidAndExpiredRoomLists() throws Exception {
        RoomsData rooms = RoomsData.getInstance();
        RoomsRes res = new RoomsRes();
        res.validList = new ArrayList<>(Collections.singletonList(room(101, 1)));
        res.invalidList = new ArrayList<>(Arrays.asList(room(102, 2)));
        rooms.setRoomsRes(res);
        rooms.setRoomInfo(room(101, 1));
        // Room 101 is in validList, so it is authorised and not expired; room 102 is only in
        // invalidList, so the reverse holds below.
        assertTrue(rooms.hasAuth());
        assertFalse(rooms.authExpired());
        rooms.setRoomInfo(room(102, 2));
        assertFalse(rooms.hasAuth());
        assertTrue(rooms.authExpired());
        // The devices of the chosen expired room come from its entry in the invalid list.
        assertEquals("dev-1", rooms.getInvalidRoomDevices().get(0).deviceUuid);
        restart();
        // The current room is read first so it is back from storage before authExpired looks it up
        // in the lists.
        rooms.getRoomInfo();
        assertTrue(rooms.authExpired()); // the lists come back from storage too
    }

    @Test
    public void storedObjectsRoundTripAndAFailedWriteKeepsTheOldValue() {
        RoomsRes res = new RoomsRes();
        res.code = 0;
        res.validList = new ArrayList<>(Collections.singletonList(room(101, 1)));
        SPTools.writeObject("rooms_info", res);
        // Clearing sSP keeps the read from resting on anything held there since the write.
        SPTools.sSP = null;
        RoomsRes back = (RoomsRes) SPTools.readObject("rooms_info");
        assertEquals(Integer.valueOf(101), back.validList.get(0).houseHoldId);
        assertEquals("dev-1", back.validList.get(0).deviceList.get(0).deviceUuid);
        // Serialising a plain Object fails; the write is dropped and the earlier RoomsRes stays
        // under the key.
        SPTools.writeObject("rooms_info", new Object()); // not Serializable
        assertEquals(Integer.valueOf(101), ((RoomsRes) SPTools.readObject("rooms_info")).validList.get(0).houseHoldId);
        // An empty key, a key never written and a value that is not a serialised object all read
        // back as null.
        assertNull(SPTools.readObject(""));
        assertNull(SPTools.readObject("nothing"));
        SPTools.saveValueString("broken", "not serialised");
        assertNull(SPTools.readObject("broken"));
    }

    @Test
    public void userExtInfoStateFollowsTheAnswer() throws Exception {
        UserData user = UserData.getInstance();
        // One slot records which callback ran: the info itself, "none" for a null info, or
        // "service" or "network" for the two errors.
        Object[] got = new Object[1];
        UserData.UserExtInfoCallBack callBack = new UserData.UserExtInfoCallBack() {
            @Override
            public void callBack(UserExtInfo info) {
                got[0] = info == null ? "none" : info;
            }

            @Override
            public void serviceError() {
                got[0] = "service";
            }

            @Override
            public void networkError() {
                got[0] = "network";
            }
        };
        // Without a login the callback gets null at once, before any wait, and the state stays 0.
        user.requestUserExtInfo(callBack);
        assertEquals("none", got[0]);
        assertEquals(0, user.getUserExtInfoState());
        login("13800138000", "token-1");
        user.requestUserExtInfo(callBack);
        // With a login the answer arrives on another thread, so the test waits; state 1 marks a
        // success.
        waitFor(() -> got[0] instanceof UserExtInfo);
        assertEquals(1, user.getUserExtInfoState());
        UserExtInfo info = user.getUserExtInfo();
        assertEquals(1, info.getPasswordStatus());

        // An answer with code 0 but no data counts as a service error, state -2.
        answer("GET_mall_user_expand_user", "{\"code\":0,\"msg\":\"ok\"}");
        got[0] = null;
        user.requestUserExtInfo(callBack);
        waitFor(() -> got[0] != null);
        assertEquals("service", got[0]);
        assertEquals(-2, user.getUserExtInfoState());
        // With the server stopped the request fails as a network error, state -1, and the info
        // from the earlier success is kept.
        server.stop();
        got[0] = null;
        user.requestUserExtInfo(callBack);
        waitFor(() -> got[0] != null);
        assertEquals("network", got[0]);
        assertEquals(-1, user.getUserExtInfoState());
        assertSame(info, user.getUserExtInfo());
    }
}
