/*
 * Holds one review's author, text and timestamp, and carries it across Parcel boundaries.
 * MosqueInfo writes and reads lists of these with writeTypedList and readTypedList, using CREATOR
 * for each element. The two photo and ID fields that are not parceled exist only on the sending
 * side.
 */
package com.qualafen.muslime.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable review. Only userName, text, updatedAt and userId cross the parcel, in that order on
 * both sides.
 */
public class PrayerEntry implements Parcelable {

    /**
     * Parceled last on both sides, after updatedAt.
     */
    String userId;
    String userName;
    /**
     * reviewId and userPhotoUrl are never parceled, so they come back null after a round trip.
     */
    String reviewId;
    String userPhotoUrl;
    String updatedAt;
    String text;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * All fields stay null until the setters run.
     */
    public PrayerEntry() {
    }

    /**
     * Read order must mirror writeToParcel: userName, text, updatedAt, userId.
     */
    protected PrayerEntry(Parcel in) {
        this.userName = in.readString();
        this.text = in.readString();
        this.updatedAt = in.readString();
        this.userId = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset field comes back null after unparceling.
        dest.writeString(this.userName);
        dest.writeString(this.text);
        dest.writeString(this.updatedAt);
        dest.writeString(this.userId);
    }

    /**
     * Used by readTypedList to rebuild each review from the parcel.
     */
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
