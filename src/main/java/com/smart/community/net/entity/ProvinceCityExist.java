/*
 * Groups a province name and code with its list of cities and parcels them as one unit. The nested
 * CityExist entries are written and rebuilt through that type's own CREATOR.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProvinceCityExist extends PinyinCompare implements Parcelable {

    public String province;

    public Integer provinceCode;
    public ArrayList<CityExist> cities;

    protected ProvinceCityExist(Parcel in) {
        province = in.readString();
        // Uses the same marker scheme as the writer: 0 restores a null provinceCode, otherwise an
        // int follows.
        if (in.readByte() == 0) {
            provinceCode = null;
        } else {
            provinceCode = in.readInt();
        }
        // Reads back the list written by writeTypedList. A list that was null when written comes
        // back null, not empty.
        cities = in.createTypedArrayList(CityExist.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        if (provinceCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(provinceCode);
        }
        dest.writeTypedList(cities);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProvinceCityExist> CREATOR = new Creator<ProvinceCityExist>() {
        @Override
        public ProvinceCityExist createFromParcel(Parcel in) {
            return new ProvinceCityExist(in);
        }

        @Override
        public ProvinceCityExist[] newArray(int size) {
            return new ProvinceCityExist[size];
        }
    };

}
