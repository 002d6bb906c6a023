/*
 * District with a name and an optional numeric code, passed between components through a Parcel.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区
 */
public class AreaExist extends PinyinCompare implements Parcelable {

    public String area;//区
    public Integer areaCode;//区编码


    /**
     * Reads area before the code, mirroring writeToParcel; swapping the two would read string data
     * as the presence byte.
     */
    protected AreaExist(Parcel in) {
        area = in.readString();
        if (in.readByte() == 0) {
            areaCode = null;
        } else {
            areaCode = in.readInt();
        }
    }

    /**
     * Android's factory for rebuilding instances and arrays from a Parcel.
     */
    public static final Creator<AreaExist> CREATOR = new Creator<AreaExist>() {
        @Override
        public AreaExist createFromParcel(Parcel in) {
            return new AreaExist(in);
        }

        @Override
        public AreaExist[] newArray(int size) {
            return new AreaExist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(area);
        // Example: a null areaCode writes only byte 0; areaCode 5 writes byte 1 then 5.
        if (areaCode == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(areaCode);
        }
    }
}
