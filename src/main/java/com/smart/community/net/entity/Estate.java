/*
 * An estate record that sorts by pinyin, serves as a HouseHolderInfo, and travels by Parcel or
 * Java serialisation. The parcel starts with a null marker for estateId, followed by four strings
 * in field order, and the Parcel constructor reads them back in that same order.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.smart.community.entity.HouseHolderInfo;

import java.io.Serializable;

/**
 * An estate the user is not a household of, so getHouseHolderId returns null.
 */
public class Estate extends PinyinCompare implements HouseHolderInfo, Parcelable, Serializable {

    public Integer estateId;
    public String estateName;
    public String province;
    public String city;
    public String area;

    @Override
    public Integer getHouseHolderId() {
        // Always null here, which is how a caller can tell an estate from an actual household
        // through this interface.
        return null;
    }

    @Override
    public String getEstateName() {
        return estateName;
    }

    @Override
    public Integer getEstateID() {
        return estateId;
    }

    protected Estate(Parcel in) {
        if (in.readByte() == 0) {
            estateId = null;
        } else {
            estateId = in.readInt();
        }
        estateName = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
    }

    public static final Creator<Estate> CREATOR = new Creator<Estate>() {
        @Override
        public Estate createFromParcel(Parcel in) {
            return new Estate(in);
        }

        @Override
        public Estate[] newArray(int size) {
            return new Estate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: estateId 12 writes byte 1 and then int 12; null writes only byte 0, which the
        // constructor turns back into null.
        if (estateId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(estateId);
        }
        dest.writeString(estateName);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
    }

    public Estate() {
    }
}
