/*
 * Holds the same household member fields as AccessManagerInfo, plus a mobile field, and moves them
 * through a Parcel. writeToParcel and the protected constructor reached via CREATOR must handle
 * the fields in one identical order. Each nullable Integer is sent as a presence byte, followed by
 * the int only when it is present. The mobile field is not part of that sequence.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessManagerInfoDetail implements Parcelable {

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
     * Reads the fields in the same order writeToParcel writes them; any mismatch misaligns all
     * later reads.
     */
    protected AccessManagerInfoDetail(Parcel in) {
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
        // customerType comes last: byte 0 leaves it null, and byte 1 is followed by its int.
        if (in.readByte() == 0) {
            customerType = null;
        } else {
            customerType = in.readInt();
        }
    }

    /**
     * Factory that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AccessManagerInfoDetail> CREATOR = new Creator<AccessManagerInfoDetail>() {
        @Override
        public AccessManagerInfoDetail createFromParcel(Parcel in) {
            return new AccessManagerInfoDetail(in);
        }

        @Override
        public AccessManagerInfoDetail[] newArray(int size) {
            return new AccessManagerInfoDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a null houseHoldId writes only byte 0; houseHoldId 7 writes byte 1 then 7,
        // which the constructor reads back as 7.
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

    /**
     * Neither writeToParcel nor the Parcel constructor touches mobile, so an instance rebuilt from
     * a Parcel has mobile null.
     */
    public String mobile;
}
