/*
 * City with an optional code and its list of districts, written to and rebuilt from a Parcel,
 * including each nested AreaExist.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 城市
 */
public class CityExist extends PinyinCompare implements Parcelable {
    public String city; //城市名称
    public Integer cityCode; //城市编码
    public ArrayList<AreaExist> areas;//城市所有的区


    /**
     * Reads the name, then the presence byte with the optional code, then the typed list, in the
     * same order writeToParcel writes them.
     */
    protected CityExist(Parcel in) {
        city = in.readString();
        if (in.readByte() == 0) {
            cityCode = null;
        } else {
            cityCode = in.readInt();
        }
        // Uses AreaExist.CREATOR to rebuild each district; a null list written by writeTypedList
        // comes back as null.
        areas = in.createTypedArrayList(AreaExist.CREATOR);
    }

    public static final Creator<CityExist> CREATOR = new Creator<CityExist>() {
        @Override
        public CityExist createFromParcel(Parcel in) {
            return new CityExist(in);
        }

        @Override
        public CityExist[] newArray(int size) {
            return new CityExist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(city);
        if (cityCode == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(cityCode);
        }
        parcel.writeTypedList(areas);
    }
}
