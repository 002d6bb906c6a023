/*
 * Carries a door device's identifiers, key and type codes through either a Parcel or Java
 * serialisation. The parcel layout is four strings followed by three nullable Integers.
 * writeInteger writes each Integer and readInteger reads it back, in the same order on both sides.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A door device of a room. Serializable too, since RoomDetail keeps a list of these when it is
 * stored with Java serialisation.
 */
public class DeviceInfo implements Parcelable, Serializable {

    public String deviceUuid;
    public String mcuMac;
    public String cardKey;
    public String deviceName;
    public Integer deviceType;
    public Integer doorDeviceType;
    public Integer keyExpireMinute;

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        deviceUuid = in.readString();
        mcuMac = in.readString();
        cardKey = in.readString();
        deviceName = in.readString();
        // Order matters: swapping two reads here without the same swap in writeToParcel would load
        // one field's value into another.
        deviceType = readInteger(in);
        doorDeviceType = readInteger(in);
        keyExpireMinute = readInteger(in);
    }

    private static Integer readInteger(Parcel in) {
        // Example: null writes a single 0 byte. 5 writes byte 1 and then int 5, and reads back as
        // 5.
        return in.readByte() == 0 ? null : in.readInt();
    }

    private static void writeInteger(Parcel dest, Integer value) {
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(value);
        }
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceUuid);
        dest.writeString(mcuMac);
        dest.writeString(cardKey);
        dest.writeString(deviceName);
        writeInteger(dest, deviceType);
        writeInteger(dest, doorDeviceType);
        writeInteger(dest, keyExpireMinute);
    }
}
