package com.qualafen.muslime.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable prayer slot. Only time, arabicName, icon and name cross the parcel, in that order on
 * both sides.
 */
public class PrayerEntry implements Parcelable {

    String name;
    String time;
    /**
     * note and description are never parceled, so they come back null after a round trip.
     */
    String note;
    String description;
    String icon;
    String arabicName;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public PrayerEntry() {
    }

    /**
     * Read order must mirror writeToParcel: time, arabicName, icon, name.
     */
    protected PrayerEntry(Parcel in) {
        this.time = in.readString();
        this.arabicName = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
    }

    public String getArabicName() {
        return arabicName;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.arabicName);
        dest.writeString(this.icon);
        dest.writeString(this.name);
    }

    public static final Creator<PrayerEntry> CREATOR = new Creator<PrayerEntry>() {
        @Override
        public PrayerEntry createFromParcel(Parcel in) {
            return new PrayerEntry(in);
        }

        @Override
        public PrayerEntry[] newArray(int size) {
            return new PrayerEntry[size];
        }
    };
}
