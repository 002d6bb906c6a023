/*
 * Carries five string values for a video connection and can be handed between Android components
 * as a Parcelable.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoConnectInfo implements Parcelable {
    public String clientQiniuToken;
    public String fromUser;
    public String guid;
    public String mac;
    public String roomNumber;

    public VideoConnectInfo() {

    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing one order without
     * the other puts values into the wrong fields.
     */
    protected VideoConnectInfo(Parcel in) {
        clientQiniuToken = in.readString();
        fromUser = in.readString();
        guid = in.readString();
        mac = in.readString();
        roomNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientQiniuToken);
        dest.writeString(fromUser);
        dest.writeString(guid);
        dest.writeString(mac);
        dest.writeString(roomNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android finds this public static CREATOR field to rebuild instances from a Parcel and to
     * size arrays of them, so its name and modifiers must stay as they are.
     */
    public static final Creator<VideoConnectInfo> CREATOR = new Creator<VideoConnectInfo>() {
        @Override
        public VideoConnectInfo createFromParcel(Parcel in) {
            return new VideoConnectInfo(in);
        }

        @Override
        public VideoConnectInfo[] newArray(int size) {
            return new VideoConnectInfo[size];
        }
    };
}
