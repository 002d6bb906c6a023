/*
 * Carries one household member's identity, address and media references between Android components
 * by writing them to a Parcel and rebuilding them from it. writeToParcel emits the fields in a
 * fixed sequence. The protected constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two lists must change together. Each nullable Integer field travels as a
 * presence byte, followed by the int only when it is present.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessManagerInfo implements Parcelable {

    public Integer houseHoldId;
    public String name;
    public String sex;
    public String identityCode;
    public String birthday;
    public String roomNumber;
    public String buildingName;
    public String alleyName;
    public String estateName;
    public String createDate;
    public String expireDate;
    public String remark;
    public String idCardFrontUrl;
    public String idCardBackUrl;
    public String headerPic;
    public String videoUrl;
    public Integer customerType;

    /**
     * Rebuilds an instance in exactly the order writeToParcel wrote it; reading any field out of
     * turn would shift every later value.
     */
    protected AccessManagerInfo(Parcel in) {
        // Presence byte 0 means houseHoldId was null when written, so no int follows and none is
        // read.
        if (in.readByte() == 0) {
            houseHoldId = null;
        } else {
            houseHoldId = in.readInt();
        }
        name = in.readString();
        sex = in.readString();
        identityCode = in.readString();
        birthday = in.readString();
        roomNumber = in.readString();
        buildingName = in.readString();
        alleyName = in.readString();
        estateName = in.readString();
        createDate = in.readString();
        expireDate = in.readString();
        remark = in.readString();
        idCardFrontUrl = in.readString();
        idCardBackUrl = in.readString();
        headerPic = in.readString();
        videoUrl = in.readString();
        if (in.readByte() == 0) {
            customerType = null;
        } else {
            customerType = in.readInt();
        }
    }

    /**
     * Lets Android recreate instances and arrays from a Parcel; Parcelable types expose this as a
     * static CREATOR field.
     */
    public static final Creator<AccessManagerInfo> CREATOR = new Creator<AccessManagerInfo>() {
        @Override
        public AccessManagerInfo createFromParcel(Parcel in) {
            return new AccessManagerInfo(in);
        }

        @Override
        public AccessManagerInfo[] newArray(int size) {
            return new AccessManagerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: houseHoldId 42 writes byte 1 then int 42; null writes only byte 0, which
        // matches the check in the constructor.
        if (houseHoldId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(houseHoldId);
        }
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(identityCode);
        dest.writeString(birthday);
        dest.writeString(roomNumber);
        dest.writeString(buildingName);
        dest.writeString(alleyName);
        dest.writeString(estateName);
        dest.writeString(createDate);
        dest.writeString(expireDate);
        dest.writeString(remark);
        dest.writeString(idCardFrontUrl);
        dest.writeString(idCardBackUrl);
        dest.writeString(headerPic);
        dest.writeString(videoUrl);
        if (customerType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customerType);
        }
    }
}
