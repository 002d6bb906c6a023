/*
 * Holds the current room or estate selection and the user's room list, storing them through
 * SPTools under "house_info" and "rooms_info". The selection is either a RoomDetail or an Estate.
 * The query methods tell these apart by type and match the selection's householder id against the
 * valid and invalid lists of the room list. setRoomInfo remembers the previous selection so that
 * dataUpdate can report whether the selection changed.
 */
package com.smart.community.data;

import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.tools.SPTools;

import java.util.ArrayList;
import java.util.List;

public class RoomsData {

    private HouseHolderInfo roomInfo;

    /**
     * Previous selection saved by setRoomInfo. When there was none, it is an empty RoomDetail, so
     * dataUpdate reports a change even for the first selection.
     */
    private HouseHolderInfo lastRoomInfo;

    private RoomsRes roomsRes;
    /**
     * Guards only the roomInfo load; getRoomsRes reads its stored object again whenever its field
     * is null.
     */
    private boolean hasRead = false;

    private static class RoomsDataHolder {
        private static final RoomsData INSTANCE = new RoomsData();
    }

    /**
     * Only a RoomDetail selection is changed and rewritten; an Estate or missing selection is left
     * as it is and nothing is written.
     */
    public void updateCallTransfer(String callTransfer) {
        if (roomInfo instanceof RoomDetail) {
            RoomDetail roomDetail = (RoomDetail) roomInfo;
            roomDetail.emergencyCall = callTransfer;
            SPTools.writeObject("house_info", roomDetail);
        }
    }

    public static RoomsData getInstance() {
        return RoomsDataHolder.INSTANCE;
    }

    public HouseHolderInfo getRoomInfo() {
        if (roomInfo == null && !hasRead) {
            roomInfo = (HouseHolderInfo) SPTools.readObject("house_info");
            hasRead = true;
        }
        return roomInfo;
    }

    /**
     * Reads the field directly, so it returns false until getRoomInfo or setRoomInfo has filled
     * it. It is true only for a RoomDetail whose customerType is 1.
     */
    public boolean isOwner() {
        if (null == roomInfo) {
            return false;
        }
        if (roomInfo instanceof RoomDetail && ((RoomDetail) roomInfo).customerType == 1) {
            return true;
        }
        return false;
    }

    /**
     * A null argument is also stored and written, which clears the selection.
     */
    public void setRoomInfo(HouseHolderInfo roomInfo) {
        if (this.roomInfo != null) {
            lastRoomInfo = this.roomInfo;
        } else {
            lastRoomInfo = new RoomDetail();
        }
        this.roomInfo = roomInfo;
        SPTools.writeObject("house_info", roomInfo);
    }

    public void setRoomsRes(RoomsRes roomsRes) {
        this.roomsRes = roomsRes;
        SPTools.writeObject("rooms_info", roomsRes);
    }

    public RoomsRes getRoomsRes() {
        if (roomsRes == null) {
            roomsRes = (RoomsRes) SPTools.readObject("rooms_info");
        }
        return roomsRes;
    }

    /**
     * False for an Estate or missing selection, and for a RoomDetail whose device list is null or
     * empty.
     */
    public boolean supportKey() {
        return getDeviceList() != null && getDeviceList().size() > 0;
    }

    /**
     * Reads the field without loading, so before the first getRoomInfo call this is true even if a
     * selection is stored.
     */
    public boolean hasNoAuth() {
        return roomInfo == null || roomInfo instanceof Estate;
    }

    /**
     * True when the current RoomDetail's householder id appears in the invalid list. Ids are
     * compared by int value, so equal values held in different Integer objects still match.
     */
    public boolean authExpired()
    {
        if (roomInfo instanceof RoomDetail)
        {
            RoomDetail roomDetail = (RoomDetail) roomInfo;
            if (getRoomsRes() != null)
            {
                List<RoomDetail> rooms = roomsRes.invalidList;
                    for (RoomDetail item: rooms) {
                        if (item.houseHoldId.intValue() == roomDetail.houseHoldId.intValue())
                        {
                            return true;
                        }
                    }
            }
        }
        return false;
    }

    /**
     * Same matching as authExpired, against the valid list; an Estate or missing selection, or no
     * room list, gives false.
     */
    public boolean hasAuth()
    {
        if (roomInfo instanceof RoomDetail)
        {
            RoomDetail roomDetail = (RoomDetail) roomInfo;
            if (getRoomsRes() != null)
            {
                List<RoomDetail> rooms = roomsRes.validList;
                for (RoomDetail item: rooms) {
                    if (item.houseHoldId.intValue() == roomDetail.houseHoldId.intValue())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<DeviceInfo> getDeviceList() {
        // Called for its loading side effect, so the field below is filled from storage on first
        // use.
        getRoomInfo();

        if (roomInfo instanceof RoomDetail) {
            return ((RoomDetail) roomInfo).deviceList;
        }

        return null;
    }

    /**
     * Reads the field only, so it returns null until setRoomsRes or getRoomsRes has filled it.
     * Otherwise it gathers the devices of every invalid room into one new list.
     */
    public List<DeviceInfo> getInvalidRoomDevices() {
        if (roomsRes == null) {
            return null;
        }
        List<DeviceInfo> result = new ArrayList<>();
        List<RoomDetail> roomDetailList = roomsRes.invalidList;
        for (RoomDetail rd: roomDetailList) {
            result.addAll(rd.deviceList);
        }
        return result;
    }

    /**
     * Compares references: false before any setRoomInfo call. After a call it is true whenever the
     * previous object differs from the current one, even if their contents are equal. Passing the
     * current selection to setLastRoomInfo makes it false.
     */
    public boolean dataUpdate() {
        return  lastRoomInfo != null && lastRoomInfo != roomInfo;
    }

    public void setLastRoomInfo(HouseHolderInfo lastRoomInfo) {
        this.lastRoomInfo = lastRoomInfo;
    }

    /**
     * Both selections must have the same estate id. Then both must be Estates, or both must be
     * RoomDetails with equal non-null room ids; an Estate and a RoomDetail of the same estate are
     * therefore not treated as the same.
     */
    public boolean isCurrent(HouseHolderInfo room) {
        if (room != null
                && getRoomInfo() != null
                && room.getEstateID().intValue() == getRoomInfo().getEstateID().intValue()) {
            if (room instanceof Estate && getRoomInfo() instanceof Estate) {
                return true;
            }
            if (room instanceof RoomDetail && getRoomInfo() instanceof RoomDetail) {
                RoomDetail selected = (RoomDetail) room;
                RoomDetail origin = (RoomDetail) getRoomInfo();
                if (selected.roomId != null && origin.roomId != null && selected.roomId.intValue() == origin.roomId.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
