/*
 * Carries one region record (names, codes, pinyin forms and coordinates) between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order, because a Parcel keeps no field names. The platform rebuilds instances
 * through CREATOR.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceCity extends PinyinCompare implements Parcelable {

    public String id;
    public String parentId;
    public String name;
    public String mergerName;
    public String shortName;
    public String mergerShortName;
    public String levelType;
    public Integer cityCode;
    public Integer zipCode;
    public String pinyin;
    public String jianpin;
    public String firstChar;
    public String lng;
    public String lat;

    /**
     * Reads the fields in the exact order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later read.
     */
    protected ProvinceCity(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        name = in.readString();
        mergerName = in.readString();
        shortName = in.readString();
        mergerShortName = in.readString();
        levelType = in.readString();
        // A leading byte flags whether the nullable Integer follows. A 0 restores null with no int
        // to read; any other value means the next int is the code.
        if (in.readByte() == 0) {
            cityCode = null;
        } else {
            cityCode = in.readInt();
        }
        if (in.readByte() == 0) {
            zipCode = null;
        } else {
            zipCode = in.readInt();
        }
        pinyin = in.readString();
        jianpin = in.readString();
        firstChar = in.readString();
        lng = in.readString();
        lat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeString(mergerName);
        dest.writeString(shortName);
        dest.writeString(mergerShortName);
        dest.writeString(levelType);
        // A null boxed Integer cannot go through writeInt, so a marker byte comes first. For
        // example, a null cityCode writes only 0, while a cityCode of 10 writes 1 and then 10.
        if (cityCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(cityCode);
        }
        if (zipCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(zipCode);
        }
        dest.writeString(pinyin);
        dest.writeString(jianpin);
        dest.writeString(firstChar);
        dest.writeString(lng);
        dest.writeString(lat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this static field by name to recreate ProvinceCity objects and arrays.
     */
    public static final Creator<ProvinceCity> CREATOR = new Creator<ProvinceCity>() {
        @Override
        public ProvinceCity createFromParcel(Parcel in) {
            return new ProvinceCity(in);
        }

        @Override
        public ProvinceCity[] newArray(int size) {
            return new ProvinceCity[size];
        }
    };
}
