/*
 * Holds the data carried by a device push message, such as room, device, MAC, token and key
 * fields, and passes it between Android components as a Parcelable. The public no-argument
 * constructor lets callers fill the fields one by one. The Parcel constructor and writeToParcel
 * must keep the same field order, because values are read back by position. toString renders every
 * field.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushDeviceInfo implements Parcelable {

    public String _ALIYUN_NOTIFICATION_ID;
    public String roomNumber;
    public String expireTime;
    public String clientQiniuToken;
    public String mobile;
    public String guid;
    public String pic;

    public String mac;
    public String timestamp;
    public String estateName;
    public String deviceName;
    public String mcuMac;
    public String cardKey;
    /**
     * As a primitive int, this is parcelled directly without a null marker and is 0 when never
     * set.
     */
    public int keyExpireMinute;

    /**
     * Leaves every String null and keyExpireMinute at 0 until the caller assigns them.
     */
    public PushDeviceInfo() {

    }

    /**
     * Reads each value in the order writeToParcel writes it. A mismatch would shift every later
     * field.
     */
    protected PushDeviceInfo(Parcel in) {
        _ALIYUN_NOTIFICATION_ID = in.readString();
        roomNumber = in.readString();
        expireTime = in.readString();
        clientQiniuToken = in.readString();
        mobile = in.readString();
        guid = in.readString();
        pic = in.readString();

        mac = in.readString();
        timestamp = in.readString();
        estateName = in.readString();
        deviceName = in.readString();
        mcuMac = in.readString();
        cardKey = in.readString();
        // This final readInt pairs with the final writeInt, so the int must stay last on both
        // sides or move on both together.
        keyExpireMinute = in.readInt();
    }

    public static final Creator<PushDeviceInfo> CREATOR = new Creator<PushDeviceInfo>() {
        @Override
        public PushDeviceInfo createFromParcel(Parcel in) {
            return new PushDeviceInfo(in);
        }

        @Override
        public PushDeviceInfo[] newArray(int size) {
            return new PushDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ALIYUN_NOTIFICATION_ID);
        dest.writeString(roomNumber);
        dest.writeString(expireTime);
        dest.writeString(clientQiniuToken);
        dest.writeString(mobile);
        dest.writeString(guid);
        dest.writeString(pic);

        dest.writeString(mac);
        dest.writeString(timestamp);
        dest.writeString(estateName);
        dest.writeString(deviceName);
        dest.writeString(mcuMac);
        dest.writeString(cardKey);
        dest.writeInt(keyExpireMinute);
    }

    /**
     * Lists all thirteen String fields in single quotes and keyExpireMinute unquoted.
     */
    @Override
    public String toString() {
        return "PushDeviceInfo{" +
                "_ALIYUN_NOTIFICATION_ID='" + _ALIYUN_NOTIFICATION_ID + '\'' +
                ", roomNumber='" + roomNumber + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", clientQiniuToken='" + clientQiniuToken + '\'' +
                ", mobile='" + mobile + '\'' +
                ", guid='" + guid + '\'' +
                ", pic='" + pic + '\'' +
                ", mac='" + mac + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", estateName='" + estateName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", mcuMac='" + mcuMac + '\'' +
                ", cardKey='" + cardKey + '\'' +
                ", keyExpireMinute=" + keyExpireMinute +
                '}';
    }
}
