/*
 * A gift category that Android can pass as a Parcelable. The checked flag is written and read with
 * the other fields, so it survives the trip.
 */
package com.jalrolix.mocha.module.loyalty.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift category. The checked flag is local to the screen and is not sent by the server.
 */
public class CategoryGift implements Parcelable {
    private Long id;
    private String name;
    private String avatar;
    private boolean checked;

    public CategoryGift() {
    }

    protected CategoryGift(Parcel in) {
        // A leading 0 byte marks a null id; otherwise the long follows.
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        avatar = in.readString();
        checked = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild CategoryGift objects and arrays from a parcel.
     */
    public static final Creator<CategoryGift> CREATOR = new Creator<CategoryGift>() {
        @Override
        public CategoryGift createFromParcel(Parcel in) {
            return new CategoryGift(in);
        }

        @Override
        public CategoryGift[] newArray(int size) {
            return new CategoryGift[size];
        }
    };

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, so changing either
        // side means changing both.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
