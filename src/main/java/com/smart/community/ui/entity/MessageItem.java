/*
 * Carries one message's fields so it can pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR is the entry point the platform uses to rebuild instances and arrays.
 */
package com.smart.community.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageItem implements Parcelable {
    public Integer id;
    public Integer type;
    public String title;
    public String content;

    public Integer status;

    public String createDate;

    public String estateName;

    public Integer extraType;

    public String extraMessage;

    public MessageItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Integer fields go through writeValue so that null survives the round trip, where
        // writeInt would fail while unboxing null.
        parcel.writeValue(this.id);
        parcel.writeValue(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeValue(this.status);
        parcel.writeString(this.createDate);
        parcel.writeString(this.estateName);
        parcel.writeValue(this.extraType);
        parcel.writeString(this.extraMessage);
    }

    /**
     * Reads must match the write order exactly; adding or reordering a field in one method but not
     * the other shifts every later value.
     */
    protected MessageItem(Parcel parcel) {
        this.id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.type = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.status = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.createDate = parcel.readString();
        this.estateName = parcel.readString();
        this.extraType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.extraMessage = parcel.readString();
    }

    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return new MessageItem(source);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
}
