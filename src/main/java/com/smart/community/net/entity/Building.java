/*
 * A building with an id and a name, sortable through PinyinCompare and written to and read from a
 * Parcel. The no-argument constructor leaves both fields null.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Building extends PinyinCompare implements Parcelable {

    public Integer buildingId;
    public String buildingName;

    protected Building(Parcel in) {
        // A leading byte marks a null id: 0 means null, and 1 means an int follows. writeToParcel
        // must write the same marker first, then the name, or reading shifts every value.
        if (in.readByte() == 0) {
            buildingId = null;
        } else {
            buildingId = in.readInt();
        }
        buildingName = in.readString();
    }

    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (buildingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(buildingId);
        }
        dest.writeString(buildingName);
    }

    public Building() {
    }
}
