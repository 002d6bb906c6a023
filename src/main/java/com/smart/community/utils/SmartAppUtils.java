/*
 * Small lookups over estate lists, room lists and server error codes; each one is a linear scan
 * that returns the first match.
 */
package com.smart.community.utils;

import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.utils.error.ErrorCodeEnum;
import com.smart.community.vo.SectionMultipleRoomItem;

import java.util.List;
import java.util.Objects;

public class SmartAppUtils {

    /** True when a row of the list (a room or an estate) belongs to the estate. */
    public static boolean checkEstateInList(Estate estate, List<SectionMultipleRoomItem> list) {
        for (SectionMultipleRoomItem item : list) {
            // Rows without info are skipped, and IDs are compared with Objects.equals, so boxed
            // values match by value.
            if (item.getInfo() != null && Objects.equals(item.getInfo().getEstateID(), estate.getEstateID())) {
                return true;
            }
        }
        return false;
    }

    /** The enum constant of a server error code; unknown codes give E9999999. */
    public static ErrorCodeEnum getErrorCodeEnumByCode(int code) {
        // Every constant is scanned on each call; if two constants share a code, the one declared
        // first wins.
        for (ErrorCodeEnum e : ErrorCodeEnum.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return ErrorCodeEnum.E9999999;
    }

    /** The first room of the estate in the list, or null. */
    public static RoomDetail getRoomeDetailInList(Integer estateId, List<RoomDetail> list) {
        for (RoomDetail room : list) {
            // Objects.equals compares the boxed IDs by value, so large equal IDs still match, and
            // a null estateId matches rooms whose ID is null.
            if (Objects.equals(room.getEstateID(), estateId)) {
                return room;
            }
        }
        return null;
    }
}
