/*
 * Describes one room a household is linked to, with estate, alley, building, room, location and
 * device fields. It exposes its household and estate ids through HouseHolderInfo. It can be passed
 * between Android components as a Parcelable: writeToParcel flattens the fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. It is
 * also marked Serializable.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.smart.community.entity.HouseHolderInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomDetail implements HouseHolderInfo, Parcelable, Serializable {
    public Integer mustIdCard;
    public String estateName;
    public Integer estateId;
    public String alleyName;
    public String buildingName;
    public Integer alleyId;
    public Integer buildingId;
    public Integer customerType;
    public String expireDate;
    public Integer roomId;
    public String roomNumber;
    public String position;
    public String address;
    public Integer houseHoldId;
    public String identityCode;
    public String openDoorTypeList;
    public String emergencyCall;
    public Integer eachRoomNumber;
    public Integer renewStatus;
    public String lat;
    public String lng;
    public ArrayList<DeviceInfo> deviceList;

    /**
     * Only three fields are shown; for example, estateId 5, name Garden and household 12 give
     * [estateId:5, estateName:Garden, houseHoldId:12], and null fields print as null.
     */
    @Override
    public String toString() {
        return "[" +
                "estateId:" + estateId + ", " +
                "estateName:" + estateName + ", " +
                "houseHoldId:" + houseHoldId +
                "]";
    }

    /**
     * Returns the boxed household id as stored, so it is null when the field was never set.
     */
    @Override
    public Integer getHouseHolderId() {
        return houseHoldId;
    }

    @Override
    public String getEstateName() {
        return estateName;
    }

    @Override
    public Integer getEstateID() {
        return estateId;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Moving or adding a field on one side
     * only shifts every later read and corrupts the rest of the object. Each nullable Integer is
     * preceded by a marker byte.
     */
    protected RoomDetail(Parcel source) {
        // Marker byte 0 means the writer had null and no int follows; any other value means an int
        // follows.
        if (source.readByte() == 0) {
            this.mustIdCard = null;
        } else {
            this.mustIdCard = source.readInt();
        }
        this.estateName = source.readString();
        if (source.readByte() == 0) {
            this.estateId = null;
        } else {
            this.estateId = source.readInt();
        }
        this.alleyName = source.readString();
        this.buildingName = source.readString();
        if (source.readByte() == 0) {
            this.alleyId = null;
        } else {
            this.alleyId = source.readInt();
        }
        if (source.readByte() == 0) {
            this.buildingId = null;
        } else {
            this.buildingId = source.readInt();
        }
        if (source.readByte() == 0) {
            this.customerType = null;
        } else {
            this.customerType = source.readInt();
        }
        this.expireDate = source.readString();
        if (source.readByte() == 0) {
            this.roomId = null;
        } else {
            this.roomId = source.readInt();
        }
        this.roomNumber = source.readString();
        this.position = source.readString();
        this.address = source.readString();
        if (source.readByte() == 0) {
            this.houseHoldId = null;
        } else {
            this.houseHoldId = source.readInt();
        }
        this.identityCode = source.readString();
        this.openDoorTypeList = source.readString();
        this.emergencyCall = source.readString();

        if (source.readByte() == 0) {
            this.eachRoomNumber = null;
        } else {
            this.eachRoomNumber = source.readInt();
        }
        if (source.readByte() == 0) {
            this.renewStatus = null;
        } else {
            this.renewStatus = source.readInt();
        }

        // Coordinates are strings and come last; deviceList is not part of the parcel, so it stays
        // null on the rebuilt copy.
        this.lat = source.readString();
        this.lng = source.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild RoomDetail objects from a
     * Parcel.
     */
    public static final Creator<RoomDetail> CREATOR = new Creator<RoomDetail>() {
        @Override
        public RoomDetail createFromParcel(Parcel source) {
            return new RoomDetail(source);
        }

        @Override
        public RoomDetail[] newArray(int size) {
            return new RoomDetail[size];
        }
    };

    /**
     * Leaves every field null for callers that fill the public fields directly.
     */
    public RoomDetail() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable Integer is written as a marker byte and then its value: estateId null writes
     * just byte 0, while estateId 7 writes byte 1 then int 7. Strings go through writeString,
     * which records null itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.mustIdCard == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mustIdCard);
        }
        dest.writeString(this.estateName);
        if (this.estateId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.estateId);
        }
        dest.writeString(this.alleyName);
        dest.writeString(this.buildingName);
        if (this.alleyId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.alleyId);
        }
        if (this.buildingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.buildingId);
        }
        if (this.customerType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.customerType);
        }
        dest.writeString(this.expireDate);
        if (this.roomId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.roomId);
        }
        dest.writeString(this.roomNumber);
        dest.writeString(this.position);
        dest.writeString(this.address);
        if (this.houseHoldId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.houseHoldId);
        }
        dest.writeString(this.identityCode);
        dest.writeString(this.openDoorTypeList);
        dest.writeString(this.emergencyCall);
        // eachRoomNumber and renewStatus follow emergencyCall here, matching their position in the
        // constructor.
        if (this.eachRoomNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.eachRoomNumber);
        }
        if (this.renewStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.renewStatus);
        }
        dest.writeString(this.lat);
        dest.writeString(this.lng);
    }

}
