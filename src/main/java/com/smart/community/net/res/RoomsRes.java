/*
 * Room listing response that splits room details into invalid and valid lists and estates into
 * other and nearby lists. It can move between Android components as a Parcelable or as a Java
 * Serializable. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.smart.community.net.res;

import android.os.Parcel;
import android.os.Parcelable;

import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;

import java.io.Serializable;
import java.util.List;

/**
 *        code : 200
 *         msg :
 *         invalidList : []
 *         validList : []
 *         otherList : []
 *         nearList : []
 */

public class RoomsRes implements Parcelable, Serializable {

    public int code;
    public String msg;
    public List<RoomDetail> invalidList;
    public List<RoomDetail> validList;
    public List<Estate> otherList;
    public List<Estate> nearList;

    /**
     * Leaves every field at its default: code is 0 and all other references are null.
     */
    public RoomsRes() {
    }

    /**
     * Reads code, msg, then the four lists in exactly the order writeToParcel writes them, so
     * reordering either side shifts every later value.
     */
    protected RoomsRes(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        invalidList = in.createTypedArrayList(RoomDetail.CREATOR);
        validList = in.createTypedArrayList(RoomDetail.CREATOR);
        otherList = in.createTypedArrayList(Estate.CREATOR);
        nearList = in.createTypedArrayList(Estate.CREATOR);
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, with the nested lists built
     * through their element types' own CREATORs.
     */
    public static final Creator<RoomsRes> CREATOR = new Creator<RoomsRes>() {
        @Override
        public RoomsRes createFromParcel(Parcel in) {
            return new RoomsRes(in);
        }

        @Override
        public RoomsRes[] newArray(int size) {
            return new RoomsRes[size];
        }
    };




    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list is written as a null marker, so createTypedArrayList returns null again when
     * reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeTypedList(invalidList);
        dest.writeTypedList(validList);
        dest.writeTypedList(otherList);
        dest.writeTypedList(nearList);
    }
}
