/*
 * Named alley with an optional numeric id that can pass through a Parcel or be built empty with
 * the public no-argument constructor.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Alley extends PinyinCompare implements Parcelable {

    public Integer alleyId;
    public String alleyName;

    /**
     * Reads the presence byte first: 0 leaves alleyId null, otherwise the int follows; the name is
     * read after it.
     */
    protected Alley(Parcel in) {
        if (in.readByte() == 0) {
            alleyId = null;
        } else {
            alleyId = in.readInt();
        }
        alleyName = in.readString();
    }

    public static final Creator<Alley> CREATOR = new Creator<Alley>() {
        @Override
        public Alley createFromParcel(Parcel in) {
            return new Alley(in);
        }

        @Override
        public Alley[] newArray(int size) {
            return new Alley[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (alleyId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(alleyId);
        }
        dest.writeString(alleyName);
    }


    /**
     * Creates an instance with both fields null, to be filled in directly.
     */
    public Alley() {
    }

}
