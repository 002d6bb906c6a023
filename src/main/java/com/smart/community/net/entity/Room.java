/*
 * A room with an id and a name, sortable through PinyinCompare and written to and read from a
 * Parcel. The no-argument constructor leaves both fields null.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Room extends PinyinCompare implements Parcelable {

    public Integer roomId;
    public String roomName;

    protected Room(Parcel in) {
        // Byte 0 marks a null roomId, otherwise an int follows. writeToParcel writes the same
        // marker first and then the name, so the two methods must change together.
        if (in.readByte() == 0) {
            roomId = null;
        } else {
            roomId = in.readInt();
        }
        roomName = in.readString();
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (roomId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(roomId);
        }
        dest.writeString(roomName);
    }

    public Room() {
    }
}
